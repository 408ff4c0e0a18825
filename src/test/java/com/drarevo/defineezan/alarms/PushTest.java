/*
 * Robolectric tests that drive the app's push, tone, statement and theme screens through their
 * Android entry points and check what they post or store. A GCM RECEIVE broadcast is followed
 * through GCMIntentService to its notification and on into NotificationMessageActivity.
 * NotifyServiceRapor's monthly notification is followed into PushRapor's list. The
 * BildirimTonuSecim tests work on its rows, their toggles and the MediaPlayer each row keeps,
 * while LocalPushAdapter is bound directly to check its group headers.
 */
package com.drarevo.defineezan.alarms;

import static com.drarevo.defineezan.alarms.Fixtures.*;
import static com.drarevo.defineezan.Screens.text;
import static com.drarevo.defineezan.Screens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarevo.defineezan.GCMIntentService;
import com.drarevo.defineezan.Host;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.BildirimTonuSecim;
import com.drarevo.defineezan.activities.TemaAyarla;
import com.drarevo.defineezan.adapters.LocalPushAdapter;
import com.drarevo.defineezan.localpushrapor.NotifyServiceRapor;
import com.drarevo.defineezan.localpushrapor.PushRapor;
import com.drarevo.defineezan.objects.LocalPushObject;
import com.drarevo.defineezan.pushnotification.NotificationMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		Host.devices();
	}

	@Test
	public void aPushMessagePostsANotificationThatShowsTitleAndMessage() throws Exception {
		// The RECEIVE action with the app's package as category is how a GCM message is addressed
		// to this app; title and message travel as plain string extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.addCategory(app().getPackageName());
		push.putExtra("title", "Duyuru");
		push.putExtra("message", "Cuma sohbeti 20:00'de.");
		app().sendBroadcast(push);
		// Idling the main looper delivers the broadcast; until then the receiver has not run and
		// no service start is recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records service starts, so the test builds GCMIntentService itself with
		// the recorded intent and runs one start command.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		Notification n = null;
		// The notification may appear after startCommand returns, so id 0 is polled up to 100
		// times every 20 ms, about two seconds; if it never appears n stays null and the next
		// assertion fails with a NullPointerException.
		for (int i = 0; i < 100 && n == null; i++) {
			Thread.sleep(20);
			n = shadowOf(notifications()).getNotification(0);
		}
		assertEquals("Duyuru", n.tickerText.toString());
		// Launching with the content PendingIntent's saved intent does what a tap on the
		// notification would, so the screen must show what the push carried.
		Activity a = Robolectric.buildActivity(NotificationMessageActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("Duyuru", text(a, R.id.title_tv));
		assertEquals("Cuma sohbeti 20:00'de.", text(a, R.id.message_tv));
	}

	@Test
	public void theTonePickerListsTheSoundsAndStoresThePlayedOne() {
		Activity a = Robolectric.buildActivity(BildirimTonuSecim.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.bildirim_tonu_lv);
		// One row per field of R.raw: the adapter's items are the reflected Field objects
		// themselves, which is why the loop below casts them.
		assertEquals(R.raw.class.getFields().length, lv.getAdapter().getCount());
		int i = 0;
		while (!"ses2".equals(((java.lang.reflect.Field) lv.getAdapter().getItem(i)).getName())) {
			i++;
		}
		ToggleButton play = (ToggleButton) lv.getChildAt(i).findViewById(R.id.play_btn);
		play.setPressed(true);
		play.performClick();
		assertEquals("ses2", prefs("pushsong").getString("state", ""));
	}

	@Test
	public void theTonePickerKeepsOnePlayerARowUnchecksTheToggleOfTheToneThatEndsAndReleasesThePlayersOnLeaving() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<BildirimTonuSecim> c = Robolectric.buildActivity(BildirimTonuSecim.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.bildirim_tonu_lv);
		ListAdapter a = lv.getAdapter();
		// scrolled away and back: the first and the last row swap their views
		View first = lv.getChildAt(0), last = lv.getChildAt(2);
		// Rebinding the swapped views must reuse the rows' players: three were made at setup and
		// none more now, so a player belongs to a position rather than to a view.
		a.getView(0, last, lv);
		a.getView(2, first, lv);
		assertEquals(3, players.size());
		// last now shows position 0, so its toggle must start players.get(0), the player made for
		// row 0 at setup.
		ToggleButton play = (ToggleButton) last.findViewById(R.id.play_btn);
		play.setPressed(true);
		play.performClick();
		assertTrue(players.get(0).isPlaying());
		// Ending that player must uncheck the toggle in the view now bound to position 0, not in
		// the view it was first drawn in.
		shadowOf(players.get(0)).invokeCompletionListener();
		assertFalse(play.isChecked());

		// END is the state a released player reaches, so leaving the screen must release every
		// player, including ones never started.
		c.pause().stop().destroy();
		for (MediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}
	}

	/**
	 * Returns the header text only while it is visible, so a hidden header reads as null whatever
	 * text it still holds.
	 */
	private static String header(View row) {
		TextView h = (TextView) row.findViewById(R.id.grup_id_tv);
		return h.getVisibility() == View.VISIBLE ? h.getText().toString() : null;
	}

	@Test
	public void theStatementHeadsEachGroupOnItsFirstRowOnlyInWhateverOrderRowsAreBound() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<LocalPushObject> rows = new ArrayList<LocalPushObject>();
		for (String group : new String[] { "SabahHalkasi", "SabahHalkasi", "AksamHalkasi" }) {
			rows.add(new LocalPushObject("1", group, "", "1", "Kur'an (sayfa)", "5", "1"));
		}
		LocalPushAdapter adapter = new LocalPushAdapter(a, R.layout.localpush_row, rows);
		ListView parent = new ListView(a);
		// scrolling back up: the last row's view is bound to the rows above it
		View v = adapter.getView(2, null, parent);
		assertEquals("AksamHalkasi", header(v));
		// One view is rebound for positions 2, 1, 0, 1, so each bind must set the header's
		// visibility both ways; the header made visible for position 0 must not survive into
		// position 1.
		assertNull(header(adapter.getView(1, v, parent)));
		assertEquals("SabahHalkasi", header(adapter.getView(0, v, parent)));
		assertNull(header(adapter.getView(1, v, parent)));
	}

	@Test
	public void theMonthlyReminderPostsOnlyWhileOnAndOpensTheStatement() throws Exception {
		Intent alarm = new Intent(app(), NotifyServiceRapor.class).putExtra(NotifyServiceRapor.INTENT_NOTIFY, true);
		Robolectric.buildService(NotifyServiceRapor.class, alarm).create().startCommand(0, 1);
		// With SettingsEmailBildirimleriState unset the alarm posts nothing; once it is 1 the same
		// alarm intent posts notification id 123.
		assertEquals(0, shadowOf(notifications()).size());
		put("SettingsEmailBildirimleriState", 1);
		Robolectric.buildService(NotifyServiceRapor.class, alarm).create().startCommand(0, 1);
		Notification n = shadowOf(notifications()).getNotification(123);
		assertEquals("Ayl\u0131k Rapor", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushRapor.class.getName(), open.getComponent().getClassName());

		Host.serverUp();
		put("person_id", 1);
		Activity r = Robolectric.buildActivity(PushRapor.class, open).setup().get();
		final ListView lv = (ListView) r.findViewById(R.id.LView);
		Host.idleUntil(() -> lv.getAdapter() != null);
		assertTrue(lv.getAdapter().getCount() >= 3);
		// The adapter arrives after the activity's layout pass, so the list is measured and laid
		// out by hand at 480x800 before its row views are read.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		assertEquals("SabahHalkasi", text(lv.getChildAt(0), R.id.grup_id_tv));
		assertEquals("Kur'an (sayfa)", text(lv.getChildAt(0), R.id.name_tv));
		assertTrue(text(lv.getChildAt(2), R.id.person_tasks_tv).matches("[0-9.]+"));
	}

	@Test
	public void theThemePickerStoresTheChoice() {
		Activity a = Robolectric.buildActivity(TemaAyarla.class).setup().get();
		// Clicking kahve must store theme 2 in prefs define and close the picker; -1 as the
		// default tells a missing value from any stored theme.
		a.findViewById(R.id.kahve).performClick();
		assertEquals(2, prefs("define").getInt("theme", -1));
		assertTrue(a.isFinishing());
	}
}
