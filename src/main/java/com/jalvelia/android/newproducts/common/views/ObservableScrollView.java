/*
 * Tells at most one listener of each scroll change. The listener gets no offsets and reads the
 * position from the view itself.
 */
package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its Callbacks each time it scrolls.
 */
public class ObservableScrollView extends ScrollView {

	public interface Callbacks {
		void onScrollChanged();
	}

	private Callbacks callbacks;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null stops the notices.
	 */
	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the listener hears of the change after the ScrollView's
		// own handling.
		super.onScrollChanged(l, t, oldl, oldt);
		if (callbacks != null) {
			callbacks.onScrollChanged();
		}
	}
}
