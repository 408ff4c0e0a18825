/*
 * Robolectric tests of the prayer-time screens. setUp stores Bursa as the current city and inserts
 * three rows: Bursa today and tomorrow, and Konya today. The first test walks the day view, its
 * date strip and the month table, expecting only Bursa's two days throughout. The second checks
 * the fixed labels of KerahetVakti, which need no rows.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.devsmart.android.ui.HorizontalListView;
import com.drarevo.defineezan.activities.AylikVakitCizelgesi;
import com.drarevo.defineezan.activities.EzanVakitleri;
import com.drarevo.defineezan.activities.KerahetVakti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EzanVakitleriTest {

	/**
	 * Formats tarih and, parsed back, gives tarih_l as the millisecond value of that date's
	 * midnight.
	 */
	private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
	private final Calendar today = Calendar.getInstance();
	/**
	 * Starts as now; setUp moves it one day ahead before any row is inserted.
	 */
	private final Calendar tomorrow = Calendar.getInstance();

	/** The current city's today and tomorrow, stored as the home screen stores them; another city's today. */
	@Before
	public void setUp() throws Exception {
		Screens.prefs("DefineEzan").edit().putString("sehir_adi", "Bursa").commit();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		row("Bursa", today, "06:01");
		row("Bursa", tomorrow, "06:02");
		row("Konya", today, "05:50");
	}

	private void row(String city, Calendar day, String imsak) throws Exception {
		String tarih = iso.format(day.getTime());
		// The six times run from imsak to yatsi. Only imsak differs between rows, so it identifies
		// which day a screen is showing.
		Screens.insert("ezanvakitleri", Screens.timesRow(new String[] {imsak, "07:30", "12:20", "14:50", "17:10", "18:35"},
				"sehir_adi", city, "sehir_id", "1", "tarih", tarih, "tarih_l", iso.parse(tarih).getTime()));
	}

	private static String header(Calendar day) {
		// Builds the expected header text, with the month name in Turkish.
		return new SimpleDateFormat("dd MMMM yyyy", new Locale("tr")).format(day.getTime());
	}

	@Test
	public void dayViewStripAndMonthTable() throws Exception {
		EzanVakitleri a = Robolectric.buildActivity(EzanVakitleri.class).setup().get();
		// Shows Bursa's 06:01, not Konya's 05:50, so the current city picks the row.
		assertEquals("06:01", text(a, R.id.imsak_saat));
		assertEquals("18:35", text(a, R.id.yatsi_saat));
		assertEquals(header(today), text(a, R.id.ay_tv));

		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.tarih_lv);
		Host.later(0);
		// Two entries: Bursa's today and tomorrow. Konya's row is left out.
		assertEquals(2, strip.getAdapter().getCount());
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		// Choosing the second entry switches both the times and the header to tomorrow.
		assertEquals("06:02", text(a, R.id.imsak_saat));
		assertEquals(header(tomorrow), text(a, R.id.ay_tv));

		a.findViewById(R.id.ezan_vakitleri_icon).performClick();
		Intent month = shadowOf(a).getNextStartedActivity();
		AylikVakitCizelgesi m = Robolectric.buildActivity(AylikVakitCizelgesi.class, month).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.aylik_ezan_lv);
		Host.later(0);
		assertEquals(2, lv.getAdapter().getCount());
		// The first row is today, and its day is shown as two digits, the form "dd" gives.
		assertEquals(new SimpleDateFormat("dd").format(today.getTime()), text(lv.getChildAt(0), R.id.gun_tv2));
		assertEquals("06:01", text(lv.getChildAt(0), R.id.imsak_tv));
	}

	@Test
	public void dislikedTimes() {
		KerahetVakti k = Robolectric.buildActivity(KerahetVakti.class).setup().get();
		// Fixed texts only; the rows inserted in setUp play no part here.
		assertEquals("Akşam Keraheti", text(k, R.id.top_1));
		assertEquals("Öğle Keraheti", text(k, R.id.top_2));
		assertEquals("Sabah Keraheti", text(k, R.id.top_3));
		assertEquals("40-45 dakika\nhiçbir namaz\nkılınmaz", text(k, R.id.center_2));
	}
}
