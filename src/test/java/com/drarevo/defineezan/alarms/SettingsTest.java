/*
 * Robolectric tests of the Settings screen: its toggles must show and write the state values read
 * with get and set with put, and its rows must start their screens. Its two offset dialogs must
 * save through SharedPrefs, and its toggles must set or clear AlarmManager alarms, checked by
 * request code through alarms, alarm and codes. setUp gives every test Host.devices and
 * Host.serverUp. visit presets the two first-visit flags so the hint screen is not started and
 * next sees only what a click opens.
 */
package com.drarevo.defineezan.alarms;

import static com.drarevo.defineezan.alarms.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ToggleButton;

import com.drarevo.defineezan.Host;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Screens;
import com.drarevo.defineezan.activities.BildirimTonuSecim;
import com.drarevo.defineezan.activities.EzanBildirimleri;
import com.drarevo.defineezan.activities.MevcutSehirlerim;
import com.drarevo.defineezan.activities.Settings;
import com.drarevo.defineezan.activities.TemaAyarla;
import com.drarevo.defineezan.activities.UlkeSec;
import com.drarevo.defineezan.hints.AyarlarHint;
import com.drarevo.defineezan.objects.SharedPrefs;
import com.drarevo.defineezan.registerdaily.PollReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		Host.devices();
		Host.serverUp();
	}

	private static String next() {
		// getNextStartedActivity takes the start out of the queue, so each call matches exactly
		// one start, in order.
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(Settings s, int id) {
		s.findViewById(id).performClick();
	}

	private static ToggleButton toggle(Settings s, int id) {
		return (ToggleButton) s.findViewById(id);
	}

	@Test
	public void firstVisitShowsTheHintThenAddCityOpensTheCountryPickerTogglesShowTheirStateAndRowsOpenTheirScreens() throws Exception {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		// Without the flags visit sets, building Settings starts AyarlarHint first.
		Intent hint = shadowOf(app()).getNextStartedActivity();
		assertEquals(AyarlarHint.class.getName(), hint.getComponent().getClassName());
		assertTrue(toggle(s, R.id.pushbildirimleri_toggle_btn).isChecked());
		assertEquals(1, get("SettingsPushBildirimleriState"));
		Robolectric.buildActivity(AyarlarHint.class, hint).setup().get().findViewById(R.id.quit_btn).performClick();
		click(s, R.id.sehirler_add_btn);
		assertEquals(UlkeSec.class.getName(), next());
		// The add-city button also finishes Settings, which is why a new instance is built below.
		assertTrue(s.isFinishing());

		put("SettingsEzanBildirimleriState", 0);
		put("SettingsPushBildirimleriState", 0);
		put("SettingsEmailBildirimleriState", 1);
		put("SettingsHicriBildirimleriState", 0);
		put("OrtakDua", 1);
		s = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(toggle(s, R.id.ezanbildirimleri_toggle_btn).isChecked());
		assertFalse(toggle(s, R.id.pushbildirimleri_toggle_btn).isChecked());
		assertTrue(toggle(s, R.id.emailbildirimleri_toggle_btn).isChecked());
		assertFalse(toggle(s, R.id.hicribildirimleri_toggle_btn).isChecked());
		assertTrue(toggle(s, R.id.ortakdua_bildirimleri_toggle_btn).isChecked());
		// Showing the screen with these stored states sets no alarm.
		assertTrue(alarms().isEmpty());

		click(s, R.id.ezanbildirimleri_rl);
		assertEquals(EzanBildirimleri.class.getName(), next());
		click(s, R.id.sehirler_rl);
		assertEquals(MevcutSehirlerim.class.getName(), next());
		click(s, R.id.push_bildirimleri_rl);
		assertEquals(BildirimTonuSecim.class.getName(), next());
		click(s, R.id.tema_secimi_rl);
		assertEquals(TemaAyarla.class.getName(), next());
		click(s, R.id.sehirler_add_btn);
		assertEquals(UlkeSec.class.getName(), next());

		SharedPrefs sp = new SharedPrefs(app());
		// Worked case: sapma starts at 1; plus, plus, minus gives 2, and kaydet saves it and
		// closes the dialog.
		sp.saveData(1, "sapma");
		click(s, R.id.hicri_bildirimleri_rl);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.plus).performClick();
		d.findViewById(R.id.plus).performClick();
		d.findViewById(R.id.minus).performClick();
		d.findViewById(R.id.kaydet).performClick();
		assertEquals(2, sp.loadData("sapma"));
		assertFalse(d.isShowing());
		click(s, R.id.ortakdua_bildirimleri_rl);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.minus).performClick();
		d.findViewById(R.id.vazgec).performClick();
		// vazgec drops the change, so ortakSapma keeps its unset 0; the next dialog starts from 0
		// again, and minus then kaydet saves -1.
		assertEquals(0, sp.loadData("ortakSapma"));
		click(s, R.id.ortakdua_bildirimleri_rl);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.minus).performClick();
		d.findViewById(R.id.kaydet).performClick();
		assertEquals(-1, sp.loadData("ortakSapma"));
	}

	private Settings visit() {
		put("SettingsFirstState", 1);
		put("SettingsHintState", 1);
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void prayerNotificationsOnScheduleTodaysComingPrayersWithTheirOffsetAlarmsAndOffClearsThem() throws Exception {
		today("00:00", "23:50", "23:51", "23:52", "23:53", "23:54");
		put("EzanBildirimleriGunesTime", -5);
		put("EzanBildirimleriYatsiTime", 3);
		Settings s = visit();
		// On, off, on: the toggle ends on, and the counts below show that the middle off step
		// leaves nothing extra behind.
		click(s, R.id.ezanbildirimleri_toggle_btn);
		click(s, R.id.ezanbildirimleri_toggle_btn);
		click(s, R.id.ezanbildirimleri_toggle_btn);
		Host.later(1200);

		assertEquals(1, get("SettingsEzanBildirimleriState"));
		// İmsak is past; ids count from 0 and the offset alarms take (id+1)*7.
		assertEquals(8, alarms().size());
		assertEquals(at("23:45"), alarm(0).triggerAtTime);
		assertEquals("G\u00fcne\u015f", shadowOf(alarm(0).operation).getSavedIntent().getStringExtra("vakit_adi"));
		assertEquals(at("23:50"), alarm(7).triggerAtTime);
		assertEquals(at("23:51"), alarm(1).triggerAtTime);
		assertEquals(at("23:57"), alarm(4).triggerAtTime);
		assertEquals(at("23:54"), alarm(35).triggerAtTime);
		assertNull(alarm(2 * 7));
		// The poll alarm, code -1, starts PollReceiver and is the one alarm left after the toggle
		// goes off.
		Intent poll = shadowOf(alarms().get(codes().indexOf(-1)).operation).getSavedIntent();
		assertEquals(PollReceiver.class.getName(), poll.getComponent().getClassName());
		// ezanalarm holds one row per coming prayer, and the off click empties it.
		assertEquals(5, rows());

		click(s, R.id.ezanbildirimleri_toggle_btn);
		assertEquals(0, get("SettingsEzanBildirimleriState"));
		assertEquals(0, rows());
		assertEquals(1, alarms().size());
		assertEquals(-1, (int) codes().get(0));
	}

	private static int rows() throws Exception {
		return Screens.count("SELECT count(*) FROM ezanalarm");
	}

	@Test
	public void jointPrayerOnSetsTheDailyAlarmFromTheServerAndOffStopsIt() throws Exception {
		// ortakSapma 10 shows up below as the 600000 ms, ten-minute, gap between alarm 222 and
		// alarm 223*7.
		new SharedPrefs(app()).saveData(10, "ortakSapma");
		Settings s = visit();
		click(s, R.id.ortakdua_bildirimleri_toggle_btn);
		// The alarm appears only some time after the click, so the test idles until code 222
		// exists.
		Host.idleUntil(() -> alarm(222) != null);
		ScheduledAlarm a = alarm(222);
		assertNotNull(a);
		// 86400000 ms is one day, so the alarm repeats daily.
		assertEquals(86400000L, a.interval);
		assertTrue(a.triggerAtTime > System.currentTimeMillis());
		assertTrue(shadowOf(a.operation).getSavedIntent().getStringExtra("vakit_adi").length() > 10);
		assertEquals(a.triggerAtTime + 600000, alarm(223 * 7).triggerAtTime);
		assertEquals(1, get("OrtakDua"));

		click(s, R.id.ortakdua_bildirimleri_toggle_btn);
		assertEquals(0, get("OrtakDua"));
		// Off cancels both alarms, 222 and 1561, leaving none.
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void pushToggleTellsTheServerAndOfflineStaysAsItWas() throws Exception {
		Settings s = visit();
		// With the server up each click flips the stored state: 1, then 0.
		click(s, R.id.pushbildirimleri_toggle_btn);
		assertEquals(1, get("SettingsPushBildirimleriState"));
		click(s, R.id.pushbildirimleri_toggle_btn);
		assertEquals(0, get("SettingsPushBildirimleriState"));

		Screens.offline();
		// Offline, the click is undone: the toggle stays unchecked, the state stays 0 and one
		// toast is shown.
		click(s, R.id.pushbildirimleri_toggle_btn);
		assertFalse(toggle(s, R.id.pushbildirimleri_toggle_btn).isChecked());
		assertEquals(0, get("SettingsPushBildirimleriState"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void monthlyStatementOnRemindsAt21OnEachComingDate() throws Exception {
		Screens.delete("localpush", null);
		for (int d : new int[] { -1, 3, 40 }) {
			// Worked case: dates 1 day ago, in 3 days and in 40 days, all at 21:00. The past one
			// is skipped, so the coming two get codes 1000 and 1001 in date order.
			Screens.insert("localpush", "tarih", day(d, "dd/MM/yyyy"), "saat", "21:00");
		}
		Settings s = visit();
		click(s, R.id.emailbildirimleri_toggle_btn);
		assertEquals(1, get("SettingsEmailBildirimleriState"));
		assertEquals(2, alarms().size());
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
		assertEquals(f.parse(day(3, "dd/MM/yyyy") + " 21:00").getTime(), alarm(1000).triggerAtTime);
		assertEquals(f.parse(day(40, "dd/MM/yyyy") + " 21:00").getTime(), alarm(1001).triggerAtTime);
	}
}
