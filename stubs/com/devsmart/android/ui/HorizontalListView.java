/*
 * Stand-in for devsmart's HorizontalListView (com.devsmart.android.ui), which no registry serves:
 * an AdapterView that lays its adapter's views out side by side and scrolls sideways with a drag.
 * Only the views on screen are made; a tap on one goes to the OnItemClickListener.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter position of the first child, and that child's left edge (0 or less). */
	private int first;
	private int firstLeft;
	/** Views gone off screen, handed back to the adapter as convertView. */
	private final LinkedList<View> scrap = new LinkedList<View>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	private final GestureDetector gestures;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				firstLeft -= (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, first + i, adapter.getItemId(first + i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		first = 0;
		firstLeft = 0;
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that position is the first view. */
	@Override
	public void setSelection(int position) {
		first = position;
		firstLeft = 0;
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		scrap.clear();
		requestLayout();
	}

	/** The events go to the children as usual and to the gesture detector as well. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestures.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	/** Without a fixed height the view is as tall as its first item. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, null, this);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int height = child.getMeasuredHeight();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int width = right - left;
		if (getChildCount() == 0) {
			first = Math.max(0, Math.min(first, count - 1));
		}
		// Drop the views scrolled out on the left, then fill in on the left.
		while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
			firstLeft += getChildAt(0).getMeasuredWidth();
			drop(0);
			first++;
		}
		fillLeft();
		// Fill in on the right; if the last view ends short of the right edge, move all back to it.
		int end = firstLeft + childrenWidth();
		while (end < width && first + getChildCount() < count) {
			end += add(first + getChildCount(), -1).getMeasuredWidth();
		}
		if (end < width && first + getChildCount() == count) {
			firstLeft += width - end;
			fillLeft();
		}
		// Drop the views scrolled out on the right.
		end = firstLeft + childrenWidth();
		while (getChildCount() > 0 && end - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
			end -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			drop(getChildCount() - 1);
		}
		int x = firstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** Adds views on the left while there is room, and stops the first view at the left edge. */
	private void fillLeft() {
		while (firstLeft > 0 && first > 0) {
			first--;
			firstLeft -= add(first, 0).getMeasuredWidth();
		}
		if (first == 0 && firstLeft > 0) {
			firstLeft = 0;
		}
	}

	private int childrenWidth() {
		int sum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			sum += getChildAt(i).getMeasuredWidth();
		}
		return sum;
	}

	private View add(int position, int index) {
		View child = adapter.getView(position, scrap.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, params, true);
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child;
	}

	private void drop(int index) {
		scrap.add(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}
}
