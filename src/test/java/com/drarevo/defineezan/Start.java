package com.drarevo.defineezan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevo.defineezan.activities.SehirSec;
import com.drarevo.defineezan.activities.UlkeSec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: MainActivity under Robolectric. On a first run it lands in the country picker; the
 * start picks Türkiye and İstanbul there as a user would, starts MainActivity again, writes
 * target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Host.serverUp();
		Host.devices();
		Activity main = launch(MainActivity.class, null);
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(UlkeSec.class.getName())) {
			Activity ulke = launch(UlkeSec.class, next);
			pick(ulke, "TÜRKİYE", com.drarevo.defineezan.R.id.ulke_btn);
			Activity sehir = launch(SehirSec.class, shadowOf(ulke).getNextStartedActivity());
			pick(sehir, "İSTANBUL", com.drarevo.defineezan.R.id.sehir_btn);
			Host.idleUntil(() -> shadowOf(sehir).getNextStartedActivity() != null);
			main = launch(MainActivity.class, null);
		}
		Host.later(3000);
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/start.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		print(root);
	}

	/** As a device does: an activity that finishes in onCreate is not started or resumed. */
	private static Activity launch(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	/** Taps the toggle of the list row that shows the given text. */
	private static void pick(Activity activity, String text, int toggle) {
		ListView list = findList(activity.getWindow().getDecorView());
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (contains(list.getChildAt(i), text)) {
				list.getChildAt(i).findViewById(toggle).performClick();
				return;
			}
		}
		throw new IllegalStateException("no row " + text);
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(View v) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
