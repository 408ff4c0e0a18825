/*
 * Robolectric tests of the Kutuphane library grid and PDFViewerActivity. They cover the online
 * listing and image download from the local server, a PDF download preceded by a size prompt,
 * reading and deleting a downloaded book, the offline listing from the kitaplar table, restoring
 * the saved page, paging after a home-and-return, keeping the scroll position across recreate, and
 * a download that breaks off. Books and images are checked under defineezan/data/pdf on external
 * storage. A one-off raw socket server plays the broken download, and ShadowActivityStarts
 * collects the activities the application starts.
 */
package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.SeekBar;

import com.drarevo.defineezan.activities.Kutuphane;
import com.drarevo.defineezan.adapters.KutuphaneAdapter;
import com.drarevo.defineezan.objects.KutuphaneObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KutuphaneTest {

	/**
	 * The folder where the downloaded image files and PDFs are expected.
	 */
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
		// The images download in the background; the test waits for the second book's image, then
		// checks that the first one is not empty.
		Host.idleUntil(() -> new File(dir, "Dualar.jpg").exists());
		assertTrue(new File(dir, "İlmihal.jpg").length() > 0);

		// a book not on the device: the size is asked about, the PDF downloaded and opened
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Expected size text, using Locale.US so the decimal mark is a point; for example, 10240
		// bytes gives "10.0 KB".
		long size = new File("stubs/files/kitap1.pdf").length();
		assertTrue(shadowOf(ask).getMessage().toString().contains(String.format(java.util.Locale.US, "%.1f KB", size / 1024.0)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File pdf = new File(dir, "İlmihal.pdf");
		final ShadowActivityStarts starts = new ShadowActivityStarts();
		// Waits until the viewer is started after the download; the matching length then shows
		// that the whole file was written.
		Host.idleUntil(() -> starts.next() != null);
		assertEquals(size, pdf.length());
		assertEquals(pdf.getPath(), starts.last.getStringExtra("filename"));
		assertEquals(PDFViewerActivity.class.getName(), starts.last.getComponent().getClassName());

		// a downloaded book: Read opens it, Delete removes it
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		// With the book on the device, the positive button reads it and the negative button
		// deletes it; later(0) runs the work each click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.later(0);
		assertEquals(pdf.getPath(), starts.next().getStringExtra("filename"));
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.later(0);
		assertFalse(pdf.exists());

		// offline: the books stored in kitaplar by the online visit
		Screens.offline();
		// Offline, the two books come only from what the online visit above wrote to kitaplar.
		GridView offline = Screens.openFilledList(Kutuphane.class, R.id.kutuphane_gv);
		assertEquals(2, offline.getAdapter().getCount());
		assertEquals("Dualar", name(offline, 1));
	}

	@Test
	public void pdfOpensAtTheSavedPageAndTheSeekBarSpansTheBook() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kitap.pdf");
		// A private copy in the cache dir, so the viewer never touches the server's file.
		Files.copy(new File("stubs/files/kitap1.pdf").toPath(), book.toPath());
		Intent open = new Intent().putExtra("filename", book.getPath());

		ActivityController<PDFViewerActivity> first = Robolectric.buildActivity(PDFViewerActivity.class, open).setup();
		// later(10) lets the viewer's delayed page setup run before the page label is read.
		Host.later(10);
		SeekBar bar = (SeekBar) first.get().findViewById(R.id.page_seek);
		assertEquals("1/5", Screens.text(first.get(), R.id.pdf_page_txt));
		assertEquals(5, bar.getMax());
		// SeekBar progress is the page number itself: 3 shows "3/5". The same intent reopened
		// after destroy must start at that page.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		assertEquals("3/5", Screens.text(first.get(), R.id.pdf_page_txt));
		first.pause().stop().destroy();

		PDFViewerActivity again = Robolectric.buildActivity(PDFViewerActivity.class, open).setup().get();
		Host.later(10);
		assertEquals("3/5", Screens.text(again, R.id.pdf_page_txt));
		assertEquals(3, ((SeekBar) again.findViewById(R.id.page_seek)).getProgress());
	}

	@Test
	public void theBookStaysOpenAfterTheHomeButton() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kitap.pdf");
		Files.copy(new File("stubs/files/kitap1.pdf").toPath(), book.toPath());
		ActivityController<PDFViewerActivity> c = Robolectric.buildActivity(PDFViewerActivity.class,
				new Intent().putExtra("filename", book.getPath())).setup();
		Host.later(10);
		// Pause, stop, restart, start and resume is the home button and return; paging must still
		// update the label afterwards.
		c.pause().stop().restart().start().resume();
		Host.later(10);
		SeekBar bar = (SeekBar) c.get().findViewById(R.id.page_seek);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
		assertEquals("4/5", Screens.text(c.get(), R.id.pdf_page_txt));
	}

	/** A grid of thirty stored books, scrolled down, is drawn again from there (as on rotation). */
	@Test
	public void aScrolledGridOfStoredBooksComesBackAfterRotation() throws Exception {
		Screens.offline();
		// This first build runs the screen once offline before any rows exist; only the second
		// build is the one under test.
		Robolectric.buildActivity(Kutuphane.class).setup();
		for (int i = 0; i < 30; i++) {
			Screens.insert("kitaplar", "name", "Kitap " + i, "path", "");
		}
		ActivityController<Kutuphane> c = Robolectric.buildActivity(Kutuphane.class).setup();
		((GridView) c.get().findViewById(R.id.kutuphane_gv)).setSelection(25);
		Host.later(0);
		c.recreate();
		Host.later(0);
		GridView grid = (GridView) c.get().findViewById(R.id.kutuphane_gv);
		int at = grid.getFirstVisiblePosition();
		assertTrue(at > 0);
		assertEquals("Kitap " + at, Screens.text(grid.getChildAt(0), R.id.kutuphane_isim));
	}

	/** Answers the download's two requests with a whole book's length, sends a part and breaks off. */
	private static int breaksOff() throws Exception {
		// Port 0 picks a free ephemeral port on loopback, with a backlog of 5. The thread serves
		// two connections, then try-with-resources closes the listener.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket listening = server) {
				for (int i = 0; i < 2; i++) {
					Socket s = listening.accept();
					s.getInputStream().read(new byte[4096]);
					// The response promises 100000 bytes but sends only a PDF header, so the
					// client sees a short body.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n%PDF-1.4\n".getBytes());
					s.getOutputStream().flush();
					Thread.sleep(100);
					// A linger of 0 makes close send a reset instead of a normal end of stream,
					// breaking the transfer mid-read. Errors in the thread are ignored.
					s.setSoLinger(true, 0);
					s.close();
				}
			} catch (Exception e) {
			}
		}).start();
		return server.getLocalPort();
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoBook() throws Exception {
		final GridView grid = Screens.openFilledList(Kutuphane.class, R.id.kutuphane_gv);
		ArrayList<KutuphaneObject> books = new ArrayList<KutuphaneObject>();
		// The size text matches the promised length: 100000 / 1024 = 97.66, shown as 97.7 KB.
		books.add(new KutuphaneObject("9", "Yarım Kitap", "", "http://127.0.0.1:" + breaksOff() + "/yarim.pdf", "", "97.7 KB"));
		// Replaces the adapter, so the grid's only child is this book.
		grid.setAdapter(new KutuphaneAdapter(grid.getContext(), books));
		Host.later(0);
		grid.getChildAt(0).findViewById(R.id.kutuphane_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the download is confirmed, the latest dialog is its progress dialog; the test
		// waits for it to close, then expects no partial PDF and no viewer started.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertFalse(new File(dir, "Yarım Kitap.pdf").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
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
