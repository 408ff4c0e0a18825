/*
 * Walks through the app's launch as a first-time user sees it, then saves a rendered screenshot.
 * MainActivity is launched first. If it finishes at once, the test drives the country picker and
 * then the city picker, choosing from each list and tapping its button, and takes up the
 * MainActivity that follows. After a fixed wait, the decor view is drawn into a bitmap, saved as a
 * PNG, and its texts are printed.
 */
package com.drarevo.defineezan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarevo.defineezan.activities.SehirSec;
import com.drarevo.defineezan.activities.UlkeSec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: MainActivity under Robolectric. On a first run it lands in the country picker; the
 * start picks Türkiye and İstanbul there as a user would and starts MainActivity again. Then it
 * writes target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Host.serverUp();
		Host.devices();
		Activity main = Screens.launch(MainActivity.class, null);
		// A MainActivity that is already finishing has handed off to the country picker instead of
		// showing the times.
		if (main.isFinishing()) {
			UlkeSec ulke = Screens.next(main, UlkeSec.class);
			Screens.pick(Screens.list(ulke, R.id.ulke_sec_lv), "TÜRKİYE", R.id.ulke_btn);
			final SehirSec sehir = Screens.next(ulke, SehirSec.class);
			Screens.pick(Screens.list(sehir, R.id.sehir_sec_lv), "İSTANBUL", R.id.sehir_btn);
			// Waits for the city picker to finish before asking for the next activity, so the
			// MainActivity it starts is the one taken up.
			Host.idleUntil(() -> sehir.isFinishing());
			main = Screens.next(sehir, MainActivity.class);
		}
		Host.later(3000);
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
		// alpha for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The texts come back joined by '|'. Turning each '|' into a newline prints one text per
		// line.
		System.out.println(Screens.texts(root).replace("|", "\n").trim());
	}
}
