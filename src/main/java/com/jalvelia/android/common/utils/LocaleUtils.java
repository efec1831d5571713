package com.jalvelia.android.common.utils;

public class LocaleUtils
{
	/**
	 * A simple utils to convert the Device locale or user Locale to a more safe one
	 * @param languageCode ex : en, fr, es, ...
	 * @return
	 */
	public static String languageCode(String languageCode)
	{
		// Null gives en; only zh becomes zh_CN, other codes pass unchanged.
		String retVal = "en";
		if(languageCode != null)
		{
			if(languageCode.equals("zh"))
				retVal = "zh_CN";
			else
				retVal = languageCode;
		}
		return retVal;
	}
}
