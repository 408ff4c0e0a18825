/*
 * Checks how ScheduleService turns a prayer time and a per-prayer minute offset into alarms, and
 * what the notification says when each alarm fires. A single setAlarm call leaves two service
 * alarms, seen here at the request-code pairs 0 and 7, 1 and 14, and 222 and 1561. fire() delivers
 * an alarm, runs the NotifyService it started, and reads notification 123. The last test follows
 * the daily rebuild: PollReceiver's repeating alarm leads to ScheduledService, then NotifyUser,
 * and ends with only today's enabled future prayers scheduled.
 */
package com.drarevo.defineezan.alarms;

import static com.drarevo.defineezan.alarms.Fixtures.*;
import static com.drarevo.defineezan.Screens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.drarevo.defineezan.Host;
import com.drarevo.defineezan.MainActivity;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Screens;
import com.drarevo.defineezan.activities.OnemliGunlerTamEkran;
import com.drarevo.defineezan.activities.OrtakDua;
import com.drarevo.defineezan.notification.NotifyUser;
import com.drarevo.defineezan.objects.SharedPrefs;
import com.drarevo.defineezan.registerdaily.PollReceiver;
import com.drarevo.defineezan.registerdaily.ScheduledService;
import com.drarevo.defineezan.task.NotifyService;
import com.drarevo.defineezan.task.ScheduleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private ScheduleService service;

	@Before
	public void setUp() {
		Host.devices();
		service = Robolectric.setupService(ScheduleService.class);
	}

	/**
	 * Returns a Calendar set to the given epoch ms in the default zone, the form setAlarm takes.
	 */
	private static Calendar when(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c;
	}

	/** Fires the alarm and runs the service its PendingIntent starts; returns the notification. */
	private static Notification fire(ScheduledAlarm a) {
		// The shadow alarm manager records the service start instead of running it, so
		// NotifyService is built from the recorded intent.
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(a);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
		// All notifications here are read under id 123.
		return shadowOf(notifications()).getNotification(123);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static String opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void theAlarmAtTheOffsetSaysTheOffsetAndTheOneAtTheTimeSaysItHasCome() throws Exception {
		put("EzanBildirimleriIkindiTime", -10);
		prefs("IkindiSongName").edit().putString("state", "ses2").commit();
		// One hour ahead keeps both the on-time alarm and the alarm 10 minutes earlier in the
		// future.
		long t = System.currentTimeMillis() + 3600000;
		service.setAlarm(when(t), 0, "\u0130kindi", true);
		// An offset of -10 moves this alarm 10 × 60 000 = 600 000 ms before t.
		assertEquals(t - 600000, alarm(0).triggerAtTime);
		// both wake the device
		assertEquals(AlarmManager.RTC_WAKEUP, alarm(0).type);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm(7).type);

		Notification n = fire(alarm(0));
		assertEquals("\u0130kindi vaktine 10 dakika kald\u0131.", text(n));
		assertEquals(MainActivity.class.getName(), opens(n));
		assertEquals("\u0130kindi vakti girdi.", text(fire(alarm(7))));

		put("EzanBildirimleriGunesTime", 5);
		service.setAlarm(when(t), 1, "G\u00fcne\u015f", true);
		// An offset of +5 gives t + 300 000. For Güneş, both texts add the day's saying, and the
		// offset alarm opens OnemliGunlerTamEkran.
		assertEquals(t + 300000, alarm(1).triggerAtTime);
		assertEquals("G\u00fcne\u015f vakti girdi. G\u00fcn\u00fcn s\u00f6z\u00fc i\u00e7in t\u0131klay\u0131n\u0131z.", text(fire(alarm(14))));
		n = fire(alarm(1));
		assertEquals("G\u00fcne\u015f vakti 5 dakika \u00f6nce girdi. G\u00fcn\u00fcn s\u00f6z\u00fc i\u00e7in t\u0131klay\u0131n\u0131z.", text(n));
		assertEquals(OnemliGunlerTamEkran.class.getName(), opens(n));
	}

	@Test
	public void theJointPrayerNotificationOpensOrtakDuaWithTheTextAndItsOffsetAlarmSaysTheOffset() throws Exception {
		// ortakSapma holds the joint-prayer offset in minutes. +2 gives the "entered earlier"
		// wording and -2 the "remaining" wording.
		new SharedPrefs(app()).saveData(2, "ortakSapma");
		service.setAlarm(when(System.currentTimeMillis() + 3600000), 222, "Rabbimiz! Bize iyilik ver.", true);
		// For base code 222, the offset text comes from alarm 1561, while 222 itself shows "Ortak
		// Dua" and carries the prayer text on to OrtakDua.
		assertEquals("Ortak Dua 2 dakika \u00f6nce girdi.", text(fire(alarm(1561))));
		Notification n = fire(alarm(222));
		assertEquals("Ortak Dua", text(n));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrtakDua.class.getName(), open.getComponent().getClassName());
		Activity dua = Robolectric.buildActivity(OrtakDua.class, open).setup().get();
		assertEquals("Rabbimiz! Bize iyilik ver.", Screens.text(dua, R.id.ortak_dua_tv));

		new SharedPrefs(app()).saveData(-2, "ortakSapma");
		service.setAlarm(when(System.currentTimeMillis() + 3600000), 222, "Rabbimiz! Bize iyilik ver.", true);
		assertEquals("Ortak Dua vaktine 2 dakika kald\u0131.", text(fire(alarm(1561))));
	}

	@Test
	public void theDailyRebuildSchedulesTodaysEnabledComingPrayersAnew() throws Exception {
		// At the noon the fixture sets, İmsak at 00:00 has passed and the other five times are
		// still to come.
		today("00:00", "23:50", "23:51", "23:52", "23:53", "23:54");
		put("SettingsEzanBildirimleriState", 1);
		// "1, 3, 6" enables İmsak, Öğle and Yatsı by 1-based position.
		prefs("EzanBildirim").edit().putString("state", "1, 3, 6").commit();
		// yesterday's alarm 4 and its row
		service.setAlarm(when(System.currentTimeMillis() + 60000), 4, "Ak\u015fam", true);
		// A stale alarm 4 with its ezanalarm row, which the rebuild has to remove.
		Screens.insert("ezanalarm", "alarm_id", 4);

		PollReceiver.scheduleAlarms(app());
		// codes() gives -1 for the one alarm that does not start a service, the daily poll.
		ScheduledAlarm poll = alarms().get(codes().indexOf(-1));
		assertEquals(AlarmManager.INTERVAL_DAY, poll.interval);
		assertTrue(poll.triggerAtTime > System.currentTimeMillis());
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(poll);
		// Idling lets the poll alarm's broadcast be handled so that ScheduledService gets started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ScheduledService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ScheduledService.class, started).create().startCommand(0, 1);
		Intent open = null;
		// Polls for at most 100 × 20 ms = 2 s, until NotifyUser has been started and the wake lock
		// is released, because that work finishes off the test thread.
		for (int i = 0; i < 100 && (open == null || ShadowPowerManager.getLatestWakeLock().isHeld()); i++) {
			Thread.sleep(20);
			open = open != null ? open : shadowOf(app()).getNextStartedActivity();
		}
		assertEquals(NotifyUser.class.getName(), open.getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ActivityController<NotifyUser> c = Robolectric.buildActivity(NotifyUser.class, open).setup();
		Host.later(1000);
		// The two waits, of 1000 and 1200 ms, let NotifyUser's delayed steps run before it
		// finishes.
		Host.later(1200);
		assertTrue(c.get().isFinishing());
		assertEquals(at("23:51"), alarm(0).triggerAtTime);
		assertEquals("\u00d6\u011fle", shadowOf(alarm(0).operation).getSavedIntent().getStringExtra("vakit_adi"));
		assertEquals(at("23:54"), alarm(1).triggerAtTime);
		assertNull(alarm(4));
		// Three alarms remain: the poll, Öğle at code 0 and Yatsı at code 1. İmsak is skipped as
		// past, and alarm 4 is gone.
		assertEquals(3, alarms().size());
	}
}
