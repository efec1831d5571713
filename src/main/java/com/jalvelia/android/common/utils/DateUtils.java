/*
 * Turns dates into elapsed-time text and ages, and builds a birth-date timestamp string. Every
 * method is static and reads the device clock and default time zone at call time, so results
 * depend on when they run. The elapsed-time methods take caller-supplied format strings, each
 * filled by String.format with one long count, so wording and plurals stay with the caller.
 */
package com.jalvelia.android.common.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils
{
	private static final String TAG = "DateUtils";
	
	/**
	 * Get Diff between a date and now
	 * @param in
	 * @param days_string
	 * @param hours_string
	 * @param mins_string
	 * @return
	 */
	public static String getDifferenceFromNow(Date in, String days_string, String hours_string, String mins_string)
	{
		String retVal = "";

		Date now = new Date();

		long milliseconds_in = Math.abs(in.getTime());
		long milliseconds_now = Math.abs(now.getTime());

		Log.d(TAG, "[DIFF_DATES] in :" + milliseconds_in + " now:" + milliseconds_now);

		// Only past instants count, and getYear is years since 1900, so dates in 1970 or earlier
		// are also skipped and the method returns an empty string.
		if(milliseconds_now - milliseconds_in > 0 && in.getYear() > 70)
		{
			long diff = milliseconds_now - milliseconds_in;
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);
			// Each unit is truncated on its own and only the largest nonzero one is used, e.g. 90
			// minutes gives diffHours 1 and the hours string.
			long diffDays = diff / (24 * 60 * 60 * 1000);


			// A non-empty result always starts with a comma and a space.
			if(diffDays >= 1)
				retVal = retVal + ", " + String.format(days_string, diffDays);
			else if (diffHours >= 1)
				retVal = retVal + ", " + String.format(hours_string, diffHours);
			else 
				retVal = retVal + ", " + String.format(mins_string, diffMinutes);
		}

		Log.d(TAG, "[DIFF_DATES] Retval :" + retVal);

		return retVal;
	}

	/**
	 * Return a string of how long ago the last activity occurred.
	 * @param last_online_datetime
	 * @return
	 */
	public static String getLastTimeVisited(Date last_online_datetime, String days, String day, String hours, String hour, String minutes, String minute) {

		Date currentDatetime = new Date();

		long diff = currentDatetime.getTime() - last_online_datetime.getTime();
		diff = diff / (60 * 1000); // Create minutes from milliseconds
		String retVal = "";

		// A negative difference, from a future date, falls to the plural minutes form. Example:
		// 1500 minutes becomes 25 hours, then 1 day, giving the singular day string; 60 to 119
		// minutes give the singular hour string.
		if (diff == 1)
			retVal = String.format(minute, diff);
		else {
			retVal = String.format(minutes, diff);
			if (diff > 60 - 1) {
				diff = diff / 60;  // create hours
				if (diff == 1)
					retVal = String.format(hour, diff);
				else {
					retVal = String.format(hours, diff);
					if (diff >= 24) {
						diff = diff / 24;  // create days
						if (diff == 1)
							retVal = String.format(day, diff);
						else
							retVal = String.format(days, diff);
					}
				}
			}
		}

		return retVal;
	}
	
	/**
	 * CALCULATE AGE IN Integer
	 * @param birthYear
	 * @param birthMonth
	 * @param birthDay
	 * @return
	 */
	public static int calculateAge(int birthYear, int birthMonth, int birthDay){

		int age;
		 
		GregorianCalendar cal = new GregorianCalendar();

		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		// birthMonth is zero-based like Calendar.MONTH; the calendar is lenient, so out-of-range
		// values roll over, which is why the normalized fields are read back instead of the
		// arguments.
		cal.set(birthYear, birthMonth, birthDay);
		age = currentYear - cal.get(Calendar.YEAR);

		int monthBirth = cal.get(Calendar.MONTH);

		// Subtract a year when this year's birthday has not come yet, e.g. born month 5 day 10 and
		// today is month 5 day 9 gives one less.
		if ((currentMonth < monthBirth) ||
				(currentMonth == monthBirth && currentDay < cal.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		
		//a negative age is clamped to 0
		if(age < 0)
			age = 0;
		 
		return age;
	}
	
	/**
	 * Calculate Age from Date
	 * @param toCalculateData
	 * @return
	 */
	public static int calculateAge(Date toCalculateData) {
		int age = 0;
	    try {
	        Calendar now = Calendar.getInstance();
	        Calendar dob = Calendar.getInstance();
	        dob.setTime(toCalculateData);

	        // A future date throws here and is caught below, so it yields 0 like any other
	        // failure.
	        if (dob.after(now)) {
	            throw new IllegalArgumentException("Can't be born in the future");
	        }

	        int year1 = now.get(Calendar.YEAR);
	        int year2 = dob.get(Calendar.YEAR);
	        age = year1 - year2;

	        int month1 = now.get(Calendar.MONTH);
	        int month2 = dob.get(Calendar.MONTH);
	        if (month2 > month1) {
	            age--;
	        } else {
	            if (month1 == month2) {
	                int day1 = now.get(Calendar.DAY_OF_MONTH);
	                int day2 = dob.get(Calendar.DAY_OF_MONTH);

	                if (day2 > day1) {
	                    age--;
	                }
	            }
	        }
	    } catch(Exception e){
	    	age = 0;
	    }
	    

	    return age;
	}
	
	/**
	 * Convert a birth date to the yyyy-MM-dd'T'HH:mm:ss.SSSZ format
	 * @param birthYear
	 * @param birthMonth zero-based month
	 * @param birthDay
	 * @return
	 */
	public static String convertToCorrectFormat(int birthYear, int birthMonth, int birthDay) {
		
		String toConvertStorage = "";
		
		String year = Integer.toString(birthYear);
		
		String month;
		
		// The month arrives zero-based, so it is shifted by one and padded to two digits; the day
		// is padded the same way.
		if (birthMonth + 1 < 10) {
			month = "0" + Integer.toString((birthMonth + 1));
		} else {
			month = Integer.toString(birthMonth + 1);
		}

		String day;
		if (birthDay < 10) {
			day = "0" + Integer.toString(birthDay);
		} else {
			day = Integer.toString(birthDay);
		}

		toConvertStorage += day + "-" + month + "-" + year;
		
		Date dob = new Date();
		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
		// If parsing fails, dob keeps the current date and time, and that is formatted instead.
		try {
			dob = curFormater.parse(toConvertStorage);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The parsed date is midnight in the default time zone, so Z appends that zone's offset,
		// e.g. (1990, 0, 5) gives 1990-01-05T00:00:00.000 followed by the offset.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK);
		toConvertStorage = formatter.format(dob);
		
		Log.d(TAG, "CORRECT DOB " + toConvertStorage);
		
		return toConvertStorage;
	}
}
