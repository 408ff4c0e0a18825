/*
 * Stand-in for android-pdfview's OnPageChangeListener (com.joanzapata.pdfview.listener), which
 * no registry serves: told the page shown, counted from 1, and the number of pages.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
