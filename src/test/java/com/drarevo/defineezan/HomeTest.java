/*
 * Checks MainActivity's home screen once setup is done. It covers the six times of the current
 * city for today, which row is highlighted, the countdown text, the Gregorian and Hijri dates, the
 * badge, the themed background, and the city pager, including how a page change moves the alarms.
 * Each test seeds prefs and ezanvakitleri through Screens, launches MainActivity and reads views
 * after Host waits. Further tests cover the countdown after the day's last time, its two formats,
 * refetching when today's times are missing, a single offline toast, and device-token
 * registration.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.city;
import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.launch;
import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings.Secure;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevo.defineezan.activities.Fazlasi;
import com.drarevo.defineezan.activities.KerahetVakti;
import com.drarevo.defineezan.activities.Kutuphane;
import com.drarevo.defineezan.activities.NearestMosques;
import com.drarevo.defineezan.activities.OnemliGunler;
import com.drarevo.defineezan.activities.Profilim;
import com.drarevo.defineezan.activities.Settings;
import com.drarevo.defineezan.objects.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Hijri month names in order, indexed by MONTH_OF_YEAR minus 1.
	 */
	private static final String[] AY = {"Muharrem", "Safer", "Rebiülevvel", "Rebiülahir", "Cemaziyelevvel",
			"Cemaziyelahir", "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade", "Zilhicce"};
	/**
	 * Six times four hours apart starting at midnight, so at least the first has always passed
	 * when the test runs.
	 */
	private static final String[] TIMES = {"00:00", "04:00", "08:00", "12:00", "16:00", "20:00"};
	private static final int[] ROWS = {R.id.imsak_rl, R.id.gunes_rl, R.id.ogle_rl, R.id.ikindi_rl, R.id.aksam_rl,
			R.id.yatsi_rl};

	private Context app;

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
		app = RuntimeEnvironment.getApplication();
		Screens.pastFirstRun();
		// last_position 1 makes the pager open on the first saved city, after the GPS page.
		prefs("DefineEzan").edit().putInt("last_position", 1).commit();
	}

	/** The row shown highlighted: the one whose background is the selected drawable. */
	private static int highlighted(Activity a) {
		// Returns the single highlighted index, -1 when there is none and 99 when there are
		// several, so a double highlight fails any comparison with 0 to 5.
		int found = -1;
		for (int i = 0; i < 6; i++) {
			if (shadowOf(a.findViewById(ROWS[i]).getBackground()).getCreatedFromResId()
					== R.drawable.btn_home_components__selected_t) {
				found = found == -1 ? i : 99;
			}
		}
		return found;
	}

	/** Hijri dates (day, month name, year) within two days of Umm al-Qura's for today plus the offset. */
	private static Set<String> hijri(int offset) {
		Set<String> near = new HashSet<String>();
		for (int k = -2; k <= 2; k++) {
			// Five candidates, k from -2 to 2, are taken from the UTC date. With offset 40 they
			// cover today plus 38 through 42 days.
			HijrahDate h = HijrahDate.from(LocalDate.now(ZoneOffset.UTC).plusDays(offset + k));
			near.add(h.get(ChronoField.DAY_OF_MONTH) + " " + AY[h.get(ChronoField.MONTH_OF_YEAR) - 1] + " "
					+ h.get(ChronoField.YEAR));
		}
		return near;
	}

	@Test
	public void homeShowsTimesCountdownHighlightDatesBadgeAndPagerSwitchesCityWithItsAlarms() throws Exception {
		// A sapma of 40 is expected to move the Hijri date by 40 days, which hijri(40) checks
		// below.
		new SharedPrefs(app).saveData(40, "sapma");
		// theme 2 must give the bg_home_k background checked further down.
		prefs("define").edit().putInt("theme", 2).commit();
		prefs("SettingsEzanBildirimleriState").edit().putInt("state", 1).commit();
		prefs("EzanBildirim").edit().putString("state", "123456").commit();
		// ISTANBUL gets TIMES for day 0 and other times for day 1. ANKARA gets day 0 only, with
		// every time at 23:59.
		city("ISTANBUL", 9541, 0, TIMES);
		city("ISTANBUL", 9541, 1, "05:30", "07:00", "12:00", "15:00", "17:00", "19:00");
		city("ANKARA", 9206, 0, "23:59", "23:59", "23:59", "23:59", "23:59", "23:59");
		// A single ISTANBUL alarm row, so the swipe can be checked for moving alarms to ANKARA.
		Screens.insert("ezanalarm", "alarm_id", 0, "sehir_adi", "ISTANBUL");

		MainActivity main = launch(MainActivity.class, null);
		Host.idleUntil(() -> ((TextView) main.findViewById(R.id.duyuru_count)).getText().length() > 0);
		// The minute is captured once here, and the highlight and alarm expectations are worked
		// out from it.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		Host.later(2000);
		assertEquals("|GPS|ISTANBUL|ANKARA|", Screens.texts(main.findViewById(R.id.viewpager)));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		for (int i = 0; i < 6; i++) {
			assertEquals(TIMES[i], ((TextView) ((android.view.ViewGroup) main.findViewById(ROWS[i])).getChildAt(1)).getText());
		}
		int passed = 0;
		// Counts the times already reached. Plain string comparison works because both sides are
		// zero-padded HH:mm. At 13:10, four have passed, so row 3 must be highlighted; a count of
		// 0 would point to row 5, the previous day's last.
		while (passed < 6 && TIMES[passed].compareTo(now) <= 0) {
			passed++;
		}
		assertEquals(passed == 0 ? 5 : passed - 1, highlighted(main));
		String dc = text(main, R.id.dc);
		assertTrue(dc, dc.matches("\\d\\d:\\d\\d"));
		SimpleDateFormat tr = new SimpleDateFormat("d MMMM yyyy", new Locale("tr"));
		// The three date views joined by spaces must equal today in the Turkish d MMMM yyyy form.
		assertEquals(tr.format(new Date()), text(main, R.id.miladi_tkvm_gun) + " " + text(main, R.id.miladi_tkvm_ay) + " "
				+ text(main, R.id.miladi_tkvm_yil));
		String hicri = text(main, R.id.hicri_tkvm_gun) + " " + text(main, R.id.hicri_tkvm_ay) + " "
				+ text(main, R.id.hicri_tkvm_yil);
		assertTrue(hicri, hijri(40).contains(hicri));
		assertEquals("3", text(main, R.id.duyuru_count));
		assertEquals(R.drawable.bg_home_k,
				shadowOf(main.findViewById(R.id.bg_home).getBackground()).getCreatedFromResId());

		// swiping to ANKARA shows its times and moves the alarms to it
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Three seconds let the page change store the city and rebuild the alarms.
		Host.later(3000);
		assertEquals("ANKARA", prefs("DefineEzan").getString("sehir_adi", ""));
		assertEquals("23:59", text(main, R.id.yatsi_saat_tv));
		assertEquals(0, count("SELECT count(*) FROM ezanalarm WHERE sehir_adi<>'ANKARA'"));
		// ANKARA's six times are all 23:59, so six alarms are expected, and none when the captured
		// minute is 23:59 itself.
		assertEquals(now.equals("23:59") ? 0 : 6, count("SELECT count(*) FROM ezanalarm WHERE sehir_adi='ANKARA'"));

		// the buttons
		int[] buttons = {R.id.btn_home_importantdays, R.id.btn_home_library, R.id.btn_nearest_mosques,
				R.id.btn_home_more, R.id.btn_home_myprofile, R.id.btn_settings, R.id.kerahat_btn};
		Class<?>[] opens = {OnemliGunler.class, Kutuphane.class, NearestMosques.class, Fazlasi.class, Profilim.class,
				Settings.class, KerahetVakti.class};
		// Clears the starts recorded so far, so each click's next started activity is the one that
		// click caused.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(opens[i].getName(), Screens.nextStartedClassName(main));
		}
		Screens.offline();
		main.findViewById(R.id.btn_nearest_mosques).performClick();
		// Offline, the mosque button must start nothing and show the internet_hata string instead.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals(app.getString(R.string.internet_hata), Screens.toast());
	}

	@Test
	public void afterTheLastTimeItCountsToTomorrowsImsakAndHidesWhatSettingsTurnsOff() throws Exception {
		// Hijri display off (state 0) must hide the Hijri day, and with DuyuruID at 1000 the badge
		// must be gone.
		prefs("SettingsHicriBildirimleriState").edit().putInt("state", 0).commit();
		prefs("DuyuruID").edit().putString("state", "1000").commit();
		// All of today's times are 00:00, so every one has passed: the countdown aims at
		// tomorrow's 05:30 and the last row, index 5, stays highlighted.
		city("ISTANBUL", 9541, 0, "00:00", "00:00", "00:00", "00:00", "00:00", "00:00");
		city("ISTANBUL", 9541, 1, "05:30", "07:00", "12:00", "15:00", "17:00", "19:00");
		// the countdown may have been drawn at launch, so the window starts there
		long before = System.currentTimeMillis();
		MainActivity main = launch(MainActivity.class, null);
		Host.idleUntil(() -> main.findViewById(R.id.duyuru_count).getVisibility() == View.GONE);
		Host.later(2000);
		long after = System.currentTimeMillis();
		Set<String> expected = new HashSet<String>();
		for (long t : new long[] {before, after}) {
			// Midnight of the day holding t in the default zone, found by formatting the date and
			// parsing it back.
			long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(t))).getTime();
			// Time left until 05:30 tomorrow. At 22:00 that is 2 h plus 5 h 30, so 7 h 30, shown
			// as 07:30.
			long left = midnight + 86400000L + (5 * 60 + 30) * 60000L - t;
			expected.add(String.format("%02d:%02d", left / 3600000, left / 60000 % 60));
		}
		assertTrue(text(main, R.id.dc) + " " + expected, expected.contains(text(main, R.id.dc)));
		assertEquals(5, highlighted(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.hicri_tkvm_gun).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.duyuru_count).getVisibility());
	}

	@Test
	public void countdownShowsHoursAndMinutesThenMinutesAndSecondsInTheLastHour() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
		long now = System.currentTimeMillis();
		// Targets 150 and 30 minutes ahead. The second argument is 1 when the target's clock time
		// sorts before now, that is past midnight, and 0 otherwise.
		String far = f.format(new Date(now + 150 * 60000L));
		String near = f.format(new Date(now + 30 * 60000L));
		String hm = main.getRemainingTime(far, far.compareTo(f.format(new Date(now))) < 0 ? 1 : 0);
		String ms = main.getRemainingTime(near, near.compareTo(f.format(new Date(now))) < 0 ? 1 : 0);
		// At 150 minutes the text is hours and minutes, 02:29 or 02:30 depending on the seconds.
		// At 30 minutes it is within the last hour, shown as minutes and seconds, 29:ss or 30:00.
		assertTrue(hm, hm.equals("02:29") || hm.equals("02:30"));
		assertTrue(ms, ms.startsWith("29:") || ms.equals("30:00"));
	}

	@Test
	public void whenTodaysTimesHaveRunOutTheyAreFetchedAgain() throws Exception {
		// Times exist only for day -1, so there is nothing for today and a fresh thirty days must
		// be fetched.
		city("ISTANBUL", 9541, -1, TIMES);
		final MainActivity main = launch(MainActivity.class, null);
		Host.later(2000);
		Host.idleUntil(() -> text(main, R.id.imsak_saat_tv).length() > 0);
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL'"));
		// The imsak shown must equal the row stored for today's date; the two values bind to the
		// placeholders in order.
		assertEquals(1, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL' AND tarih=? AND imsak=?",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.imsak_saat_tv)));
		Host.later(1000);
		assertTrue(text(main, R.id.dc).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void offlineWithNoTimesForTodayItSaysSoOnceNotEverySecond() throws Exception {
		city("ISTANBUL", 9541, -1, TIMES);
		Screens.offline();
		launch(MainActivity.class, null);
		// Six seconds pass with nothing for today, yet the connection toast must be counted
		// exactly once.
		Host.later(6000);
		int said = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			said += text(t.getView(), R.id.text).equals("İnternet bağlantısını kontrol ediniz.") ? 1 : 0;
		}
		assertEquals(1, said);
	}

	@Test
	public void withNoStoredTokenItRegistersTheDeviceAndTurnsPushOn() throws Exception {
		// With the stored token emptied, launching must register the device and set the push
		// setting to 1.
		DeviceInfoHelper.saveDeviceToken(app, "");
		launch(MainActivity.class, null);
		Host.idleUntil(() -> prefs("SettingsPushBildirimleriState").getInt("state", 0) == 1);
		assertTrue(DeviceInfoHelper.getDeviceToken(app).startsWith("stub-"));
		assertEquals(1, prefs("SettingsPushBildirimleriState").getInt("state", 0));

		// the server refuses a device without an id: nothing is stored, so the next start tries again
		DeviceInfoHelper.saveDeviceToken(app, "");
		prefs("SettingsPushBildirimleriState").edit().putInt("state", 0).commit();
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "");
		launch(MainActivity.class, null);
		// A condition that never holds keeps the looper running for the whole wait, which gives
		// the refused registration time to finish.
		Host.idleUntil(() -> false);
		assertEquals("", DeviceInfoHelper.getDeviceToken(app));
		assertEquals(0, prefs("SettingsPushBildirimleriState").getInt("state", 0));
	}
}
