/*
 * Keeps no count in memory. Each tap reads the stored counter, adds one, writes it back with
 * commit, and then compares the result with the stored threshold. The reset button only writes
 * zero into the same preferences file. Because every value lives in SharedPreferences, other
 * screens reading these files see each change as soon as it is made.
 */
package com.drarevo.defineezan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarevo.defineezan.R;

/**
 * The counter itself. A tap raises ZikirmatikCounter/state, which Zikirmatik shows; reaching the
 * threshold in ZikirmatikEsik/state (0 when none is set) vibrates and tells the user.
 */
public class FragmentZikirmatik extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_zikirmatik, container, false);
		view.findViewById(R.id.zikir_cek_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Worked case: stored 32 and threshold 33 give count 33, which matches, so the
				// device vibrates. With threshold 0 nothing ever matches, since the count is at
				// least 1. Only exact equality alerts, so a count already past the threshold stays
				// silent until it is reset.
				int count = loadState("ZikirmatikCounter") + 1;
				saveCountState(count);
				if (count == loadState("ZikirmatikEsik")) {
					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 500 milliseconds.
					vibrator.vibrate(500);
					Toast.makeText(getActivity(), R.string.zikir_esik_doldu_str, Toast.LENGTH_SHORT).show();
				}
			}
		});
		view.findViewById(R.id.zikir_sifirla_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCountState(0);
			}
		});
		return view;
	}

	/**
	 * Same preferences files and key as Zikirler and Zikirmatik: the file is the name, the key
	 * "state".
	 */
	private int loadState(String name) {
		SharedPreferences prefs = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
		return prefs.getInt("state", 0);
	}

	/**
	 * Only the counter file is written here. commit stores the value before returning, so the next
	 * tap's loadState reads the new number.
	 */
	private void saveCountState(int value) {
		SharedPreferences prefs = getActivity().getSharedPreferences("ZikirmatikCounter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", value);
		editor.commit();
	}
}
