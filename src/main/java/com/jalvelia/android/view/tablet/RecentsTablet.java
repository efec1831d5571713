/*
 * Shows the user's recent job searches on a tablet screen and lets one be run again. onCreate sets
 * up the action bar and the clear button, then starts ListRecentAdsTask, which reads the stored
 * searches off the UI thread and, back on it, either builds RecentsAdapter over them or shows the
 * empty-state layout. The recents list is shared: the adapter renders it and itemClickListener
 * reads it by row position. A tap copies that search's keywords, location and contract filters
 * into the global SearchManager's current search, adds locale data from stored or newly created
 * preferences, and opens the results screen.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class RecentsTablet extends TabletActivity {

    private static final String TAG = "RecentsTablet";

    private CJGlobal cjGlobal;
    private Activity currentActivity;
    private ListView listView;
    private RecentsAdapter recentsAdapter;
    private RelativeLayout noRecentsLayout;
    /**
     * Null until ListRecentAdsTask finishes. It is the same list the adapter wraps, so a clicked
     * row position indexes the matching entry here.
     */
    private List<RecentSearch> recents;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recents);
        cjGlobal = (CJGlobal)getApplication();
        currentActivity = this;

        // All view set-up and the load only run when this check returns true; otherwise the fields
        // stay null and no task starts.
        if (IntegrityChecker.checkSystem(currentActivity, this)) {

            getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.recents_title)).setTypeface(iconFont);
            ((TextView) findViewById(R.id.recents_clear)).setTypeface(iconFont);
            ((TextView) findViewById(R.id.no_recents_icon)).setTypeface(iconFont);

            ((TextView) findViewById(R.id.recents_clear)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Clear history");
                    //Tracking GOOGLE ANALYTICS
                    Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("RecentSearchersUI")
                            .setAction("clear_recent_searches")
                            .setLabel("clear_recent_searches")
                            .build());
                    clearHistory();
                }
            });

            noRecentsLayout = (RelativeLayout) findViewById(R.id.noRecentsLayout);
            listView = (ListView) findViewById(R.id.listRecents);

            // Started last so listView and noRecentsLayout are already bound when onPostExecute
            // uses them.
            new ListRecentAdsTask().execute();
        }
    }

    //CLEAR RECENT
    private void clearHistory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(this.getString(R.string.CLEAR_HISTORY));
        // Not cancelable, so the user must pick one of the two buttons; back and outside taps do
        // not dismiss it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.DONE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "[CLEAR HISTORY]");
                        // Deletes the stored searches, then shows the empty-state layout in place
                        // of the list.
                        cjGlobal.getDataManager().getLocalStorageManager().deleteRecents();
                        noRecentsLayout.setVisibility(View.VISIBLE);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(this.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Holds the row's text view and is set as the row's tag, though getView builds a fresh one for
     * every row.
     */
    static class ViewHolderRecents {
        TextView recent_display;
    }


        /**
         * Keeps its own reference to the list passed in and overrides count and the mutators to
         * act on it directly. Null items passed to add, addAll or remove are ignored.
         */
        public class RecentsAdapter extends ArrayAdapter<RecentSearch> {

            private LayoutInflater mInflater;
            List<RecentSearch> recentSearch;

            public RecentsAdapter(Context context, int textViewResourceId, List<RecentSearch> objects) {
                super(context, textViewResourceId, objects);

                recentSearch = objects;
            }

            /**
             * Convenience form that binds to this activity and the recents_content row layout.
             */
            public RecentsAdapter(List<RecentSearch> objects) {
                super(RecentsTablet.this, R.layout.recents_content, objects);

                recentSearch = objects;
            }

            @Override
            public int getCount() {
                return recentSearch.size();
            }

            @Override
            public void add(RecentSearch object) {
                if (object != null) {
                    recentSearch.add(object);
                }
            }

            @Override
            public void addAll(Collection<? extends RecentSearch> objects) {
                if (objects != null) {
                    recentSearch.addAll(objects);
                }
            }

            @Override
            public void remove(RecentSearch object) {
                if (object != null) {
                    recentSearch.remove(object);
                }
            }

            @Override
            public void clear() {
                recentSearch.clear();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row view is inflated on every call; convertView is not reused.
                mInflater = getLayoutInflater();

                View contentSavedJobsView = mInflater.inflate(R.layout.recents_content, parent, false);

                ViewHolderRecents holder = new ViewHolderRecents();
                holder.recent_display = (TextView) contentSavedJobsView.findViewById(R.id.recent_display);

                contentSavedJobsView.setTag(holder);
                ((TextView) contentSavedJobsView.findViewById(R.id.arrow_right)).setTypeface(iconFont);

                // Each non-empty contract period and type appends ", " plus the readable label
                // from CJGlobal. For example, a stored period and type give ", <period label>,
                // <type label>"; neither gives "".
                String filters = "";
                if (recentSearch.get(position).getContract_period() != null && !recentSearch.get(position).getContract_period().equals("")) {
                    filters += ", " + cjGlobal.getContractPeriodStr(recentSearch.get(position).getContract_period());
                }
                if (recentSearch.get(position).getContract_type() != null && !recentSearch.get(position).getContract_type().equals("")) {
                    filters += ", " + cjGlobal.getContractTypeStr(recentSearch.get(position).getContract_type());
                }


                // Three display forms. Empty search text gives the bold "any jobs" string, the
                // location and the filters. Text with an empty location gives the plain text, with
                // the filters dropped. Otherwise it is bold text, location and filters; for
                // example "nurse" and "Leeds" with no filters render as "<b>nurse</b>, Leeds".
                // Both texts must be non-null, since equals is called on them.
                if (recentSearch.get(position).getSearch_text().equals("")) {
                    holder.recent_display.setText(Html.fromHtml("<b>" + getString(R.string.RECENT_SEARCHES_ANY_JOBS) + "</b>, " + recentSearch.get(position).getLocation_text() + filters));
                } else if (recentSearch.get(position).getLocation_text().equals("")) {
                    holder.recent_display.setText(recentSearch.get(position).getSearch_text());
                } else {
                    holder.recent_display.setText(Html.fromHtml("<b>" + recentSearch.get(position).getSearch_text() + "</b>, " + recentSearch.get(position).getLocation_text() + filters));
                }


                return contentSavedJobsView;
            }
        }


    /**
     * The read runs in doInBackground and views are only touched in onPostExecute, on the UI
     * thread.
     */
    private class ListRecentAdsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... v) {
            recents = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            // Null or empty results show the empty-state layout. Otherwise the adapter and click
            // listener are attached and that layout is hidden.
            if (recents != null && recents.size() > 0) {
                recentsAdapter = new RecentsAdapter(RecentsTablet.this, R.layout.recents_content, recents);
                listView.setOnItemClickListener(itemClickListener);
                listView.setAdapter(recentsAdapter);

                noRecentsLayout.setVisibility(View.GONE);
            } else {
                noRecentsLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Rebuilds the global current search from the tapped recent search, then opens the results
     * screen.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //Load search into search manager
            SearchManager searchManager = cjGlobal.getSearchManager();
            // Reset first so the stored fields are applied to a fresh search.
            searchManager.resetSearch();

            searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
            searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());

            // Contract filters are only copied when non-empty, so an empty stored value leaves
            // whatever the reset set.
            if(recents.get(position).getContract_period() != null && !recents.get(position).getContract_period().equals("")) {
                searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());
            }
            if(recents.get(position).getContract_type() != null && !recents.get(position).getContract_type().equals("")) {
                searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());
            }

            UserPreferences userPreferences = cjGlobal.getDataManager().getPreferences();
            // With no stored preferences, defaults are built from the device locale and saved, so
            // later taps reuse them. The user country code is upper-cased before saving.
            if(userPreferences == null) {
                userPreferences = new UserPreferences();
                userPreferences.setLocale_code(Locale.getDefault().toString());
                userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
                cjGlobal.getDataManager().savePreferences(userPreferences);
            }

            // Locale and user country come from preferences. Country, language, language boost and
            // device locale are read from the device default on every tap.
            searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
            searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
            searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
            searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());

            // The results screen picks up the search prepared above from the shared SearchManager;
            // no extras are passed.
            Intent intent = new Intent(RecentsTablet.this, JobResultsTablet.class);
            startActivity(intent);

        }
    };

}
