package com.jalvelia.android.newproducts.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalvelia.android.newproducts.R;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ListViewWithAdsAdapter extends BaseAdapter {
	private final static String LOGTAG = "ListViewWithAdsAdapter";
	private final BaseAdapter delegate;
	private final Activity currentActivity;
	private NPGlobal npGlobal;
	/**
	 * Every position that is a multiple of 11, including 0, is an ad or separator row rather than
	 * a delegate row.
	 */
	private static final int FREQUENCY_ADS = 11; //show a ADS every 11 lines
	private AdView tempAd;
	private boolean isLoaded;
	private int heightAd;
	private String AFSQuery;
	private String adMobKey;
	private SearchManager searchManager;
	private int MY_ADSENSE_WIDTH = 310;
	private int MY_ADSENSE_HEIGHT = 65;
	
	
	public ListViewWithAdsAdapter(Activity activity, BaseAdapter delegate, String adMobKey, String AFSQuery) {
		this.currentActivity = activity;
		this.delegate = delegate;
		this.npGlobal = (NPGlobal) activity.getApplication();
		this.adMobKey = adMobKey;
		this.AFSQuery = AFSQuery;
		
		this.searchManager = npGlobal.getSearchManager();
	}
	
	/**
	 * For example, 22 delegate rows give 22 + 2 + 1 = 25 list rows.
	 */
	@Override
	public int getCount() {
		//it takes the number of lines and divides it by the lines per block (FREQUENCY_ADS - 1), we then round the result, it gives us the number of ads to display in the current list
		return delegate.getCount() + (delegate.getCount() - 1) / (FREQUENCY_ADS - 1) + 1;
	}
	
	@Override
	public Object getItem(int position) {
		return delegate.getItem(getOffsetPosition(position));
	}
	
	@Override
	public long getItemId(int position) {
		return delegate.getItemId(getOffsetPosition(position));
	}
	
	/**
	 * Rows at multiples of FREQUENCY_ADS get a new view on every call and never reuse convertView;
	 * all other rows are delegated with the mapped position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position % FREQUENCY_ADS == 0) {
			//If we have an ad , else it's a simple line.
			
			if (position != 0 && position == 0) {
				Log.d(LOGTAG, "--------------   ---------- I am creating a new ad");
				
				isLoaded = false;
				
				
				final float scale = currentActivity.getResources().getDisplayMetrics().density;
				heightAd = Math.round(80 * scale);
				
				AdView adView = new AdView(currentActivity);
				convertView = adView;
				adView.setAdUnitId(adMobKey);
				adView.setAdSize(AdSize.BANNER);
				
				//keep the ad from taking the focus
				for (int i = 0; i < adView.getChildCount(); i++) {
					adView.getChildAt(i).setFocusable(false);
				}
				
				adView.setFocusable(false);
				
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						heightAd);
				
				adView.setLayoutParams(params);
				if (position == 0) {
					adView.setVisibility(View.GONE);
				}
			} else {
				//first row is hidden, the other ad rows become separators
				convertView = new LinearLayout(currentActivity);
				// Row 0 is hidden, so the list appears to start with the first delegate row.
				if (position == 0) {
					convertView = new LinearLayout(currentActivity);
					convertView.setVisibility(View.GONE);
				} else if (position != 0) {
					
					convertView = new LinearLayout(currentActivity);
					((LinearLayout) convertView).setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
					
					// The separator is 1 dp high, for example 2 px at 320 dpi.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) convertDpToPixel(1f, currentActivity));
					convertView.setLayoutParams(lp);
				}
			}
		} else {
			convertView = delegate.getView(getOffsetPosition(position), convertView, parent);
		}
		
		
		return convertView;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount() + 1; // one additional view type.
	}
	
	@Override
	public int getItemViewType(int position) {
		// Ad rows take the extra type number, one past the delegate's types, so they are never
		// recycled into delegate rows.
		return position % FREQUENCY_ADS == 0 ? delegate.getViewTypeCount() // one additional view type.
				: delegate.getItemViewType(getOffsetPosition(position));
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false; // because of the advertisements.
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Ad and separator rows cannot be clicked or selected.
		return position % FREQUENCY_ADS == 0 ? false : delegate.isEnabled(getOffsetPosition(position));
	}
	
	/**
	 * Maps a list position to the position in the delegate, skipping the ad rows.
	 *
	 * @param position position in the list
	 * @return position in the delegate
	 */
	private int getOffsetPosition(int position) {
		// Position 1 maps to 0, position 12 to 10, and position 23 to 20, skipping the ad rows at
		// 0, 11 and 22.
		return (position - (int) Math.ceil(position / FREQUENCY_ADS) - 1);
	}
	
	protected float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// A dp equals one pixel at 160 dpi, so 1 dp is 2 px at 320 dpi.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
}
