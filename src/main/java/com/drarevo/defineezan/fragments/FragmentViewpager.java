/*
 * Page fragment that shows one message string in a single TextView with the Roboto-Medium font.
 * newInstance stores the message in the fragment's arguments, and onCreateView reads it back from
 * there.
 */
package com.drarevo.defineezan.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevo.defineezan.R;

public class FragmentViewpager extends Fragment {

    private Typeface tf;
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Keeps the message in the argument Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static final FragmentViewpager newInstance(String message) {
        FragmentViewpager f = new FragmentViewpager();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        String message = getArguments().getString(EXTRA_MESSAGE);

        View v = inflater.inflate(R.layout.fragment_viewpager_row, container, false);

        TextView messageTextView = (TextView) v.findViewById(R.id.viewpager_tv);
        tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        messageTextView.setTypeface(tf);
        messageTextView.setText(message);

        return v;
    }
}
