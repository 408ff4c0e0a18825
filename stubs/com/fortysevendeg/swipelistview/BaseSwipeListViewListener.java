/*
 * Stand-in for the 47deg SwipeListView library's BaseSwipeListViewListener
 * (com.fortysevendeg.swipelistview), which no registry serves: what a SwipeListView tells about
 * its rows. Every method does nothing; a caller overrides the ones it needs.
 */
package com.fortysevendeg.swipelistview;

/**
 * Unlike the library's class, this one implements no SwipeListViewListener interface and has no
 * onChangeSwipeMode or choice callbacks.
 */
public class BaseSwipeListViewListener {

	/** A row's front view has started to slide aside; action is 0 (reveal the back view). */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** An open row's front view has started to slide back. */
	public void onStartClose(int position, boolean right) {
	}

	/** A row's front view has moved to x (its offset in pixels, negative to the left). */
	public void onMove(int position, float x) {
	}

	/** A row's front view is aside and its back view shows. */
	public void onOpened(int position, boolean toRight) {
	}

	/** A row's front view is back in place. */
	public void onClosed(int position, boolean fromRight) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	/** The adapter's data has changed. */
	public void onListChanged() {
	}

	/** Rows removed, largest position first. SwipeListView here removes none. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
