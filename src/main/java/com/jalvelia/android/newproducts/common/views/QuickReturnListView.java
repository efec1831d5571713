package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that knows how far it has scrolled in pixels, so a bar can slide away and back with it.
 * computeScrollY measures every row once the adapter is set; computeNewScrollY measures only the
 * rows added since (a next page). getComputedScrollY is then the offset of the top of the list.
 */
public class QuickReturnListView extends ListView {

	private int[] itemOffsetY = new int[0];
	private int measuredCount;
	private boolean scrollIsComputed = false;

	public QuickReturnListView(Context context) {
		super(context);
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void computeScrollY() {
		measuredCount = 0;
		measureRows();
	}

	public void computeNewScrollY() {
		measureRows();
	}

	/** Measures the rows from measuredCount on, each row's offset being the sum of the heights above it. */
	private void measureRows() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int[] offsets = new int[count + 1];
		int kept = Math.min(measuredCount, count);
		System.arraycopy(itemOffsetY, 0, offsets, 0, Math.min(itemOffsetY.length, kept + 1));
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = kept; i < count; i++) {
			View row = adapter.getView(i, null, this);
			row.measure(widthSpec, heightSpec);
			offsets[i + 1] = offsets[i] + row.getMeasuredHeight();
		}
		itemOffsetY = offsets;
		measuredCount = count;
		scrollIsComputed = true;
	}

	public int getComputedScrollY() {
		int position = Math.min(getFirstVisiblePosition(), measuredCount);
		View first = getChildAt(0);
		return itemOffsetY[position] - (first == null ? 0 : first.getTop());
	}

	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}
}
