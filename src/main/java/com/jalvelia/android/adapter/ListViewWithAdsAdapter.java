/*
 * Wraps another list adapter and inserts a search-ad row at every eleventh position. Every other
 * row goes to the wrapped adapter, with its index shifted back past the ads. getCount,
 * getItemViewType, isEnabled and getView all pick ad rows by position % FREQUENCY_ADS == 0, and
 * getOffsetPosition maps the remaining rows to delegate indices. An ad row builds a SearchAdView
 * sized by orientation and tablet state, and queries it with the current search's keywords plus
 * its location or a country name. The index field and the type of the recycled view together
 * decide whether a new ad is built.
 */
package com.jalvelia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalvelia.android.R;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

import java.util.Locale;

/**
 * Wrap a ListView and a frequency in order to add Google search ads.
 */
public class ListViewWithAdsAdapter extends BaseAdapter {
    private static final String LOGTAG = "ListViewWithAdsAdapter";

    /**
     * An ad takes every row whose index is a multiple of 11, so ten delegate rows sit between two
     * ads.
     */
    private static final int FREQUENCY_ADS = 11;
    
    /**
     * Ad width and height in dp, passed straight to AdSize; the height is also converted to pixels
     * for the row's layout params.
     */
    private int MY_ADSENSE_WIDTH=350;
    private int MY_ADSENSE_HEIGHT=70;
    
	/**
	 * Highest row index for which an ad has been built; starting at -1 makes row 0 build one on
	 * its first display.
	 */
	private int index = -1;

    private final Activity currentActivity;

    private final BaseAdapter delegate;

    private CJGlobal cjGlobal;
    private SearchManager searchManager;

    /**
     * The activity's application must be a CJGlobal, or the cast throws ClassCastException; the
     * search manager read here supplies the query for every ad.
     */
    public ListViewWithAdsAdapter(Activity currentActivity, BaseAdapter delegate)
    {
        this.currentActivity = currentActivity;
        this.delegate = delegate;
        cjGlobal = (CJGlobal) currentActivity.getApplication();
        searchManager = cjGlobal.getSearchManager();
        index = -1;

    }

    @Override
    public int getCount() {
        // One ad per ten items, so 25 items give 25 + 3 = 28 rows, with ads at 0, 11 and 22.
        return delegate.getCount() + (int) Math.ceil(delegate.getCount() / (double) (FREQUENCY_ADS - 1));
    }

    /**
     * At an ad row the shifted index lands on the item before the ad (row 11 gives 9), or on -1 at
     * row 0.
     */
    @Override
    public Object getItem(int position)
    {
        return delegate.getItem(getOffsetPosition(position));
    }

