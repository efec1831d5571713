/*
 * Small static string helpers: capitalizing the first character, logging long text in fixed-width
 * slices, and generating random alphanumeric strings.
 */
package com.jalvelia.android.common.utils;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Random;

public class StringUtils {
	private static final String TAG = "StringUtils";
	private static final int CARAC_DISPLAY = 80;  
	
	/**
	 * First charact of a String to UpperCase
	 * @param data
	 * @return
	 */
	public static String ucFirst(String data) {
		String string = "";
		// Null and empty input both return an empty string.
		if (data == null || data.length() == 0) {
			return string;
		}
		try
		{
			string = Character.toUpperCase(data.charAt(0)) + data.substring(1);
		} catch(Exception e){}

		return string;
	}
	
	public static void displayHugeString(String huge) {
		
		String copy = new String(huge);

		String toDisplay = "";
		
		int currentPosition = 0;

		Log.d(TAG, "| ----- DISPLAY HUGE DEBUG ----- |");

		// Text is logged in 80-character slices; currentPosition stays 0, so each pass logs the
		// head and drops it. A 200-character string logs 80, 80, then the last 40.
		while (copy.length() > CARAC_DISPLAY) {

			toDisplay = copy.substring(currentPosition,CARAC_DISPLAY); 
			Log.d(TAG, "|" + toDisplay + "|");

			copy = copy.substring(CARAC_DISPLAY);
			
		}
		
		Log.d(TAG, "|" + copy + "|");
		Log.d(TAG, "| ----- DISPLAY END DEBUG ----- |");
		
	}
	
	public static String randomString(int length) {

		final char[] CHARSET_az_09 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
	    // Each character is drawn uniformly from the 62 letters and digits; length 0 gives an
	    // empty string, and a negative length throws when the array is allocated.
	    Random random = new SecureRandom();
	    char[] result = new char[length];
	    for (int i = 0; i < result.length; i++) {
	        // picks a random index out of character set > random character
	        int randomCharIndex = random.nextInt(CHARSET_az_09.length);
	        result[i] = CHARSET_az_09[randomCharIndex];
	    }
	    return new String(result);
	}

}
