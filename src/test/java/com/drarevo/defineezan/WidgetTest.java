/*
 * Checks the four home-screen widget providers against prayer-time rows written to the
 * ezanvakitleri table for one city. Each test first sets the clock and the rows through at(). It
 * then creates widgets with Robolectric's shadow widget manager, which keeps what each provider
 * applied as a view tree. Countdown texts, shaded rows and tap intents are read from that view.
 * Later cases redraw by calling onUpdate directly or by firing a provider's repeating alarm. The
 * alarm tests also check that enabling a kind schedules its alarm and that disabling cancels it,
 * even after the provider's statics are cleared.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The four home-screen widgets placed through the host's widget manager. The widgets read the
 * clock in the default time zone, so each case picks a zone in which it is now hh:mm:05 there;
 * the rows for that zone's today and tomorrow are written after it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * The same name goes into the DefineEzan prefs and into every row, so the widgets read exactly
	 * the rows written here.
	 */
	private static final String SEHIR = "Deneme";
	/**
	 * Row containers in display order. The index in this array is the digit that shaded() reports.
	 */
	private static final int[] ROWS = { R.id.widget_imsak_ly, R.id.widget_gunes_ly, R.id.widget_ogle_ly,
			R.id.widget_ikindi_ly, R.id.widget_aksam_ly, R.id.widget_yatsi_ly };

	/**
	 * Captured before any test changes the default zone, so tearDown can put it back for the tests
	 * that follow.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the city is stored before any widget reads it.
		Screens.prefs("DefineEzan").edit().putString("sehir_adi", SEHIR).commit();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Makes it hh:mm:05 now and writes today's times (ikindi as given) and tomorrow's. */
	private void at(int hour, int minute, String ikindi) throws Exception {
		// For 13:20 this gives (13*60+20)*60000 + 5000 = 48,005,000 ms. The extra 5 s puts now
		// strictly inside the minute, so a time equal to hh:mm is already past.
		Host.clockAt((hour * 60 + minute) * 60000L + 5000);
		// Clearing the city's rows first means a second call in the same test does not leave two
		// rows for one day.
		Screens.delete("ezanvakitleri", "sehir_adi=?", SEHIR);
		row(0, "05:30", "07:00", "12:40", ikindi, "18:00", "19:30");
		// Tomorrow's row lets a widget count past yatsı to the next imsak, which is 05:40 here.
		row(1, "05:40", "07:10", "12:41", "15:00", "17:55", "19:25");
	}

	private static void row(int days, String... times) throws Exception {
		Calendar c = Calendar.getInstance();
		// Adding days to DAY_OF_MONTH relies on Calendar's default leniency to roll over a month
		// end, for example day 31 + 1 becomes the 1st. Hours, minutes and seconds are zeroed for
		// local midnight.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, 0, 0, 0);
		// The six-argument set leaves milliseconds untouched, so they are cleared here to make
		// tarih_l an exact midnight.
		c.set(Calendar.MILLISECOND, 0);
		Screens.insert("ezanvakitleri", Screens.timesRow(times, "sehir_adi", SEHIR, "tarih_l", c.getTimeInMillis()));
	}

	/** The shaded rows as indexes 0 (imsak) to 5 (yatsi). */
	private static String shaded(View root) {
		String s = "";
		for (int i = 0; i < ROWS.length; i++) {
			Drawable bg = root.findViewById(ROWS[i]).getBackground();
			// Only a background inflated from widget_shadow counts. A null or any other drawable
			// leaves the row unshaded.
			if (bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.widget_shadow) {
				// Appends the index, so a result of "2" means only öğle is shaded.
				s += i;
			}
		}
		return s;
	}

	private static String times(View root) {
		return text(root, R.id.widget_imsak) + " " + text(root, R.id.widget_gunes) + " " + text(root, R.id.widget_ogle)
				+ " " + text(root, R.id.widget_ikindi) + " " + text(root, R.id.widget_aksam) + " "
				+ text(root, R.id.widget_yatsi);
	}

	private View place(Class<? extends AppWidgetProvider> kind, int layout) {
		// createWidget instantiates the provider and lets it apply its views. getViewFor returns
		// those views as a real view tree.
		return widgets.getViewFor(widgets.createWidget(kind, layout));
	}

	private void tapOpensMainActivity(View root) {
		root.performClick();
		// Idles the main looper so any work posted by the click has run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void eachKindShowsTodaysNextTimeAndOpensMainActivityOnTap() throws Exception {
		at(13, 20, "15:05");
		View widget = place(DefineWidget.class, R.layout.widget_layout);
		assertEquals("İkindiye", text(widget, R.id.after_name_tv));
		// From 13:20:05 to ikindi at 15:05 is 1 h 44 min 55 s, shown as 01:44. The remaining time
		// is cut to whole minutes.
		assertEquals("01:44", text(widget, R.id.after_remaining));
		tapOpensMainActivity(widget);

		View small = place(DefineSmallWidget.class, R.layout.widget_small_layout);
		assertEquals("İkindiye 01:44", text(small, R.id.after_name_tv) + " " + text(small, R.id.after_remaining));
		tapOpensMainActivity(small);

		View large = place(DefineLargeWidget.class, R.layout.widget_large_layout);
		assertEquals("05:30 07:00 12:40 15:05 18:00 19:30", times(large));
		assertEquals("İkindiye 01:44", text(large, R.id.after_name_large_tv) + " " + text(large, R.id.after_remaining_large));
		// Index 2 is öğle, the last time that has passed, not ikindi, the next one.
		assertEquals("2", shaded(large));
		tapOpensMainActivity(large);

		View transparent = place(DefineTransparentWidget.class, R.layout.widget_transparent_layout);
		assertEquals("05:30 07:00 12:40 15:05 18:00 19:30", times(transparent));
		assertEquals("2", shaded(transparent));
		tapOpensMainActivity(transparent);
	}

	@Test
	public void nextTimeIsTheFirstLaterThanNowAndATimeEqualToNowHasPassed() throws Exception {
		// At 03:00:05 the next time is imsak at 05:30, 2 h 29 min 55 s away (02:29). Yatsı (5)
		// stays shaded because no time has passed yet today.
		at(3, 0, "15:05");
		int small = widgets.createWidget(DefineSmallWidget.class, R.layout.widget_small_layout);
		int large = widgets.createWidget(DefineLargeWidget.class, R.layout.widget_large_layout);
		assertEquals("İmsaka 02:29", text(widgets.getViewFor(small), R.id.after_name_tv) + " "
				+ text(widgets.getViewFor(small), R.id.after_remaining));
		assertEquals("5", shaded(widgets.getViewFor(large)));

		// Each case is hour, minute, the expected label with its countdown, and the shaded index.
		// At 12:40:05, öğle at 12:40 counts as passed, so ikindi is 02:24 away. At 19:30:05,
		// tomorrow's imsak at 05:40 is 10 h 9 min 55 s away.
		String[][] cases = { { "12", "40", "İkindiye 02:24", "2" }, { "18", "59", "Yatsıya 00:30", "4" },
				{ "19", "30", "İmsaka 10:09", "5" } };
		for (String[] c : cases) {
			at(Integer.parseInt(c[0]), Integer.parseInt(c[1]), "15:05");
			int[] ids = { small, large };
			for (int id : ids) {
				// Calling onUpdate on the provider that owns each id redraws the same widget with
				// the new clock and rows.
				widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
			}
			assertEquals(c[2], text(widgets.getViewFor(small), R.id.after_name_tv) + " "
					+ text(widgets.getViewFor(small), R.id.after_remaining));
			assertEquals(c[2], text(widgets.getViewFor(large), R.id.after_name_large_tv) + " "
					+ text(widgets.getViewFor(large), R.id.after_remaining_large));
			assertEquals(c[3], shaded(widgets.getViewFor(large)));
		}
	}

	@Test
	public void afterYatsiEachKindCountsToTomorrowsImsak() throws Exception {
		// From 20:10:05 to tomorrow's 05:40 is 9 h 29 min 55 s, shown as 09:29.
		at(20, 10, "15:05");
		View widget = place(DefineWidget.class, R.layout.widget_layout);
		assertEquals("İmsaka 09:29", text(widget, R.id.after_name_tv) + " " + text(widget, R.id.after_remaining));
		View small = place(DefineSmallWidget.class, R.layout.widget_small_layout);
		assertEquals("İmsaka 09:29", text(small, R.id.after_name_tv) + " " + text(small, R.id.after_remaining));
		View large = place(DefineLargeWidget.class, R.layout.widget_large_layout);
		assertEquals("İmsaka 09:29", text(large, R.id.after_name_large_tv) + " " + text(large, R.id.after_remaining_large));
		// After yatsı the large widget still lists today's six times, not tomorrow's.
		assertEquals("05:30 07:00 12:40 15:05 18:00 19:30", times(large));
		assertEquals("5", shaded(large));
		View transparent = place(DefineTransparentWidget.class, R.layout.widget_transparent_layout);
		assertEquals("5", shaded(transparent));
	}

	@Test
	public void alarmRefreshesEveryPlacedWidgetOfItsKindUntilDisabled() throws Exception {
		// Each entry gives the provider, its layout, the action its alarm intent carries, the view
		// to read after the alarm fires, and the expected text. The transparent kind is checked
		// through its ikindi time, 16:05. The other kinds show the countdown from 13:20:05 to
		// 16:05, which is 02:44.
		Object[][] kinds = {
				{ DefineWidget.class, R.layout.widget_layout, "MY_OWN_WIDGET_UPDATE", R.id.after_remaining, "02:44" },
				{ DefineSmallWidget.class, R.layout.widget_small_layout, "MY_OWN_SMALLWIDGET_UPDATE", R.id.after_remaining, "02:44" },
				{ DefineLargeWidget.class, R.layout.widget_large_layout, "MY_OWN_LARGE_WIDGET_UPDATE", R.id.after_remaining_large, "02:44" },
				{ DefineTransparentWidget.class, R.layout.widget_transparent_layout, "MY_OWN_TRANSPARENT_WIDGET_UPDATE", R.id.widget_ikindi, "16:05" } };
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		for (Object[] k : kinds) {
			at(13, 20, "15:05");
			@SuppressWarnings("unchecked")
			int[] ids = widgets.createWidgets((Class<? extends AppWidgetProvider>) k[0], (Integer) k[1], 2);
			AppWidgetProvider provider = widgets.getAppWidgetProviderFor(ids[0]);
			// Going through onReceive lets AppWidgetProvider's own dispatch reach onEnabled.
			provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
			ShadowAlarmManager.ScheduledAlarm alarm = alarm(alarms, (String) k[2]);
			// The alarm repeats every 60 000 ms, that is, once a minute.
			assertEquals(60000, alarm.getIntervalMs());

			// Rewrites the rows with ikindi at 16:05, so a redraw shows up as changed text.
			at(13, 20, "16:05");
			// A device's alarm manager adds the alarm count to the broadcast; the widgets redraw
			// only on a broadcast that carries extras.
			alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
			shadowOf(Looper.getMainLooper()).idle();
			for (int id : ids) {
				assertEquals(k[4], text(widgets.getViewFor(id), (Integer) k[3]));
			}

			provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			// After DISABLED, no alarm with this action is left scheduled.
			assertNull(alarm(alarms, (String) k[2]));
		}
	}

	@Test
	public void removingTheLastWidgetAfterTheProcessRestartedStillCancelsItsAlarm() throws Exception {
		Object[][] kinds = { { DefineWidget.class, "MY_OWN_WIDGET_UPDATE" },
				{ DefineSmallWidget.class, "MY_OWN_SMALLWIDGET_UPDATE" },
				{ DefineLargeWidget.class, "MY_OWN_LARGE_WIDGET_UPDATE" },
				{ DefineTransparentWidget.class, "MY_OWN_TRANSPARENT_WIDGET_UPDATE" } };
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		for (Object[] k : kinds) {
			Class<?> kind = (Class<?>) k[0];
			((AppWidgetProvider) kind.newInstance()).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
			assertNotNull(alarm(alarms, (String) k[1]));
			// a new process: the statics set in onEnabled are gone
			kind.getDeclaredField("myAlarmManager").set(null, null);
			kind.getDeclaredField("myPendingIntent").set(null, null);
			((AppWidgetProvider) kind.newInstance()).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			assertNull(alarm(alarms, (String) k[1]));
		}
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Alarms are matched by the action of the intent saved in their PendingIntent. The
			// first match is returned, and null means none matched.
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}
}
