/*
 * These tests check the important-days screen. They cover today's saying and prayer from gununsozu
 * and gununduasi, the month grid whose cells are tagged with M/d/yyyy dates and marked by their
 * background, the list of important days, and the full-screen saying. setUp adds today's rows plus
 * two decoys sharing today's month/day prefix. The tests build the activities with Robolectric and
 * compare texts and background ids.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.drarevo.defineezan.activities.OnemliGunler;
import com.drarevo.defineezan.activities.OnemliGunlerListe;
import com.drarevo.defineezan.activities.OnemliGunlerTamEkran;
import com.drarevo.defineezan.objects.OnemliGunlerListeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OnemliGunlerTest {

	/**
	 * M/d/yyyy without zero padding is the same form tag builds and the grid cells carry.
	 */
	private final String today = new SimpleDateFormat("M/d/yyyy").format(new Date());
	private final String[] days = {"Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi"};

	/**
	 * Today's rows, and after them the same day a year on and (as "M/d" + "0") another day whose
	 * date starts with today's month and day: a prefix lookup would read those last.
	 */
	@Before
	public void setUp() throws Exception {
		Calendar c = Calendar.getInstance();
		String md = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
		// Deleting by the month/day prefix clears every row that could compete with today's,
		// including those of later days such as day 10 when today is day 1.
		Screens.delete("gununsozu", "date LIKE ?", md + "%");
		Screens.delete("gununduasi", "date LIKE ?", md + "%");
		Screens.insert("gununsozu", "date", today, "gun", "", "soz", "Bugün allah için.");
		Screens.insert("gununduasi", "date", today, "gun", "", "arapca", "ar-bugün", "turkce", "tr-bugün");
		// The decoys go in after today's rows. For example, when today is day 1 of a month, the
		// second decoy is day 10 of that month, and a prefix lookup taking the last match would
		// show "başka gün".
		for (String other : new String[] {md + "/" + (c.get(Calendar.YEAR) + 1), md + "0/" + c.get(Calendar.YEAR)}) {
			Screens.insert("gununsozu", "date", other, "gun", "", "soz", "başka gün");
			Screens.insert("gununduasi", "date", other, "gun", "", "arapca", "ar-başka", "turkce", "tr-başka");
		}
	}

	private static String tag(int year, int month, int day) {
		return month + "/" + day + "/" + year;
	}

	/**
	 * Returns null when no laid-out child carries the tag.
	 */
	private static View cell(GridView grid, String date) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (date.equals(grid.getChildAt(i).getTag())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	private static int resId(View cell) {
		Drawable bg = cell.findViewById(R.id.calendar_day_gridcell).getBackground();
		// Plain cells have a colour background, so they yield the ARGB colour; drawable
		// backgrounds yield the resource they were created from. Both come back as one int so
		// either kind can be compared.
		return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : shadowOf(bg).getCreatedFromResId();
	}

	@Test
	public void todaysTextsAndTheCalendarWithItsMarks() throws Exception {
		// an important day this month on the 1st (or the 2nd when today is the 1st)
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		// marked is never today, so its cell keeps the dot rather than today's highlight. Day 3 is
		// a second cell that is never marked.
		int marked = d == 1 ? 2 : 1;
		Screens.delete("onemligunler", "date IN (?, ?)", tag(y, m, marked), tag(y, m, 3));
		Screens.insert("onemligunler", "date", tag(y, m, marked), "gun", "", "onem", "Test Kandili", "yil", "00");

		OnemliGunler a = Robolectric.buildActivity(OnemliGunler.class).setup().get();
		Host.later(100);
		// The stored text has a lowercase "allah", and this screen is expected to show it
		// capitalised; the full-screen view in the next test shows it as stored.
		assertEquals("Bugün Allah için.", text(a, R.id.gunun_sozu_icerik_tv));
		assertEquals("ar-bugün", text(a, R.id.gunun_duasi_icerik_tv));
		assertEquals("tr-bugün", text(a, R.id.gunun_duasi_icerik_tv2));
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes days, which begins
		// with Pazar.
		assertEquals(days[c.get(Calendar.DAY_OF_WEEK) - 1], text(a, R.id.currentday_of_week));

		GridView grid = (GridView) a.findViewById(R.id.takvim_gv);
		View importantCell = cell(grid, tag(y, m, marked));
		View todayCell = cell(grid, today);
		assertNotNull(importantCell);
		assertEquals(R.drawable.dot, resId(importantCell));
		assertEquals(R.drawable.calendar_current_select_t, resId(todayCell));

		// tapping the important day shows it and its weekday; tapping another day restores it
		grid.performItemClick(importantCell, grid.indexOfChild(importantCell), 0);
		c.set(Calendar.DAY_OF_MONTH, marked);
		assertEquals("Test Kandili", text(a, R.id.important_day));
		assertEquals(days[c.get(Calendar.DAY_OF_WEEK) - 1], text(a, R.id.currentday_of_week));
		assertEquals(R.drawable.calendar_selected, resId(importantCell));
		View plain = cell(grid, tag(y, m, 3));
		grid.performItemClick(plain, grid.indexOfChild(plain), 0);
		assertEquals("", text(a, R.id.important_day));
		assertEquals(R.drawable.dot, resId(importantCell));
		grid.performItemClick(importantCell, grid.indexOfChild(importantCell), 0);
		// Once the important day is chosen again, day 3 shows the plain white colour, or today's
		// highlight when day 3 is today.
		assertEquals(d == 3 ? R.drawable.calendar_current_select_t : 0xFFFFFFFF, resId(plain));
	}

	@Test
	public void listOfImportantDaysAndFullScreenSaying() throws Exception {
		OnemliGunler a = Robolectric.buildActivity(OnemliGunler.class).setup().get();
		a.findViewById(R.id.onemli_list_tv).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(OnemliGunlerListe.class.getName(), list.getComponent().getClassName());
		OnemliGunlerListe l = Robolectric.buildActivity(OnemliGunlerListe.class, list).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.onemli_gunler_lv);
		l.findViewById(R.id.btn3).performClick();
		// setUp never touches onemligunler, so this count and the first dates come from the rows
		// already in the created database.
		assertEquals(18, lv.getAdapter().getCount());
		assertEquals("4/7/2016", ((OnemliGunlerListeObject) lv.getAdapter().getItem(0)).getDate());
		l.findViewById(R.id.btn1).performClick();
		assertEquals("1/12/2014", ((OnemliGunlerListeObject) lv.getAdapter().getItem(0)).getDate());

		a.findViewById(R.id.sozler_rl).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		// The full-screen activity is built with the intent the main screen started, so it sees
		// exactly the extras it was given.
		OnemliGunlerTamEkran f = Robolectric.buildActivity(OnemliGunlerTamEkran.class, full).setup().get();
		assertEquals("Bugün allah için.", text(f, R.id.gunun_sozu_message_tv));
		assertEquals("ar-bugün", text(f, R.id.gunun_duasi_arapca_tv));
		assertEquals("tr-bugün", text(f, R.id.gunun_duasi_turkce_tv));
	}
}
