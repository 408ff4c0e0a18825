/*
 * Backs a SwipeListView of prayer-time rows, where each row shows a name, an on/off toggle, a
 * minute offset with plus and minus buttons, and a button that opens a sound picker. Toggle states
 * live in memory as a list of 1-based row numbers. On every change they are saved as one
 * comma-separated string under "state" in the "EzanBildirim" preferences. Positions 0 to 5 each
 * keep their offset in a separate preferences file, and the buttons move it one minute per press
 * without taking it past -60 or 60. getView builds a fresh row each time and fills it from
 * preferences. It also binds listeners that write preferences first and then re-read them to
 * refresh the labels, and keeps the built rows by position for lookups through getRowViewArray.
 */
package com.drarevo.defineezan.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.NamazVakitleriObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NamazVakitleriAdapter extends BaseAdapter {

	private List<NamazVakitleriObject> data;
	private Context context;
	/**
	 * Row numbers (position + 1, as strings) whose toggle is on; loaded in the constructor and
	 * written back whole by saveNotifications after each toggle change.
	 */
	private ArrayList<String> checkedRows = new ArrayList<String>();
	/**
	 * Indexed by position; slots for positions not yet drawn hold null.
	 */
	private ArrayList<View> rowViews = new ArrayList<View>();
	private SharedPreferences prefs;
	private Typeface tf;
	/**
	 * Set by showMusicDialog to every public field of R.raw, found by reflection.
	 */
	private Field[] fields;
	private Dialog dialog;

	/**
	 * Written only in the decrement listener, with an offset read back when it is below zero;
	 * nothing in this class reads them.
	 */
	private int valImsak, valGunes, valOgle,  valIkindi, valAksam, valYatsi;

	public NamazVakitleriAdapter (Context context, List<NamazVakitleriObject> data) {
		this.context = context;
		this.data = data;

		// Pull out the switch state data ArrayList.
		prefs = context.getSharedPreferences("EzanBildirim", Context.MODE_PRIVATE);
		// A saved value like "1, 3" splits into "1" and " 3", and the bracket removal and trim
		// give "1" and "3". With nothing saved, the default gives one empty entry, which no row
		// number matches.
		String[] toadd = prefs.getString("state", "").split(",");
		for (int i = 0; i < toadd.length; i++) {
			checkedRows.add(toadd[i].replace("[", "").replace("]", "").trim());
		}

		// Loaded once here and applied to the text views and offset buttons of every row.
		tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");                
	}

	@Override
	public int getCount() {
		// Row count follows the list passed in; positions above 5 get a name and toggle but no
		// offset handling.
		return data.size();
	}

	@Override
	public NamazVakitleriObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the row view last made by getView for each position.
	 */
	public ArrayList<View> getRowViewArray() {
		return rowViews;
	}

	/**
	 * Holds one row's views so the click listeners can update the labels of the row they were
	 * created with.
	 */
	static class ViewHolder{
		TextView time_tv, remaining_time_tv, remaining_time_back;
		ToggleButton switch_1;
		Button music_button,incrementTime, decrementTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NamazVakitleriObject it = getItem(position);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// fresh listeners bound to this position.
		convertView = inflater.inflate(R.layout.package_row, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		holder.time_tv.setTypeface(tf);
		holder.remaining_time_tv = (TextView) convertView.findViewById(R.id.remaining_time_tv);
		holder.remaining_time_tv.setTypeface(tf);
		holder.remaining_time_back = (TextView) convertView.findViewById(R.id.remaining_time_back);
		holder.remaining_time_back.setTypeface(tf);
		holder.switch_1 = (ToggleButton) convertView.findViewById(R.id.switch_1);
		holder.music_button = (Button) convertView.findViewById(R.id.switch_3);
		holder.incrementTime = (Button) convertView.findViewById(R.id.increment_time_btn);
		holder.incrementTime.setTypeface(tf);
		holder.decrementTime = (Button) convertView.findViewById(R.id.decrement_time_btn);
		holder.decrementTime.setTypeface(tf);

		// The parent must be a SwipeListView, or the cast on the next line throws
		// ClassCastException; the holder is tagged before the row is handed to recycle.
		convertView.setTag(holder);
		((SwipeListView)parent).recycle(convertView, position);

		holder.time_tv.setText(it.getName());

		// Show the stored offset in minutes for this prayer time.
		if (position == 0) {
			// Each of positions 0 to 5 reads its own preferences file, and rows past 5 keep the
			// layout's text. An offset never saved reads as 0, shown as "0 dk".
			holder.remaining_time_back.setText(loadImsakTime() + " dk");
			holder.remaining_time_tv.setText(loadImsakTime() + " dk");
		} else if (position == 1) {
			holder.remaining_time_back.setText(loadGunesTime() + " dk");
			holder.remaining_time_tv.setText(loadGunesTime() + " dk");
		} else if (position == 2) {
			holder.remaining_time_back.setText(loadOgleTime() + " dk");
			holder.remaining_time_tv.setText(loadOgleTime() + " dk");
		} else if (position == 3) {
			holder.remaining_time_back.setText(loadIkindiTime() + " dk");
			holder.remaining_time_tv.setText(loadIkindiTime() + " dk");
		} else if (position == 4) {
			holder.remaining_time_back.setText(loadAksamTime() + " dk");
			holder.remaining_time_tv.setText(loadAksamTime() + " dk");
		} else if (position == 5) {
			holder.remaining_time_back.setText(loadYatsiTime() + " dk");
			holder.remaining_time_tv.setText(loadYatsiTime() + " dk");
		}

		// The button's label is the row's music text from the data object.
		holder.music_button.setText(it.getMusic());

		// Toggle state is matched by 1-based row number, so position 2 is on when "3" is in the
		// list.
		if (checkedRows.contains(String.valueOf(position + 1))) {
			holder.switch_1.setChecked(true);
		} 

		// The listener is attached after the initial setChecked, so restoring a saved on state
		// does not add the row number a second time.
		holder.switch_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The toggle is enabled
					checkedRows.add(String.valueOf(position + 1));
					// The whole list is rewritten on every change; for example, turning on
					// position 0 with "3" already saved stores "3, 1".
					saveNotifications(checkedRows);
					prefs.getString("state", null);
				} else {
					// The toggle is disabled
					checkedRows.remove(String.valueOf(position + 1));
					saveNotifications(checkedRows);
					prefs.getString("state", null);
				}
			}
		});


		holder.music_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMusicDialog(position);
			}
		});


		holder.incrementTime.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The offset is saved first and then read back, so the label shows what was
				// actually stored; at the upper limit of 60 a press leaves it at 60.
				incrementFunction(position);

				if (position == 0) {
					holder.remaining_time_back.setText(loadImsakTime() + " dk");
					holder.remaining_time_tv.setText(loadImsakTime() + " dk");
				} else if (position == 1) {
					holder.remaining_time_back.setText(loadGunesTime() + " dk");
					holder.remaining_time_tv.setText(loadGunesTime() + " dk");
				} else if (position == 2) {
					holder.remaining_time_back.setText(loadOgleTime() + " dk");
					holder.remaining_time_tv.setText(loadOgleTime() + " dk");
				} else if (position == 3) {
					holder.remaining_time_back.setText(loadIkindiTime() + " dk");
					holder.remaining_time_tv.setText(loadIkindiTime() + " dk");
				} else if (position == 4) {
					holder.remaining_time_back.setText(loadAksamTime() + " dk");
					holder.remaining_time_tv.setText(loadAksamTime() + " dk");
				} else if (position == 5) {
					holder.remaining_time_back.setText(loadYatsiTime() + " dk");
					holder.remaining_time_tv.setText(loadYatsiTime() + " dk");
				}
			}
		});

		holder.decrementTime.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// As with increment, the label shows the stored value after the call; at -60 a
				// further press leaves it at -60.
				decrementFunction(position);
				if (position == 0) {
					if (loadImsakTime() < 0) {
						// Negative and non-negative offsets produce the same text; the negative
						// case also keeps the value in the matching val field.
						valImsak = loadImsakTime();
						holder.remaining_time_back.setText(valImsak + " dk");
						holder.remaining_time_tv.setText(valImsak + " dk");
					} else {
						holder.remaining_time_back.setText(loadImsakTime() + " dk");
						holder.remaining_time_tv.setText(loadImsakTime() + " dk");
					}
				} else if (position == 1) {
					if (loadGunesTime() < 0) {
						valGunes = loadGunesTime();
						holder.remaining_time_back.setText(valGunes + " dk");
						holder.remaining_time_tv.setText(valGunes + " dk");
					} 

					holder.remaining_time_back.setText(loadGunesTime() + " dk");
					holder.remaining_time_tv.setText(loadGunesTime() + " dk");
				} else if (position == 2) {
					if (loadOgleTime() < 0) {
						valOgle = loadOgleTime();
						holder.remaining_time_back.setText(valOgle + " dk");
						holder.remaining_time_tv.setText(valOgle + " dk");
					} 

					holder.remaining_time_back.setText(loadOgleTime() + " dk");
					holder.remaining_time_tv.setText(loadOgleTime() + " dk");
				} else if (position == 3) {
					if (loadIkindiTime() < 0) {
						valIkindi = loadIkindiTime();
						holder.remaining_time_back.setText(valIkindi + " dk");
						holder.remaining_time_tv.setText(valIkindi + " dk");
					} 

					holder.remaining_time_back.setText(loadIkindiTime() + " dk");
					holder.remaining_time_tv.setText(loadIkindiTime() + " dk");
				} else if (position == 4) {
					if (loadAksamTime() < 0) {
						valAksam = loadAksamTime();
						holder.remaining_time_back.setText(valAksam + " dk");
						holder.remaining_time_tv.setText(valAksam + " dk");
					} 

					holder.remaining_time_back.setText(loadAksamTime() + " dk");
					holder.remaining_time_tv.setText(loadAksamTime() + " dk");
				} else if (position == 5) {
					if (loadYatsiTime() < 0) {
						valYatsi = loadYatsiTime();
						holder.remaining_time_back.setText(valYatsi + " dk");
						holder.remaining_time_tv.setText(valYatsi + " dk");
					}

					holder.remaining_time_back.setText(loadYatsiTime() + " dk");
					holder.remaining_time_tv.setText(loadYatsiTime() + " dk");
				}
			}
		});
		// The row shown at each position, for the swipe listener's lookups by position.
		while (rowViews.size() <= position)
			rowViews.add(null);
		// A later getView for the same position replaces the row stored here.
		rowViews.set(position, convertView);
		return convertView;
	}

	/**
	 * ArrayList.toString gives "[1, 3]", and stripping the brackets stores "1, 3", which the
	 * constructor splits back into row numbers. commit writes before returning.
	 */
	public void saveNotifications(ArrayList<String> checkedRows) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("state", checkedRows.toString().replace("[", "").replace("]", "").trim());
		editor.commit();
	}

	/**
	 * Writes the same offset under both "state", which the load method and the row labels read,
	 * and "notify". The other five save methods follow this shape with their own file names.
	 */
	public void saveImsakTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriImsakTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing has been saved for this prayer; the other load methods behave the
	 * same for their files.
	 */
	public int loadImsakTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriImsakTime", 0);
		return prefs.getInt("state", 0);
	}

	public void saveGunesTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriGunesTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	public int loadGunesTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriGunesTime", 0);
		return prefs.getInt("state", 0);
	}

	public void saveOgleTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriOgleTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	public int loadOgleTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriOgleTime", 0);
		return prefs.getInt("state", 0);
	}

	public void saveIkindiTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriIkindiTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	public int loadIkindiTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriIkindiTime", 0);
		return prefs.getInt("state", 0);
	}

	public void saveAksamTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriAksamTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	public int loadAksamTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriAksamTime", 0);
		return prefs.getInt("state", 0);
	}

	public void saveYatsiTime(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriYatsiTime", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", time);
		editor.putInt("notify", time);
		editor.commit();
	}

	public int loadYatsiTime() {
		SharedPreferences prefs = context.getSharedPreferences(
				"EzanBildirimleriYatsiTime", 0);
		return prefs.getInt("state", 0);
	}

	/**
	 * Reads the offset for the given position, adds one and saves it only if the result is at most
	 * 60. For example, 60 becomes 61 and is dropped, leaving 60 stored. Positions outside 0 to 5
	 * change nothing.
	 */
	public void incrementFunction(int pos) {
		switch (pos) {
		case 0:
			int imsakValue = loadImsakTime();
			imsakValue++;
			if (imsakValue <= 60) {
				saveImsakTime(imsakValue);
			}
			break;
		case 1:
			int gunesValue = loadGunesTime();
			gunesValue++;
			if (gunesValue <= 60) {
				saveGunesTime(gunesValue);
			}
			break;
		case 2:
			int ogleValue = loadOgleTime();
			ogleValue++;
			if (ogleValue <= 60) {
				saveOgleTime(ogleValue);
			}
			break;
		case 3:
			int ikindiValue = loadIkindiTime();
			ikindiValue++;
			if (ikindiValue <= 60) {
				saveIkindiTime(ikindiValue);
			}
			break;
		case 4:
			int aksamValue = loadAksamTime();
			aksamValue++;
			if (aksamValue <= 60) {
				saveAksamTime(aksamValue);
			}
			break;
		case 5:
			int yatsiValue = loadYatsiTime();
			yatsiValue++;
			if (yatsiValue <= 60) {
				saveYatsiTime(yatsiValue);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Mirror of incrementFunction with a lower limit of -60: -60 becomes -61, is not saved, and
	 * the stored value stays -60.
	 */
	public void decrementFunction(int pos) {
		switch (pos) {
		case 0:
			int imsakValue = loadImsakTime();
			imsakValue--;
			if (imsakValue >= -60) {
				saveImsakTime(imsakValue);
			}
			break;
		case 1:
			int gunesValue = loadGunesTime();
			gunesValue--;
			if (gunesValue >= -60) {
				saveGunesTime(gunesValue);
			}
			break;
		case 2:
			int ogleValue = loadOgleTime();
			ogleValue--;
			if (ogleValue >= -60) {
				saveOgleTime(ogleValue);
			}
			break;
		case 3:
			int ikindiValue = loadIkindiTime();
			ikindiValue--;
			if (ikindiValue >= -60) {
				saveIkindiTime(ikindiValue);
			}
			break;
		case 4:
			int aksamValue = loadAksamTime();
			aksamValue--;
			if (aksamValue >= -60) {
				saveAksamTime(aksamValue);
			}
			break;
		case 5:
			int yatsiValue = loadYatsiTime();
			yatsiValue--;
			if (yatsiValue >= -60) {
				saveYatsiTime(yatsiValue);
			}
			break;

		default:
			break;
		}
	}

	public void listRaw() {
		Field[] fields = R.raw.class.getFields();
		for (int count = 0; count < fields.length; count++) {
		}
	}

	/**
	 * Each call builds a new dialog and replaces the fields and dialog members. The sounds adapter
	 * gets every raw resource field and the row position the chosen sound belongs to.
	 */
	public void showMusicDialog(final int pos) {
		fields = R.raw.class.getFields();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_ezansesleri_dialog);

		ListView raw_lv = (ListView) dialog.findViewById(R.id.raw_lv);
		final EzanBildirimSesleriAdapter soundsAdapter = new EzanBildirimSesleriAdapter(context,fields,  pos);
		raw_lv.setAdapter(soundsAdapter);
		// Closing the list releases its players
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				soundsAdapter.releasePlayers();
			}
		});

		dialog.show();
	}
}
