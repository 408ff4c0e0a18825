package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drarevo.defineezan.activities.EzanVideolari;
import com.drarevo.defineezan.activities.SesliDualar;
import com.drarevo.defineezan.objects.SesliDualarObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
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
		Field f = lv.getAdapter().getClass().getDeclaredField("arr");
		f.setAccessible(true);
		return ((List<MediaPlayer>) f.get(lv.getAdapter())).get(i);
	}

	private static void tap(View v) {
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
		assertEquals(View.GONE, play.getVisibility());

		row.findViewById(R.id.download_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File mp3 = new File(Environment.getExternalStorageDirectory(), "defineezan/data/seslidua/Fatiha Suresi.mp3");
		Host.idleUntil(() -> play.getVisibility() == View.VISIBLE);
		assertEquals(new File("stubs/files/dua.wav").length(), mp3.length());
		assertEquals(View.GONE, row.findViewById(R.id.download_btn).getVisibility());

		tap(play);
		assertTrue(player(lv, 0).isPlaying());
		tap(play);
		assertFalse(player(lv, 0).isPlaying());

		Screens.offline();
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
}
