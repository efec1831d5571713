/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdSize.
 * Holds a width and height (FULL_WIDTH and BANNER have the SDK's values); the stand-in ad views
 * ignore it.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final int FULL_WIDTH = -1;
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
