/*
 * Lists the suggested locations from the current search results so the user can pick one. onCreate
 * reads that list from the global SearchManager and shows it through LocationsListAdaptor. A tap
 * writes the chosen location's name and cjid into the current search and sets the ambiguous-search
 * flag on SearchManager. It then reopens the search screen with a fromSuggestions flag when
 * launched with fromResults, and finishes in every case.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.models.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuggestedLocationsTablet extends TabletActivity {
	private static final String TAG = "SuggestedLocationsTablet";
	private CJGlobal cjGlobal;
	private Activity currentActivity;
	private ListView listview;
	private List<Location> locations = new ArrayList<Location>();
	private LocationsListAdaptor adaptor;
    /**
     * Stays false unless the launching intent carries the fromResults extra as true.
     */
    private boolean fromResults;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, R.layout.suggested_locations);
		cjGlobal = (CJGlobal)this.getApplication();
		currentActivity = this;

		if (IntegrityChecker.checkSystem(currentActivity, this)) {

			((TextView) findViewById(R.id.suggestions_title)).setTypeface(iconFont);

            if(getIntent() != null && getIntent().getBooleanExtra("fromResults", false)) {
                fromResults = getIntent().getBooleanExtra("fromResults", false);
            }

			// Replaces the initial empty list with the results' suggestions. The adaptor and the
			// click listener share this reference, so a row position indexes the same entry in
			// both.
			locations = cjGlobal.getSearchManager().getCurrent_results().getSuggested_locations();
			listview = (ListView) findViewById(R.id.list_locations);
			// The row layout id given here goes to ArrayAdapter's constructor, but getView
			// inflates suggestions_content itself.
			adaptor = new LocationsListAdaptor(this, R.layout.recents_content, locations);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cjGlobal.getSearchManager().getCurrent_search().setLocation_string(locations.get(position).getName());
					cjGlobal.getSearchManager().getCurrent_search().setForced_location_cjid(locations.get(position).getCjid());
					cjGlobal.getSearchManager().setAmbigousSearch(true);

					// Only when opened from results does it start the search screen flagged with
					// fromSuggestions. finish then closes this screen either way.
					if(fromResults) {
						Intent i = new Intent(SuggestedLocationsTablet.this, JobSearchTablet.class);
						i.putExtra("fromSuggestions", true);
						startActivity(i);
					}
					finish();
				}
			});
			listview.setAdapter(adaptor);
			adaptor.notifyDataSetChanged();
		}

	}
	/**
	 * Its mutators act on its own reference to the shared list and ignore null items; addAll logs
	 * the list size before and after.
	 */
	private class LocationsListAdaptor extends ArrayAdapter<Location> {

		private LayoutInflater mInflater;

        private List<Location> locations;
		
		public LocationsListAdaptor(Context context, int textViewResourceId, List<Location> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
            locations = items;
		}


        @Override
        public void add(Location object) {
            if(object!=null) {
                locations.add(object);
            }
        }

        @Override
        public void addAll(Collection<? extends Location> objects) {
            Log.d(TAG, "addAll before : "+locations.size());
            if(objects != null) {
                locations.addAll(objects);
            }
            Log.d(TAG, "addAll after : "+locations.size());
        }

        @Override
        public void remove(Location object) {
            if(object!=null) {
                locations.remove(object);
            }
        }

        @Override
        public void clear() {
            locations.clear();
        }



        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycles convertView, creating and tagging the holder only when a new row view is
			// inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.suggestions_content, parent, false);
				holder = new ViewHolder();
				holder.model = (TextView) convertView.findViewById(R.id.model);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			((TextView) convertView.findViewById(R.id.arrow_right)).setTypeface(iconFont);


			Location location = locations.get(position);
			String model = location.getName();

			holder.model.setText(model);
			// Only the location name is shown; the count field is always hidden.
			holder.count.setVisibility(View.GONE);

			return convertView;
		}
	}

	static class ViewHolder {
		TextView model;
		TextView count;
	}

}
