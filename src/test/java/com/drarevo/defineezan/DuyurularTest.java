/*
 * Robolectric tests that talk to a local server prepared by Host before each test. One test covers
 * the announcement list, the seen-state preferences, and opening the detail screen. The other
 * joins a joint prayer and checks the server count, the toast, and the greyed button. Asynchronous
 * results are waited for with Host.idleUntil.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ListView;

import com.drarevo.defineezan.activities.DuyuruDetay;
import com.drarevo.defineezan.activities.Duyurular;
import com.drarevo.defineezan.activities.OrtakDua;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DuyurularTest {

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	@Test
	public void announcementsNewestFirstOpenAndMarkedSeen() throws Exception {
		// DuyuruCount starts at "2". After the list loads, it is "" and DuyuruID holds "3", as
		// asserted below.
		Screens.prefs("DuyuruCount").edit().putString("state", "2").commit();
		Duyurular d = Robolectric.buildActivity(Duyurular.class).setup().get();
		final ListView lv = (ListView) d.findViewById(R.id.sehir_sec_lv);
		// Waits until the adapter is set and at least one row is laid out, because reading
		// getChildAt earlier would find nothing.
		Host.idleUntil(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Ortak Dua", text(lv.getChildAt(0), R.id.zikir_adi));
		assertEquals("3", d.getSharedPreferences("DuyuruID", 0).getString("state", null));
		assertEquals("", d.getSharedPreferences("DuyuruCount", 0).getString("state", null));

		// Position 2 is the last row, the oldest announcement, whose detail is checked below.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		// Robolectric records the started intent without launching anything, so the test builds
		// DuyuruDetay itself from that intent.
		Intent open = shadowOf(d).getNextStartedActivity();
		DuyuruDetay detail = Robolectric.buildActivity(DuyuruDetay.class, open).setup().get();
		assertEquals("Hoş geldiniz", text(detail, R.id.ortak_dua_navbar));
		assertEquals("Namaz vakitleri her ay sunucudan yenilenir.", text(detail, R.id.ortak_dua_tv));
	}

	/** Each call counts one more participant, so reading the count adds one too. */
	private static int ortakCount() throws Exception {
		InputStream in = new URL("http://api.example/restapi/service/set_ortak_count").openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The greedy pattern keeps only the digits after the last "count" key. A body of {"count":
		// 7} becomes "7", which parses to 7.
		return Integer.parseInt(body.replaceAll(".*\"count\": *(\\d+).*", "$1"));
	}

	@Test
	public void jointPrayerJoinIsCountedThankedAndGreyed() throws Exception {
		OrtakDua o = Robolectric.buildActivity(OrtakDua.class,
				new Intent().putExtra("dua", "Rabbimiz, bize dünyada iyilik ver.")).setup().get();
		assertEquals("Rabbimiz, bize dünyada iyilik ver.", text(o, R.id.ortak_dua_tv));
		// The endpoint counts every request, so the expected before + 2 covers the join plus the
		// later reading call itself.
		int before = ortakCount();
		Button join = (Button) o.findViewById(R.id.ortakdua_katil);
		join.performClick();
		// Idles for one second of wall-clock time so the join request, the toast and the button
		// change can happen.
		final long until = System.currentTimeMillis() + 1000;
		Host.idleUntil(() -> System.currentTimeMillis() > until);
		assertEquals(before + 2, ortakCount());
		assertEquals("Ortak Dua'ya katılımınız başarıyla gerçekleştirildi.", Screens.toast());
		assertFalse(join.isClickable());
		Drawable grey = o.getResources().getDrawable(R.drawable.shape_round_color_gri, null);
		// Drawable instances differ even when they come from the same resource, so the test
		// compares the resource ids the shadows record.
		assertEquals(shadowOf(grey).getCreatedFromResId(), shadowOf(join.getBackground()).getCreatedFromResId());
	}
}
