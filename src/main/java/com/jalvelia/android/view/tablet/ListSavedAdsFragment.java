/*
 * Shows the user's saved ads in a list, with a button that asks the host SavedJobsTablet to hide
 * the results. Tapping a row stores its position and takes the ClientAdOnline out of the
 * ClientUserSavedAd. If that ad has a title, it is shown in the DetailJobFragment with the
 * saved-ads flag set. The activity is then told to refresh its list either way.
 */
package com.jalvelia.android.view.tablet;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;

public class ListSavedAdsFragment extends Fragment {

	private int currentIndex;
	private ListView listView;
	private SavedJobsTablet activity;

	/**
	 * The listener reads the activity field, so it relies on onCreateView having already run.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			setCurrentIndex(position);
			ClientUserSavedAd savedAd = ((ClientUserSavedAd)listView.getAdapter().getItem(position));
			ClientAdOnline ad = savedAd.getAd_solr_info();
			// An ad without a title is not shown, but notifyList below is still called.
			if (ad.getTitle() != null) {
       			DetailJobFragment frag = (DetailJobFragment) getFragmentManager()
           		.findFragmentById(R.id.frag_detail_job);
           			if (frag != null && frag.isInLayout()) {
						frag.setFromSavedAds(true);
           				frag.setAd(ad);
           				frag.displayFirstAd(ad);
           			}
           		}
           		activity.notifyList();
           	}
    };

	public ListSavedAdsFragment() {
		// Until a row is tapped, the index reports 1 rather than 0.
		currentIndex = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		 // The host must be a SavedJobsTablet; the click listener and the hide button both call it
		 // through this field.
		 activity = (SavedJobsTablet)getActivity();
		 // The view is not attached here because the fragment manager adds it to the container
		 // itself.
		 View view = inflater.inflate(R.layout.list_saved_ads_fragment, container, false);

		initListView(view);

		Typeface iconFont = FontsLoader.getTypeface(activity, 0);
		((TextView) view.findViewById(R.id.action_hide_font)).setTypeface(iconFont);
		((RelativeLayout) view.findViewById(R.id.action_hide_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.hideResults();
			}
		});

		return view;
	}

	/**
	 * This sets the listView field and attaches the click handler, so calling it with another view
	 * switches both to that view's list.
	 */
	public void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.listResults);
		listView.setOnItemClickListener(itemClickListener);
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
}
