/*
 * Covers the per-prayer notification settings screen. The first launch only forwards to the hint
 * screen. After that, each row's switch, offset buttons and sound dialog write their own
 * preference files. A row can also be swiped aside to its back view. Destroying the activity
 * rebuilds today's alarms from those settings. The second test checks that every MediaPlayer the
 * sound list created is released, and that binding rows out of order keeps each play button tied
 * to its own sound.
 */
package com.drarevo.defineezan.alarms;

import static com.drarevo.defineezan.alarms.Fixtures.*;
import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.text;
import static com.drarevo.defineezan.Screens.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drarevo.defineezan.Host;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.EzanBildirimleri;
import com.drarevo.defineezan.adapters.EzanBildirimSesleriAdapter;
import com.drarevo.defineezan.hints.EzanBildirimleriHint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A 1000dp height lets all six rows have child views at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EzanBildirimleriTest {

	@Before
	public void setUp() {
		Host.devices();
	}

	@Test
	public void perPrayerSettingsAfterTheHintAndLeavingRebuildsTheAlarms() throws Exception {
		EzanBildirimleri first = Robolectric.buildActivity(EzanBildirimleri.class).setup().get();
		assertTrue(first.isFinishing());
		Intent hint = shadowOf(app()).getNextStartedActivity();
		assertEquals(EzanBildirimleriHint.class.getName(), hint.getComponent().getClassName());
		// Running the hint screen lets the next launch show the list instead of forwarding again.
		Robolectric.buildActivity(EzanBildirimleriHint.class, hint).setup();

		today("00:00", "23:50", "23:51", "23:52", "23:53", "23:54");
		put("SettingsEzanBildirimleriState", 1);
		// "1, 3" enables İmsak and Öğle. The offsets 59 and -59 sit one step from the limits.
		prefs("EzanBildirim").edit().putString("state", "1, 3").commit();
		put("EzanBildirimleriOgleTime", 59);
		put("EzanBildirimleriYatsiTime", -59);
		ActivityController<EzanBildirimleri> c = Robolectric.buildActivity(EzanBildirimleri.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.example_lv_list);
		assertEquals(6, lv.getAdapter().getCount());
		View ogle = lv.getChildAt(2), yatsi = lv.getChildAt(5);
		assertEquals("\u00d6\u011fle", text(ogle, R.id.time_tv));
		assertTrue(((ToggleButton) ogle.findViewById(R.id.switch_1)).isChecked());
		assertFalse(((ToggleButton) yatsi.findViewById(R.id.switch_1)).isChecked());

		// turn Öğle off and Yatsı on
		ogle.findViewById(R.id.switch_1).performClick();
		yatsi.findViewById(R.id.switch_1).performClick();
		// Öğle (3) is removed and Yatsı (6) added, so the list reads "1, 6".
		assertEquals("1, 6", prefs("EzanBildirim").getString("state", ""));
		// offsets stay within -60..60
		ogle.findViewById(R.id.increment_time_btn).performClick();
		// 59 + 1 reaches 60, and the second press stays at 60.
		ogle.findViewById(R.id.increment_time_btn).performClick();
		assertEquals(60, get("EzanBildirimleriOgleTime"));
		assertEquals("60 dk", text(ogle, R.id.remaining_time_tv));
		yatsi.findViewById(R.id.decrement_time_btn).performClick();
		yatsi.findViewById(R.id.decrement_time_btn).performClick();
		assertEquals(-60, get("EzanBildirimleriYatsiTime"));
		// The same offset is also stored under the key "notify" in that file.
		assertEquals(-60, prefs("EzanBildirimleriYatsiTime").getInt("notify", 0));

		// the sound dialog lists the raw sounds; playing one stores it
		yatsi.findViewById(R.id.switch_3).performClick();
		Host.later(0);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView sounds = (ListView) d.findViewById(R.id.raw_lv);
		// The dialog offers one row per field of R.raw, that is, every raw sound.
		assertEquals(R.raw.class.getFields().length, sounds.getAdapter().getCount());
		ToggleButton play = (ToggleButton) sounds.getChildAt(2).findViewById(R.id.play_btn);
		// The pressed state is set as a finger would set it before the click.
		play.setPressed(true);
		play.performClick();
		assertEquals(R.raw.class.getFields()[2].getName(), prefs("YatsiSongName").getString("state", ""));
		d.dismiss();

		// a row swipes aside to its back view
		View front = lv.getChildAt(1).findViewById(R.id.front);
		// 5 px below row 1's top keeps every touch inside that row.
		float y = lv.getChildAt(1).getTop() + 5;
		touch(lv, MotionEvent.ACTION_DOWN, 300, y);
		touch(lv, MotionEvent.ACTION_MOVE, 150, y);
		touch(lv, MotionEvent.ACTION_MOVE, 20, y);
		touch(lv, MotionEvent.ACTION_UP, 20, y);
		assertEquals(-lv.getWidth(), front.getTranslationX(), 0.1);
		// The front slides left by the full list width, and the row's switch stops taking clicks.
		assertFalse(lv.getChildAt(1).findViewById(R.id.switch_1).isClickable());

		// leaving rebuilds today's alarms: İmsak is past, Yatsı has its offset alarm
		c.pause().stop().destroy();
		Host.later(1200);
		// Yatsı at 23:54 with -60 gives 22:54 at code 1 and 23:54 at code 14. Öğle is off, and
		// İmsak at 00:00 is past by noon, so only these two remain.
		assertEquals(at("22:54"), alarm(1).triggerAtTime);
		assertEquals(at("23:54"), alarm(14).triggerAtTime);
		assertEquals(2, alarms().size());
	}

	@Test
	public void aSoundRowBoundBeforeTheRowsAboveItPlaysItsOwnSoundAndClosingTheListReleasesEveryPlayer() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so their release can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		put("EzanHintState", 1);
		EzanBildirimleri e = Robolectric.buildActivity(EzanBildirimleri.class).setup().get();
		((ListView) e.findViewById(R.id.example_lv_list)).getChildAt(5).findViewById(R.id.switch_3).performClick();
		Host.later(0);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView sounds = (ListView) d.findViewById(R.id.raw_lv);
		d.dismiss();
		Host.later(0);
		assertEquals(3, players.size());
		for (MediaPlayer p : players) {
			// Opening the dialog created three players, and after dismiss each is in END, the
			// state a released player reaches.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}

		// as when the list jumps to its last row: that row is bound first
		java.lang.reflect.Field[] fields = R.raw.class.getFields();
		// With 5 as the last argument, the played sound is stored under YatsiSongName below.
		EzanBildirimSesleriAdapter a = new EzanBildirimSesleriAdapter(e, fields, 5);
		ToggleButton play = (ToggleButton) a.getView(2, null, sounds).findViewById(R.id.play_btn);
		a.getView(0, null, sounds);
		play.setPressed(true);
		play.performClick();
		assertEquals(fields[2].getName(), prefs("YatsiSongName").getString("state", ""));
		// Index 3 is the first player created after the three released ones.
		assertTrue(players.get(3).isPlaying());
	}
}
