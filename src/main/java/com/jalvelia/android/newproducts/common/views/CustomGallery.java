/*
 * Adds nothing to Gallery: both constructors pass straight through, the second being the one used
 * when inflating from layout XML.
 */
package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the settings tutorial pages.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
