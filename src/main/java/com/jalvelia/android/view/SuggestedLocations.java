/*
 * Lists the suggested locations from the current search results. Tapping one writes its name and
 * id into the current search, flags the search as ambiguous and closes the screen. Setup happens
 * only when IntegrityChecker.checkSystem passes. The inner adapter works on the same list as the
 * screen and shows each row in the recents row layout, with only the location line visible. Screen
 * start and stop are reported to Google Analytics.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.models.Location;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuggestedLocations extends MenuActivity {

	private static final String TAG = "SuggestedLocations";
	private CJGlobal cjGlobal;
	/**
	 * Replaced in onCreate by the list from the current results; the adapter and the click handler
	 * then share that same reference.
	 */
	private List<Location> locations = new ArrayList<Location>();
	private ListView listview;
	private LocationsListAdaptor adaptor;
	private Activity currentActivity;
	/**
	 * Loaded in onCreate and used for the back button and for each row's arrow.
	 */
	private Typeface iconFont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.suggested_locations);
		cjGlobal = ((CJGlobal) this.getApplication());

		currentActivity = this;

		cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);

		if (IntegrityChecker.checkSystem(currentActivity, this)) {

			iconFont = FontsLoader.getTypeface(this, 0);

			TextView tv_left_btn = (TextView) findViewById(R.id.leftButton_back);
			tv_left_btn.setTypeface(iconFont);
			((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);

			/* Title */
			TextView title = (TextView) findViewById(android.R.id.title);
			title.setText(getString(R.string.LOCATION_LABEL));

			RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);
			// handling click on back / menu button .
			menuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			/* Locations data */

			this.locations = cjGlobal.getSearchManager().getCurrent_results().getSuggested_locations();

			listview = (ListView) findViewById(R.id.list_locations);

			adaptor = new LocationsListAdaptor(this, R.layout.recents_content, locations);
			// pos indexes the list the adapter displays, so the location read matches the tapped
			// row; the name, id and ambiguity flag are all set before finish returns to the
			// previous screen.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

					// use the selected location for the current search
					cjGlobal.getSearchManager().getCurrent_search().setLocation_string(locations.get(pos).getName());
					cjGlobal.getSearchManager().getCurrent_search().setForced_location_cjid(locations.get(pos).getCjid());
					cjGlobal.getSearchManager().setAmbigousSearch(true);
					finish();
				}
			});
			listview.setAdapter(adaptor);
			adaptor.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Caches a row's two text views in its tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {

		TextView search_display;
		TextView location_display;
	}

	/*
	 * Adapter used to display the suggested locations
	 */
	private class LocationsListAdaptor extends ArrayAdapter<Location> {

		private LayoutInflater mInflater;
		/**
		 * The same list given to the parent; the overrides below change it directly and ignore
		 * null arguments.
		 */
		private List<Location> locations;

		public LocationsListAdaptor(Context context, int textViewResourceId, List<Location> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			locations = objects;
		}

		@Override
		public void add(Location object) {
			if (null != object) {
				locations.add(object);
			}
		}

		@Override
		public void addAll(Collection<? extends Location> collection) {
			// Logs the list size before and after, to trace bulk additions.
			Log.d(TAG, "addAll before : " + locations.size());
			if (collection != null) {
				locations.addAll(collection);
			}
			Log.d(TAG, "addAll after : " + locations.size());
		}

		@Override
		public void remove(Location thisLocation) {
			if (thisLocation != null) {
				locations.remove(thisLocation);
			}
		}

		@Override
		public void clear() {
			locations.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SuggestedLocations.ViewHolder holder = null;

			// A row is inflated and given a holder only when no recycled view is passed in;
			// otherwise the holder comes from the view's tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.recents_content, parent, false);

				holder = new SuggestedLocations.ViewHolder();

				holder.search_display = (TextView) convertView.findViewById(R.id.recent_display);
				holder.location_display = (TextView) convertView.findViewById(R.id.recent_location_display);

				convertView.setTag(holder);
			} else {
				holder = (SuggestedLocations.ViewHolder) convertView.getTag();
			}

			// The arrow is not kept in the holder, so it is looked up and given the icon font on
			// every call.
			TextView tv = (TextView) convertView.findViewById(R.id.arrow_right);
			tv.setTypeface(iconFont);

			Location location = locations.get(position);

			String search_location = location.getName();

			/* We put the location in the small display */
			holder.location_display.setText(search_location);
			// The row layout has two lines; only the location line is filled, and the search line
			// is hidden.
			holder.search_display.setVisibility(View.GONE);
			return convertView;

		}

	}
}
