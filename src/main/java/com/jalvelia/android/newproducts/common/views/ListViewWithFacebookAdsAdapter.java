/*
 * Empty class with no members, fields or methods.
 */
package com.jalvelia.android.newproducts.common.views;

public class ListViewWithFacebookAdsAdapter {
}
