package com.jalvelia.android.newproducts.common.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from its assets, once each. Index 0 is the icon font.
 */
public class FontsLoader {

	private static final String[] FONTS = { "fonts/iconfont.ttf" };
	private static final Typeface[] loaded = new Typeface[FONTS.length];

	public static synchronized Typeface getTypeface(Context context, int index) {
		if (loaded[index] == null) {
			loaded[index] = Typeface.createFromAsset(context.getAssets(), FONTS[index]);
		}
		return loaded[index];
	}
}
