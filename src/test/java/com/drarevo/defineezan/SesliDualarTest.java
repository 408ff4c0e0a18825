/*
 * These tests cover the recorded prayers and adhan recordings screens. Lists fill from the server
 * or, offline, from the stored tables; a row's file downloads after a confirmation; and its play
 * toggle drives a MediaPlayer held by the adapter. player reaches the adapter's private players
 * list by reflection, since the tests must see whether a tap really plays. The last test runs
 * offline over twenty stored rows and scrolls so row views are recycled, checking that each toggle
 * stays bound to its own row's player.
 */
package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drarevo.defineezan.activities.EzanVideolari;
import com.drarevo.defineezan.activities.SesliDualar;
import com.drarevo.defineezan.adapters.SesliDualarAdapter;
import com.drarevo.defineezan.objects.SesliDualarObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SesliDualarTest {

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	private static String name(ListView lv, int i) {
		return ((SesliDualarObject) lv.getAdapter().getItem(i)).getName();
	}

	/** The adapter's player for a row: the only way to see that a tap plays. */
	@SuppressWarnings("unchecked")
	private static MediaPlayer player(ListView lv, int i) throws Exception {
		// Reads the adapter's private field named players, a list indexed by row position;
		// renaming or retyping it breaks these tests.
		Field f = lv.getAdapter().getClass().getDeclaredField("players");
		f.setAccessible(true);
		return ((List<MediaPlayer>) f.get(lv.getAdapter())).get(i);
	}

	private static void tap(View v) {
		// The view is pressed during the click, as with a real tap.
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
	}

	@Test
	public void prayerDownloadsAfterConfirmationThenPlaysAndPauses() throws Exception {
		ListView lv = Screens.openFilledList(SesliDualar.class, R.id.dualar_lv);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Fatiha Suresi", name(lv, 0));
		View row = lv.getChildAt(0);
		ToggleButton play = (ToggleButton) row.findViewById(R.id.play_btn);
		// Before the download the play toggle is gone; the test waits below until it appears.
		assertEquals(View.GONE, play.getVisibility());

		row.findViewById(R.id.download_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File mp3 = new File(Environment.getExternalStorageDirectory(), "defineezan/data/seslidua/Fatiha Suresi.mp3");
		Host.idleUntil(() -> play.getVisibility() == View.VISIBLE);
		// The written mp3 must have the same byte count as stubs/files/dua.wav, and the download
		// button must then be hidden.
		assertEquals(new File("stubs/files/dua.wav").length(), mp3.length());
		assertEquals(View.GONE, row.findViewById(R.id.download_btn).getVisibility());

		tap(play);
		assertTrue(player(lv, 0).isPlaying());
		tap(play);
		assertFalse(player(lv, 0).isPlaying());

		Screens.offline();
		// Offline, a new screen still lists all three prayers, read from what was stored while
		// online.
		ListView stored = Screens.openFilledList(SesliDualar.class, R.id.dualar_lv);
		assertEquals(3, stored.getAdapter().getCount());
		assertEquals("Yasin Suresi", name(stored, 2));
	}

	@Test
	public void adhanRecordingsOnlineAndStored() throws Exception {
		ListView lv = Screens.openFilledList(EzanVideolari.class, R.id.ezan_video_lv);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Sabah Ezanı", name(lv, 0));
		Screens.offline();
		ListView stored = Screens.openFilledList(EzanVideolari.class, R.id.ezan_video_lv);
		assertEquals(3, stored.getAdapter().getCount());
		assertEquals("Akşam Ezanı", name(stored, 2));
	}

	@Test
	public void adhanRecordingsFromTheTableWhenTheRequestFails() throws Exception {
		Screens.insert("ezanvideo", "name", "Yatsı Ezanı", "path", "");
		String url = Utils.ezan_videolari_url;
		// The bad path makes the request fail. finally restores the static URL, which would
		// otherwise stay changed for every later test.
		Utils.ezan_videolari_url = url + "_yok";
		try {
			ListView stored = Screens.openFilledList(EzanVideolari.class, R.id.ezan_video_lv);
			// Exactly one row is expected, so the ezanvideo table must hold only the row inserted
			// here.
			assertEquals(1, stored.getAdapter().getCount());
			assertEquals("Yatsı Ezanı", name(stored, 0));
		} finally {
			Utils.ezan_videolari_url = url;
		}
	}

	@Test
	public void aDownloadTheServerRefusesLeavesTheDownloadButton() throws Exception {
		ListView lv = Screens.openFilledList(SesliDualar.class, R.id.dualar_lv);
		ArrayList<SesliDualarObject> missing = new ArrayList<SesliDualarObject>();
		missing.add(new SesliDualarObject("9", "Kayıp Dua", "http://prayer-api.example/files/kayip.wav"));
		// The adapter is replaced with one whose single item cannot be downloaded, and the row is
		// drawn before it is read.
		lv.setAdapter(new SesliDualarAdapter(lv.getContext(), missing));
		Host.later(0);
		View row = lv.getChildAt(0);
		row.findViewById(R.id.download_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog opened by the download is the latest dialog. After it closes, the
		// row must still offer download and no play toggle.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.play_btn).getVisibility());
	}

	private static ToggleButton toggle(ListView lv, int position) {
		// Children are indexed from the first visible row, so position 8 with row 5 first is child
		// 3.
		return (ToggleButton) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.play_btn);
	}

	private static DataSource source(ListView lv, int position) {
		File mp3 = new File(Environment.getExternalStorageDirectory(), "defineezan/data/seslidua/" + name(lv, position) + ".mp3");
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(mp3));
	}

	/** Scrolls the list by whole rows, one at a time, as a finger does (down for a positive count). */
	private static void scroll(ListView lv, int rows) {
		// step is one row's height plus divider, measured between the tops of the first two
		// children; the list needs at least two.
		int step = lv.getChildAt(1).getTop() - lv.getChildAt(0).getTop();
		for (int i = 0; i < Math.abs(rows); i++) {
			lv.scrollListBy(rows > 0 ? step : -step);
			// The list redraws after each step, so rows are recycled one at a time as in a real
			// scroll.
			Host.later(0);
		}
	}

	/** Taps the row's play toggle: its own player plays, and its toggle shows it. */
	private static void play(ListView lv, int position) throws Exception {
		tap(toggle(lv, position));
		assertTrue(toggle(lv, position).isChecked());
		assertTrue(player(lv, position).isPlaying());
		assertEquals(source(lv, position), shadowOf(player(lv, position)).getDataSource());
	}

	/**
	 * Twenty stored prayers, all on the device but the third; as on a device, a player opens only a
	 * file that is there. Rows are drawn again (a scroll down and back) and their views recycled for
	 * other rows: each tap plays its own row alone, and a row drawn again lets its old player go.
	 */
	@Test
	public void aLongListPlaysTheTappedRowAfterScrolling() throws Exception {
		// With no provider, only the sources given MediaInfo below can be prepared, so Dua 2,
		// which has no file, cannot play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		File dir = new File(Environment.getExternalStorageDirectory(), "defineezan/data/seslidua");
		dir.mkdirs();
		for (int i = 0; i < 20; i++) {
			Screens.insert("ezanseslidualar", "name", "Dua " + i, "path", "");
			if (i != 2) {
				File mp3 = new File(dir, "Dua " + i + ".mp3");
				mp3.createNewFile();
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
						Uri.fromFile(mp3)), new ShadowMediaPlayer.MediaInfo(1000, 0));
			}
		}
		Screens.offline();
		ListView lv = Screens.openFilledList(SesliDualar.class, R.id.dualar_lv);
		MediaPlayer first = player(lv, 0);
		scroll(lv, 5);
		scroll(lv, -5);
		// Scrolling row 0 away and back draws it again, and the player it had must be released, in
		// END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		play(lv, 1);

		// row 1's toggle, scrolled off the top, comes back on a row below
		ToggleButton t = toggle(lv, 1);
		scroll(lv, 7);
		// The scan stops at the row now holding t. Its new row must show unchecked, and playing it
		// must stop row 1's player.
		int row = lv.getFirstVisiblePosition();
		while (toggle(lv, row) != t) {
			row++;
		}
		assertFalse(t.isChecked());
		play(lv, row);
		assertFalse(player(lv, 1).isPlaying());
		// Playing the last visible row moves the check away, so t stays unchecked.
		play(lv, lv.getLastVisiblePosition());
		assertFalse(t.isChecked());
	}
}
