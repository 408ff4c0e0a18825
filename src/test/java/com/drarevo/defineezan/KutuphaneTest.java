package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.SeekBar;

import com.drarevo.defineezan.activities.Kutuphane;
import com.drarevo.defineezan.objects.KutuphaneObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KutuphaneTest {

	private final File dir = new File(Environment.getExternalStorageDirectory(), "defineezan/data/pdf");

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	private static String name(GridView grid, int i) {
		return ((KutuphaneObject) grid.getAdapter().getItem(i)).getName();
	}

	@Test
	public void onlineBooksDownloadAndOpenThenOfflineFromTheTable() throws Exception {
		final GridView grid = Screens.openFilledList(Kutuphane.class, R.id.kutuphane_gv);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("İlmihal", name(grid, 0));
		Host.idleUntil(() -> new File(dir, "Dualar.jpg").exists());
		assertTrue(new File(dir, "İlmihal.jpg").length() > 0);

		// a book not on the device: the size is asked about, the PDF downloaded and opened
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		long size = new File("stubs/files/kitap1.pdf").length();
		assertTrue(shadowOf(ask).getMessage().toString().contains(String.format(java.util.Locale.US, "%.1f KB", size / 1024.0)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File pdf = new File(dir, "İlmihal.pdf");
		final ShadowActivityStarts starts = new ShadowActivityStarts();
		Host.idleUntil(() -> starts.next() != null);
		assertEquals(size, pdf.length());
		assertEquals(pdf.getPath(), starts.last.getStringExtra("filename"));
		assertEquals(PDFViewerActivity.class.getName(), starts.last.getComponent().getClassName());

		// a downloaded book: Read opens it, Delete removes it
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.later(0);
		assertEquals(pdf.getPath(), starts.next().getStringExtra("filename"));
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.later(0);
		assertFalse(pdf.exists());

		// offline: the books stored in kitaplar by the online visit
		Screens.offline();
		GridView offline = Screens.openFilledList(Kutuphane.class, R.id.kutuphane_gv);
		assertEquals(2, offline.getAdapter().getCount());
		assertEquals("Dualar", name(offline, 1));
	}

	@Test
	public void pdfOpensAtTheSavedPageAndTheSeekBarSpansTheBook() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kitap.pdf");
		Files.copy(new File("stubs/files/kitap1.pdf").toPath(), book.toPath());
		Intent open = new Intent().putExtra("filename", book.getPath());

		ActivityController<PDFViewerActivity> first = Robolectric.buildActivity(PDFViewerActivity.class, open).setup();
		Host.later(10);
		SeekBar bar = (SeekBar) first.get().findViewById(R.id.page_seek);
		assertEquals("1/5", Screens.text(first.get(), R.id.pdf_page_txt));
		assertEquals(5, bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		assertEquals("3/5", Screens.text(first.get(), R.id.pdf_page_txt));
		first.pause().stop().destroy();

		PDFViewerActivity again = Robolectric.buildActivity(PDFViewerActivity.class, open).setup().get();
		Host.later(10);
		assertEquals("3/5", Screens.text(again, R.id.pdf_page_txt));
		assertEquals(3, ((SeekBar) again.findViewById(R.id.page_seek)).getProgress());
	}

	/** The activities the application has been asked to start, one at a time. */
	private static class ShadowActivityStarts {
		Intent last;

		Intent next() {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				last = i;
			}
			return i;
		}
	}
}
