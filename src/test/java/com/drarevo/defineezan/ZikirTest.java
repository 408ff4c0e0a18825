/*
 * Exercises the zikir list and the counter screen. The list test adds an entry through a dialog
 * and checks that a built-in entry refuses deletion while an added one is removed after
 * confirmation. It then taps an entry and follows the counter it opens. The name, threshold and
 * count pass between the screens through the ZikirmatikName, ZikirmatikEsik and ZikirmatikCounter
 * preference files, each under the key "state". The counter tests fill those files directly, press
 * up to the threshold, reset, and check that a destroyed counter stops updating. Host.later calls
 * run between actions and view reads.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevo.defineezan.activities.Zikirler;
import com.drarevo.defineezan.activities.Zikirmatik;
import com.drarevo.defineezan.objects.ZikirObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZikirTest {

	/**
	 * Converts the adapter position to a visible child by subtracting the first visible position,
	 * for example position 15 with first visible 10 uses child 5. It then calls the long-click
	 * listener directly.
	 */
	private static void longPress(ListView lv, int position) {
		Host.later(0);
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
	}

	@Test
	public void listAddDeleteAndOpenTheCounter() throws Exception {
		Zikirler z = Robolectric.buildActivity(Zikirler.class).setup().get();
		ListView lv = (ListView) z.findViewById(R.id.zikir_lv);
		// The list starts with 15 built-in entries, and position 0 is Sübhanallah with a threshold
		// of 33.
		assertEquals(15, lv.getAdapter().getCount());
		Host.later(0);
		assertEquals("Sübhanallah", text(lv.getChildAt(0), R.id.zikir_adi));
		assertEquals("33", text(lv.getChildAt(0), R.id.esik_degeri));

		z.findViewById(R.id.add_zikir).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		EditText esik = (EditText) add.findViewById(R.id.uyari_esigi_edt);
		// Masking with TYPE_MASK_CLASS compares only the input class and ignores flag bits such as
		// signed or decimal.
		assertEquals(InputType.TYPE_CLASS_NUMBER, esik.getInputType() & InputType.TYPE_MASK_CLASS);
		((EditText) add.findViewById(R.id.zikir_adi_edt)).setText("Ya Hakk");
		esik.setText("7");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.later(0);
		// The added entry makes 16, and it sits last at position 15 with its name and threshold as
		// strings.
		assertEquals(16, lv.getAdapter().getCount());
		assertEquals("Ya Hakk", ((ZikirObject) lv.getAdapter().getItem(15)).getZikir_adi());
		assertEquals("7", ((ZikirObject) lv.getAdapter().getItem(15)).getEsik_degeri());

		// a built-in one is refused, an added one deleted after confirmation
		ShadowAlertDialog.reset();
		longPress(lv, 0);
		assertEquals("Bu Zikir silinemez.", ShadowToast.getTextOfLatestToast());
		// The refusal shows a toast and opens no confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Scrolls so row 15 has a child view for longPress to find.
		lv.setSelection(15);
		longPress(lv, 15);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.later(0);
		assertEquals(15, lv.getAdapter().getCount());

		// tapping one opens the counter with its name, its threshold and the count at 0
		prefs("ZikirmatikCounter").edit().putInt("state", 9).commit();
		lv.setSelection(0);
		Host.later(0);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		// Entry 2's threshold, 34, is written to ZikirmatikEsik before the list finishes, and the
		// counter reads it from there.
		assertEquals(34, prefs("ZikirmatikEsik").getInt("state", 0));
		assertTrue(z.isFinishing());
		Intent open = shadowOf(z).getNextStartedActivity();
		assertEquals("return", open.getStringExtra("back_state"));
		Zikirmatik m = Robolectric.buildActivity(Zikirmatik.class, open).setup().get();
		Host.later(20);
		assertEquals("Allahu Ekber", text(m.getWindow().getDecorView(), R.id.zikir_adi));
		assertEquals("0", text(m.getWindow().getDecorView(), R.id.zikir_count));
	}

	@Test
	public void counterCountsWarnsAtTheThresholdAndResets() throws Exception {
		prefs("ZikirmatikName").edit().putString("state", "Ya Vedud").commit();
		prefs("ZikirmatikEsik").edit().putInt("state", 3).commit();
		Activity m = Robolectric.buildActivity(Zikirmatik.class).setup().get();
		View screen = m.getWindow().getDecorView();
		View cek = m.findViewById(R.id.zikir_cek_btn);
		Vibrator vibrator = (Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE);
		cek.performClick();
		cek.performClick();
		assertNull(ShadowToast.getLatestToast());
		// Below the threshold there is no toast and the vibrator has run for 0 ms.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		cek.performClick();
		assertEquals("Uyarı eşiğine ulaştınız.", ShadowToast.getTextOfLatestToast());
		// The third press reaches the threshold of 3 and brings both the toast and a 500 ms
		// vibration.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		Host.later(20);
		assertEquals("Ya Vedud", text(screen, R.id.zikir_adi));
		assertEquals("3", text(screen, R.id.zikir_count));
		m.findViewById(R.id.zikir_sifirla_btn).performClick();
		Host.later(20);
		assertEquals("0", text(screen, R.id.zikir_count));
	}

	@Test
	public void anEntryAddedWithoutAThresholdOpensTheCounterWithNone() throws Exception {
		// A leftover 33 means the 0 checked below can only come from the entry added with no
		// threshold.
		prefs("ZikirmatikEsik").edit().putInt("state", 33).commit();
		Zikirler z = Robolectric.buildActivity(Zikirler.class).setup().get();
		z.findViewById(R.id.add_zikir).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.zikir_adi_edt)).setText("Ya Settar");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView lv = (ListView) z.findViewById(R.id.zikir_lv);
		lv.setSelection(15);
		Host.later(0);
		// Maps position 15 to its visible child, in the same way as longPress.
		lv.performItemClick(lv.getChildAt(15 - lv.getFirstVisiblePosition()), 15, 15);
		assertEquals("Ya Settar", prefs("ZikirmatikName").getString("state", null));
		assertEquals(0, prefs("ZikirmatikEsik").getInt("state", -1));
		assertTrue(z.isFinishing());
	}

	@Test
	public void aClosedCounterNoLongerRefreshes() throws Exception {
		ActivityController<Zikirmatik> c = Robolectric.buildActivity(Zikirmatik.class).setup();
		Host.later(20);
		c.pause().stop().destroy();
		prefs("ZikirmatikCounter").edit().putInt("state", 5).commit();
		Host.later(20);
		// After destroy, the count of 5 written to prefs does not reach the screen, which keeps
		// showing 0.
		assertEquals("0", text(c.get().getWindow().getDecorView(), R.id.zikir_count));
	}
}
