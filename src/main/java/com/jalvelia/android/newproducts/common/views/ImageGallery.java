/*
 * A Gallery that changes by exactly one item per fling and broadcasts which way it moved. It also
 * sets a 400 ms animation on every scroll.
 */
package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ImageGallery extends Gallery {
	
	public ImageGallery(Context context) {
		super(context);
	}
	
	public ImageGallery(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                        float distanceY) {
		this.setAnimationDuration(400);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                       float velocityY) {
		
		int kEvent;
		Intent i = null;
		
		// isScrollingLeft is true when the fling ends to the right of where it started. That case
		// sends the previous-photo broadcast and the left key.
		if (isScrollingLeft(e1, e2)) {
			//check left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			i = new Intent("com.jalvelia.meetme.android.service.PHOTO_PREVIOUS_PHOTO");
		} else {
			//check right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			i = new Intent("com.jalvelia.meetme.android.service.PHOTO_NEXT_PHOTO");
		}
		
		if (i != null) {
			this.getContext().sendBroadcast(i);
		}
		// Passing a DPAD key to onKeyDown moves the selection by one item. Returning true means
		// the default fling momentum never runs.
		onKeyDown(kEvent, null);
		return true;
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
}
