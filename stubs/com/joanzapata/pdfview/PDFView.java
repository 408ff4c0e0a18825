/*
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), which no registry serves: the
 * View in activity_pdf_viewer. It renders no page: it reads the number of pages from the PDF
 * file (its "/Type /Page" objects) and draws the current page number as text. Pages are counted
 * as PDFViewerActivity expects: defaultPage, jumpTo and onPageChanged from 1, getCurrentPage
 * from 0.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

	/** A page object; "(?![A-Za-z])" leaves out the "/Type /Pages" tree nodes. */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnPageChangeListener onPageChangeListener;
	private int pageCount;
	private int currentPage;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Shows the given page, counted from 1 and kept within the document. */
	public void jumpTo(int page) {
		if (pageCount == 0) {
			return;
		}
		currentPage = Math.max(0, Math.min(page, pageCount) - 1);
		invalidate();
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
		}
	}

	/** The page shown, counted from 0. */
	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Forgets the document and its listener; the view shows nothing until the next load. */
	public void recycle() {
		pageCount = 0;
		currentPage = 0;
		onPageChangeListener = null;
		invalidate();
	}

	/** Drops a load that has not run yet. */
	public void removeTasks() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount > 0) {
			canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	private static int countPages(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		Matcher m = PAGE.matcher(new String(bytes, "ISO-8859-1"));
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	/**
	 * Settings for one load. Each setter keeps one value, so a second onLoad replaces the first.
	 * load() returns at once; the file is read on the main looper's next turn, then the load
	 * listener hears the page count and the page listener the first page shown.
	 */
	public class Configurator {

		private final File file;
		private OnPageChangeListener pageChange;
		private OnLoadCompleteListener loadComplete;
		private int defaultPage = 1;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			pageChange = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			loadComplete = listener;
			return this;
		}

		/** The first page to show, counted from 1. */
		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public void load() {
			// The whole file is read and scanned on the main thread, unlike the library, which
			// decodes the document in a background task.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						pageCount = countPages(file);
					} catch (IOException e) {
						// An unreadable file leaves the view empty and no listener is called.
						Log.e("PDFView", "cannot read " + file, e);
						return;
					}
					onPageChangeListener = pageChange;
					if (loadComplete != null) {
						loadComplete.loadComplete(pageCount);
					}
					jumpTo(defaultPage);
				}
			});
		}
	}
}
