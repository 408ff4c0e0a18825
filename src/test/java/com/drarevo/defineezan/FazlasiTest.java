/*
 * Drives the more-options screen under Robolectric after Host.serverUp and Host.devices have run.
 * Each of its six rows must start its own screen when it gets a down-then-up touch at its centre.
 * The announcements badge must show the stored unread count and be gone once the announcements
 * screen has emptied that count.
 */
package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarevo.defineezan.activities.Duyurular;
import com.drarevo.defineezan.activities.EzanVakitleri;
import com.drarevo.defineezan.activities.EzanVideolari;
import com.drarevo.defineezan.activities.Fazlasi;
import com.drarevo.defineezan.activities.SesliDualar;
import com.drarevo.defineezan.activities.Zikirler;
import com.drarevo.defineezan.activities.Zikirmatik;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FazlasiTest {

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	private static void touch(View v, int action) {
		// Touches the view at half its laid-out width and height, which keeps the event inside the
		// row's bounds.
		Screens.touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	@Test
	public void sixRowsOpenTheirScreensByTouch() {
		Fazlasi f = Robolectric.buildActivity(Fazlasi.class).setup().get();
		// rows and opens are parallel arrays: index i pairs a row id with the activity it must
		// start, so both must keep the same order and length.
		int[] rows = {R.id.aylik_ezan_btn, R.id.zikirler_btn, R.id.ezan_videosu_btn, R.id.sesli_dualar_btn,
				R.id.zikirmatik_btn, R.id.duyuru_btn};
		Class<?>[] opens = {EzanVakitleri.class, Zikirler.class, EzanVideolari.class, SesliDualar.class,
				Zikirmatik.class, Duyurular.class};
		for (int i = 0; i < rows.length; i++) {
			// The row gets a real down and up pair, not performClick, so its touch handling is
			// what starts the screen.
			touch(f.findViewById(rows[i]), MotionEvent.ACTION_DOWN);
			touch(f.findViewById(rows[i]), MotionEvent.ACTION_UP);
			assertEquals(opens[i].getName(), Screens.nextStartedClassName(f));
		}
	}

	@Test
	public void unreadBadgeShowsUntilTheAnnouncementsAreOpened() throws Exception {
		// The unread count is written as the string "2" before the screen is built, so the screen
		// finds it on its first show.
		Screens.prefs("DuyuruCount").edit().putString("state", "2").commit();
		ActivityController<Fazlasi> more = Robolectric.buildActivity(Fazlasi.class).setup();
		TextView badge = (TextView) more.get().findViewById(R.id.duyuru_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		// Pausing and stopping first lets the later restart().start().resume() take the screen
		// through the same steps as coming back to it.
		more.pause().stop();
		final Duyurular d = Robolectric.buildActivity(Duyurular.class).setup().get();
		// The wait ends only when the stored state is empty; a missing key reads as "x" and keeps
		// it waiting.
		Host.idleUntil(() -> d.getSharedPreferences("DuyuruCount", 0).getString("state", "x").isEmpty());
		more.restart().start().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
