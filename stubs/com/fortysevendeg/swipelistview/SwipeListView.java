/*
 * Stand-in for the 47deg SwipeListView library's SwipeListView (com.fortysevendeg.swipelistview),
 * which no registry serves: a ListView whose rows each hold a back view under a front view. A
 * row's layout names them android:id="@+id/front" and android:id="@+id/back" (looked up by name,
 * so they must be in the app's package); the front is drawn over the back, e.g. as the later
 * child of a FrameLayout. A sideways drag on a row (or open/close) slides its front view aside by
 * the list's width to show the back view, or back again; the listener hears each step. The
 * adapter calls recycle(row, position) on each row it hands out.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private final int frontId;
	private final int backId;
	private final int touchSlop;

	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	/** Positions whose front view is aside, and to which side (true: right). */
	private final SparseBooleanArray opened = new SparseBooleanArray();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			listener.onListChanged();
		}
	};

	private float downX, downY, startX;
	private int swipePosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The library takes these ids from the swipeFrontView and swipeBackView attributes; this
		// stub ignores attrs and always looks up the names front and back.
		frontId = getResources().getIdentifier("front", "id", context.getPackageName());
		backId = getResources().getIdentifier("back", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
	}

	/**
	 * Readies a row the adapter hands out for position: its front view is put where that
	 * position's state says, and taps on the front and back views are reported.
	 */
	public void recycle(View row, final int position) {
		View front = row.findViewById(frontId);
		View back = row.findViewById(backId);
		if (front != null) {
			front.setTranslationX(offset(position));
			front.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickFrontView(position);
				}
			});
		}
		if (back != null) {
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickBackView(position);
				}
			});
		}
	}

	/** Slides the row's front view aside, to the right or the left. */
	public void open(int position, boolean toRight) {
		// The library animates the slide; here the front jumps to its place at once, and
		// onStartOpen, onMove and onOpened all fire within this call.
		listener.onStartOpen(position, 0, toRight);
		opened.put(position, toRight);
		moveTo(position, offset(position));
		listener.onOpened(position, toRight);
	}

	/** Slides the row's front view back in place. */
	public void close(int position) {
		boolean fromRight = opened.get(position);
		listener.onStartClose(position, fromRight);
		opened.delete(position);
		moveTo(position, 0);
		listener.onClosed(position, fromRight);
	}

	public boolean isOpened(int position) {
		return opened.indexOfKey(position) >= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a sideways drag over a row; returns true while the drag is a swipe. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipePosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping) {
				if (front(swipePosition) == null || Math.abs(dx) <= touchSlop
						|| Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
					return false;
				}
				swiping = true;
				startX = offset(swipePosition);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// The list's own handling of this touch (press, scroll) ends here.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (isOpened(swipePosition)) {
					listener.onStartClose(swipePosition, opened.get(swipePosition));
				} else {
					listener.onStartOpen(swipePosition, 0, dx > 0);
				}
			}
			float x = Math.max(-getWidth(), Math.min(getWidth(), startX + dx));
			moveTo(swipePosition, x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			View front = front(swipePosition);
			float end = front == null ? 0 : front.getTranslationX();
			// Past half the width the front goes aside, otherwise back in place.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(end) > getWidth() / 2) {
				opened.put(swipePosition, end > 0);
				moveTo(swipePosition, offset(swipePosition));
				listener.onOpened(swipePosition, end > 0);
			} else {
				boolean fromRight = isOpened(swipePosition) ? opened.get(swipePosition) : end > 0;
				opened.delete(swipePosition);
				moveTo(swipePosition, 0);
				listener.onClosed(swipePosition, fromRight);
			}
			return true;
		}
		return swiping;
	}

	/** Where position's front view belongs: aside by the list's width when open, else 0. */
	private float offset(int position) {
		if (!isOpened(position)) {
			return 0;
		}
		// In the library the swipeOffsetLeft and swipeOffsetRight attributes can leave part of the
		// front on screen; here an open front always moves the list's full width.
		return opened.get(position) ? getWidth() : -getWidth();
	}

	private void moveTo(int position, float x) {
		View front = front(position);
		if (front != null) {
			front.setTranslationX(x);
		}
		listener.onMove(position, x);
	}

	/** The front view of position's row when that row is on screen. */
	private View front(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}
}
