/*
 * Formats a price range string of the form "[min TO max] price_currency_code:code" as two prices
 * joined by "-". It uses a format pattern read from a string resource chosen by the currency code.
 */
package com.jalvelia.android.newproducts.common.utils;

import android.content.Context;

public class SmartDisplayer {
	
	public static String displayPriceRange(String priceToParse, Context context) {
		// Example: "[10 TO 20] price_currency_code:usd" gives "[10 TO 20" and "usd". The resource
		// name then becomes PRICE_DISPLAY_USD_BUY.
		String[] firstSplit = priceToParse.split("] price_currency_code:");
		String currency_code = firstSplit[1];
		String tagCode = "PRICE_DISPLAY_" + currency_code.toUpperCase() + "_BUY";
		
		//get the values from the string.xml file
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(tagCode, "string", packageName);
		String complete_tag = context.getResources().getString(resId);
		
		String[] secondSplit = firstSplit[0].split(" TO ");
		// substring(1) drops the leading "[", so "[10" becomes "10".
		String minPrice = secondSplit[0].substring(1);
		String maxPrice = secondSplit[1];
		
		String[] list_str = complete_tag.split("=>");
		// The pattern is the first single-quoted segment after the first "=>". Its "amount1"
		// placeholder is replaced by each price in turn.
		String priceFormat = list_str[1].split("\\'")[1];
		String s = list_str[2].split("\\'")[1];

		String minValue = priceFormat.replace("amount1", minPrice);
		String maxValue = priceFormat.replace("amount1", maxPrice);
		
		//build the range
		String finalValue = minValue + "-" + maxValue;
		
		return finalValue;
	}
}
