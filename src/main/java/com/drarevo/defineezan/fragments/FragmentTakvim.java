/*
 * Builds the current month's grid when the view is created and paints each cell through a private
 * BaseAdapter. onCreateView does the work in a fixed order: it records today's tag and the month,
 * fills days with one Calendar per cell, and reads every date from onemligunler into a set. Only
 * then does it attach the adapter, so getView always finds both lists filled. The adapter reads
 * the shared fields days, onemli_gunler, today, month and tf, and nothing else.
 */
package com.drarevo.defineezan.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * The current month as a grid, Monday first; the first week is filled with the last days of the
 * previous month. Each cell and its Button are tagged with the date as M/d/yyyy, the form of the
 * onemligunler date column and the tag OnemliGunler parses. OnemliGunler wires calendarView.
 */
public class FragmentTakvim extends Fragment {

	public GridView calendarView;
	private View view;
	private Typeface tf;
	/**
	 * One Calendar per cell in grid order: bos days of the previous month, then every day of this
	 * month. No days of the next month follow, so the last row may be short.
	 */
	private ArrayList<Calendar> days = new ArrayList<Calendar>();
	/**
	 * Raw strings from the date column. A day is marked only when its toTag string matches one of
	 * them exactly.
	 */
	private HashSet<String> onemli_gunler = new HashSet<String>();
	private String today;
	/**
	 * Zero-based Calendar month, used only to grey out the leading cells that belong to the
	 * previous month.
	 */
	private int month;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_takvim, container, false);
		// Loaded once per view and shared by the header and every cell.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

		// The offset below is plain DAY_OF_WEEK arithmetic, so the locale's first day of week
		// plays no part in the grid.
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		today = toTag(cal);
		month = cal.get(Calendar.MONTH);
		TextView ay = (TextView) view.findViewById(R.id.takvim_ay_tv);
		ay.setText(new SimpleDateFormat("MMMM yyyy", new Locale("tr")).format(cal.getTime()));
		ay.setTypeface(tf);

		// Steps back from the 1st to the Monday of its week (DAY_OF_WEEK: Sunday 1, Monday 2).
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Worked values: a 1st on Sunday (1) gives (1+5)%7 = 6 leading days, Monday (2) gives 0,
		// Wednesday (4) gives 2.
		int bos = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// For example, a 31-day month starting on a Wednesday gives 2 + 31 = 33 cells.
		int count = bos + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A negative add rolls back across the month and year boundary, so the 1st of January
		// steps back into the previous December.
		cal.add(Calendar.DAY_OF_MONTH, -bos);
		for (int i = 0; i < count; i++) {
			// The clone is needed because cal is moved forward next. Without it, every entry would
			// be the same object, left one day past the month's end.
			days.add((Calendar) cal.clone());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		MyDataBaseHelper myDbHelper = new MyDataBaseHelper(getActivity());
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		// A failed query is swallowed, so the set keeps only what was read before the failure and
		// the grid still shows, with fewer dots or none.
		try {
			Cursor c = db.rawQuery("SELECT date FROM onemligunler", null);
			while (c.moveToNext()) {
				onemli_gunler.add(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
		}
		// The set is already in memory, so the database can close before the adapter runs.
		db.close();

		calendarView = (GridView) view.findViewById(R.id.takvim_gv);
		calendarView.setAdapter(new GridCellAdapter());
		return view;
	}

	/**
	 * M/d/yyyy without zero padding, built as OnemliGunler builds today's tag.
	 */
	private String toTag(Calendar cal) {
		// MONTH is zero-based, so month index 2 with day 5 gives "3/5/" followed by the year. No
		// part is zero-padded.
		return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
	}

	private class GridCellAdapter extends BaseAdapter {

		public int getCount() {
			return days.size();
		}

		public Object getItem(int position) {
			return days.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views keep their old state, so the tag, text, typeface, colour and background
		 * are all set on every call; none can be skipped.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.takvim_gridcell, parent, false);
			}
			Calendar day = days.get(position);
			String date = toTag(day);
			Button cell = (Button) convertView.findViewById(R.id.calendar_day_gridcell);
			// Both the row view and its Button carry the date, so a listener on either can read
			// it.
			convertView.setTag(date);
			cell.setTag(date);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setTypeface(tf);
			// Because days holds only the leading days plus this month, the grey cells are exactly
			// the first bos cells.
			cell.setTextColor(day.get(Calendar.MONTH) == month ? Color.BLACK : Color.LTGRAY);
			// The same rules OnemliGunler uses when it restores a cell: the important day first,
			// then today, then white.
			if (onemli_gunler.contains(date)) {
				cell.setBackgroundResource(R.drawable.dot);
			} else if (date.equals(today)) {
				cell.setBackgroundResource(R.drawable.calendar_current_select_t);
			} else {
				cell.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}
}
