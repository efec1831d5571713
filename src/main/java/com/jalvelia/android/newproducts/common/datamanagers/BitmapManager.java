package com.jalvelia.android.newproducts.common.datamanagers;

/**
 * Holder of the app's shared bitmaps, kept by NPGlobal.
 */
public class BitmapManager {
}
