/*
 * Holds photo-related constants: paired camera and library request codes for four contexts, a size
 * and a quality value, six action strings and a dialog id.
 */
package com.jalvelia.android.newproducts.common.configs;

public class PhotoConfig {

	/**
	 * Request codes run from 4 to 11 and are all distinct; in each pair the camera code is even
	 * and the library code is one above it, so a result handler can tell both the source and the
	 * context apart.
	 */
	public final static int PHOTO_CAPTURE_IMAGE_FROM_LIBRARY_NETWORKING = 5;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_CAMERA_NETWORKING = 4;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_LIBRARY_SOCIALIZING = 7;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_CAMERA_SOCIALIZING = 6;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_LIBRARY_SIGNUP = 11;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_CAMERA_SIGNUP = 10;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_LIBRARY_DATING = 9;
	public final static int PHOTO_CAPTURE_IMAGE_FROM_CAMERA_DATING = 8;
	public final static int PHOTO_MAXIMUM_SIZE = 1500;
	public final static int PHOTO_QUALITY_RATE = 80;

	/**
	 * The action strings share one prefix and differ only in their last segment, which must stay
	 * unique for each.
	 */
	public final static String PHOTO_NEXT_PHOTO = "com.jalvelia.meetme.android.service.PHOTO_NEXT_PHOTO";
	public final static String PHOTO_PREVIOUS_PHOTO = "com.jalvelia.meetme.android.service.PHOTO_PREVIOUS_PHOTO";
	public final static String PHOTO_ADDED_MOSAIC = "com.jalvelia.meetme.android.service.PHOTO_ADDED_MOSAIC";
	public final static String PHOTO_ADDED_NOT_SENT_YET = "com.jalvelia.meetme.android.service.PHOTO_ADDED_NOT_SENT_YET";
	public final static String PHOTO_ADDED_SENT_OK = "com.jalvelia.meetme.android.service.PHOTO_ADDED_SENT_OK";
	public final static String PHOTO_ADDED_SENT_ERROR = "com.jalvelia.meetme.android.service.PHOTO_ADDED_SENT_ERROR";

	public static final int DIALOG_PROFILE_PHOTO_VIEW_ID = 333;
}