    @Override
    public long getItemId(int position)
    {
        return delegate.getItemId(getOffsetPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Ad rows are chosen by position alone, the same rule getItemViewType and isEnabled use,
        // so all three must stay in step.
        if (position % FREQUENCY_ADS == 0)
        {
        	// A new ad is built when this row lies past every ad built so far, or when the
        	// recycled view is not a SearchAdView; otherwise convertView is returned as it is.
        	if ((index<position) || !(convertView instanceof SearchAdView)) {
        			Log.d(LOGTAG,"--------------   ---------- I am creating a new ad");
        			index = position;
        			SearchAdView mAdView = new SearchAdView(currentActivity);
        			mAdView.setAdUnitId(currentActivity.getResources().getString(R.string.adsense_publisher_id));
        			// Landscape large-screen tablets get 260 dp (350 - 90), other landscape
        			// tablets 350 dp, and everything else full width. Width and height are given
        			// in dp; the height stays 70.
        			if (		(currentActivity.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) &&
        					((currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
        					Configuration.SCREENLAYOUT_SIZE_LARGE) && cjGlobal.isTablet())
        			{
        				mAdView.setAdSize(new AdSize(MY_ADSENSE_WIDTH-90, MY_ADSENSE_HEIGHT));
        			} else if (		(currentActivity.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) &&
        					cjGlobal.isTablet())
        			{
        				mAdView.setAdSize(new AdSize(MY_ADSENSE_WIDTH, MY_ADSENSE_HEIGHT));
        			}
        			else
        			{
        				mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, MY_ADSENSE_HEIGHT));
        			}

        			//Keep the ad's children from taking focus
        			for (int i=0;i<mAdView.getChildCount();i++) {
        				mAdView.getChildAt(i).setFocusable(false);
        			}
        			//In order to avoid unexpecting behaviour because focus of the ad view
        			mAdView.setFocusable(false);
        			
        			// A failing format or lookup is swallowed and leaves the query empty, so it
        			// then carries only the location or country.
        			String keyword="";
        			try {
            			keyword = String.format(currentActivity.getResources().getString(R.string.GOOGLE_AFS_QUERY),searchManager.getCurrent_search().getKeywords());
        			} catch (Exception e) {
        				
        			}
        			
        			String location = searchManager.getCurrent_search().getLocation_string();

        			//Now, get the locale
        			Locale locale;
        			String userCountry;
        	    	// The country is the second underscore-separated part of the stored locale
        	    	// code (es_AR gives AR), or the whole code when it has no underscore. With no
        	    	// stored code it is the device country; the language is always the device's.
        	    	UserPreferences userPref = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
        			if ((userPref == null)||(userPref.getLocale_code()==null)||(userPref.getLocale_code().equals(""))) {
        				userCountry = Locale.getDefault().getCountry();
        			} else {
        				if (userPref.getLocale_code().split("_").length>1) {
        					userCountry = userPref.getLocale_code().split("_")[1];
        				} else {
        					userCountry = userPref.getLocale_code();
        				}
        			}
        			//We create the locale
					locale = new Locale(Locale.getDefault().getLanguage(),userCountry);
        			
					if (location == null) {
						location="";
					}
					
					// A non-empty search location wins over the country name, which
					// getDisplayCountry gives in the device language; either one is appended after
					// a single space.
					if (location.equals("")) {
						keyword += " "+locale.getDisplayCountry();
					} else {
						keyword += " "+location;
					}
					
					// -1 is MATCH_PARENT; the 70 dp height becomes pixels, for example 140 px at
					// 320 dpi.
					android.widget.AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(-1,(int)convertDpToPixel(MY_ADSENSE_HEIGHT,currentActivity));
					
					mAdView.setLayoutParams(lparams);

					SearchAdRequest request = new SearchAdRequest.Builder()
							.setQuery(keyword)
							.setCustomChannels(currentActivity.getResources().getString(R.string.adsense_mobile_search_app_channel))
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_WHITE))
							.setBorderColor(currentActivity.getResources().getColor(R.color.COLOR_WHITE))
							.setBorderThickness(10)
							.setBorderType(3)
							.setAnchorTextColor(currentActivity.getResources().getColor(R.color.COLOR_GREEN))
							.setDescriptionTextColor(currentActivity.getResources().getColor(R.color.COLOR_BLACK_TEXT))
							.setHeaderTextColor(currentActivity.getResources().getColor(R.color.COLOR_BACKGROUND_HEADER))
							.build();
					
        			// The request is built either way but is only loaded when the final query has
        			// no "@".
        			if (keyword.contains("@")) {
        			//No ad for queries containing an "@"; an empty hidden layout is shown instead
        				LinearLayout mLayoutViewAd = new LinearLayout(currentActivity);
    					mLayoutViewAd.setVisibility(View.GONE);
    					convertView = mLayoutViewAd;
        			} else {
    					mAdView.loadAd(request);
    					
    					// The ad goes between two 1 dp separator lines in a vertical wrapper, and
    					// that wrapper, not the SearchAdView itself, is the row view handed back
    					// to the list.
    					LinearLayout mLayoutViewAd = new LinearLayout(currentActivity);
    					mLayoutViewAd.setOrientation(LinearLayout.VERTICAL);

    					LinearLayout lineGray1 = new LinearLayout(currentActivity);
    					lineGray1.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
    					lineGray1.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)convertDpToPixel(1,currentActivity)));
    					
    					LinearLayout lineGray2 = new LinearLayout(currentActivity);
    					lineGray2.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
    					lineGray2.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)convertDpToPixel(1,currentActivity)));
    					
    					mLayoutViewAd.addView(lineGray1);
    					mLayoutViewAd.addView(mAdView);
    					mLayoutViewAd.addView(lineGray2);
    					
    					return mLayoutViewAd;
        			}
        	} else {
        		Log.d(LOGTAG,"++++++++++++++   ++++++++++ I am reusing an ad");
        	}

                // Reached both for the hidden placeholder from the "@" branch and for the reuse
                // branch.
                return convertView;

        } else {
            // Item rows go to the delegate with the shifted index, so row 12 maps to item 10.
            return delegate.getView(getOffsetPosition(position), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        // The one extra type is numbered delegate.getViewTypeCount(), so it never collides with
        // the delegate's types 0 to n-1, and the list recycles ad rows only into ad rows.
        return delegate.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position % FREQUENCY_ADS == 0 ? delegate.getViewTypeCount()
                : delegate.getItemViewType(getOffsetPosition(position));
    }

    /**
     * Returning false makes the list consult isEnabled, which disables every ad row so it can't be
     * clicked or selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return position % FREQUENCY_ADS != 0 && delegate.isEnabled(getOffsetPosition(position));
    }

    /**
     * position / FREQUENCY_ADS is integer division, so ceil has no effect and this subtracts
     * floor(position / 11) + 1, the number of ad rows at or before position. Row 1 gives 0, row 10
     * gives 9, and row 23 gives 23 - 2 - 1 = 20.
     */
    private int getOffsetPosition(int position) {
        return position - (int) Math.ceil(position / FREQUENCY_ADS) - 1;
    }
	
    /**
     * Scales by densityDpi / 160, the mdpi baseline, so 1 dp is 1.5 px at 240 dpi; callers
     * truncate the result with an int cast.
     */
    protected float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
}
