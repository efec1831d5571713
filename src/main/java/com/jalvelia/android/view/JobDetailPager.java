/*
 * Shows ads one per page in a swipeable pager of JobDetailFragment pages, opening at the ad stored
 * as CJGlobal's current detail ad. The ad list comes from the current search results, or from the
 * saved ads when the intent carries fromSavedAds. When the intent action is save-ad, SavedAdTask
 * first saves the current ad on the server and only then installs the pager adapter. That way the
 * starting fragment receives the saveAd and alreadySaved flags set by the request. Swiping keeps
 * CJGlobal's current ad in step with the visible page and reports a screen view.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/** Job detail pager. */
public class JobDetailPager extends FragmentActivity {

    /** Activity name. */
    private static final String TAG = "JobDetailPager";

    private Activity activity;

    /** View Pager. */
    private ViewPager mPager;

    /** PagerAdapter. */
    private PagerAdapter mPagerAdapter;

    /** CJGlobal instance. */
    private CJGlobal cjGlobal;

    /** List of ads. */
    private List<ClientAdOnline> listAds;

    /** Current ad. */
    private ClientAdOnline currentAd;

    /** Position of the current ad. */
    private int position;

    /** Waiting dialog. */
    private AlertDialog waitingDialog;

    /** Save ad after signin. */
    private boolean saveAd = false;

    /** Ad already saved. */
    private boolean alreadySaved = false;

    /** OnCreate . */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepare window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, which is why the layout is set only
        // after it.
        setContentView(R.layout.job_detail_pager);

        activity = this;

        // cjGlobal is assigned before the integrity check, so onResume can use it even when the
        // check fails and the rest of onCreate is skipped.
        cjGlobal = (CJGlobal) getApplication();
        cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);

        if (IntegrityChecker.checkSystem(activity, this)) {
            listAds = cjGlobal.getSearchManager().getCurrent_results().getClientAds();

            // Saved ads replace the search results. Entries whose stored ad has no title are
            // skipped, so indexes here can differ from the saved-ads list.
            if (getIntent().getBooleanExtra("fromSavedAds", false)) {
                listAds = new ArrayList<ClientAdOnline>();
                List<ClientUserSavedAd> listSavedAds = cjGlobal.getSavedAdsManager().getSavedAds();
                for (int i = 0; i < listSavedAds.size(); i++) {
                    if (listSavedAds.get(i).getAd_solr_info().getTitle() != null) {
                        listAds.add(listSavedAds.get(i).getAd_solr_info());
                    }
                }
            }

            currentAd = (ClientAdOnline) cjGlobal.getCurrentDetailAd();
            position = 0;
            // The starting page is the index whose md5 matches the current ad. With several
            // matches the last one wins, and with none the pager opens at 0. For example, md5
            // values A, B, A with current A give position 2.
            for (int i = 0; i < listAds.size(); i++) {
                if (currentAd.getMd5().equals(listAds.get(i).getMd5())) {
                    position = i;
                }
            }

            // Set title.
            if (getIntent().getBooleanExtra("fromSavedAds", false)) {
                ((TextView) findViewById(android.R.id.title)).setText(R.string.SAVED_OFFERS);
            } else {
                // An empty keyword string gets the generic any-jobs title; otherwise the keywords
                // are shown with a capital first letter. The subtitle shows the resolved
                // location's basename.
                if (cjGlobal.getSearchManager().getCurrent_search().getKeywords().equals("")) {
                    ((TextView) findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
                } else {
                    ((TextView) findViewById(android.R.id.title)).setText(StringUtils.ucFirst(cjGlobal.getSearchManager()
                            .getCurrent_search().getKeywords()));
                }
                ((TextView) findViewById(R.id.results_number)).setText(cjGlobal.getSearchManager().getCurrent_results()
                        .getMeta().getResolved_query_location().getBasename());
                ((TextView) findViewById(R.id.results_number)).setVisibility(View.VISIBLE);
            }

            // Back button.
            RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
            Typeface type = FontsLoader.getTypeface(this, 0);
            ((TextView) findViewById(R.id.leftButton_menu)).setTypeface(type);
            ((TextView) findViewById(R.id.leftButton_back)).setTypeface(type);

            // Get extra if save ad after signin.
            if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("save-ad")) {
                Log.d(TAG, "[BUTTON] Favorite after login");
                // saveAd stays true until the starting page's fragment is built by the adapter,
                // which passes it on and then clears it.
                saveAd = true;
                new SavedAdTask().execute();
            }

            // Instantiate a ViewPager.
            mPager = (ViewPager) findViewById(R.id.pager);

            // With any action string the adapter is left unset here. For save-ad, SavedAdTask
            // installs it once the server replies, so the first page is built with the save result
            // known.
            if (getIntent().getStringExtra("action") == null) {
                // Create an adapter with the fragments we show on the ViewPager.
                mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                // Set adapter on ViewPager.
                mPager.setAdapter(mPagerAdapter);
                // Go to the right current page.
                mPager.setCurrentItem(position);
            }

            // Manage when view pager swipe.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only CJGlobal's current ad follows the swipe. The position field keeps the
                    // starting page, which is what the adapter compares against.
                    cjGlobal.setCurrentDetailAd((AdOnline) listAds.get(position));

                    Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
                    t.setScreenName("ad_preview");
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // The loading dialog exists only when the integrity check passed, and is exposed
            // through getWaitingDialog.
            View loadDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
            waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).create();
        }
    }

    /** OnResume. */
    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, including returns from other screens, so CJGlobal records DETAIL as
        // the Facebook login activity.
        cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.DETAIL);
    }

    /** OnStart. */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /** OnStop. */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Display regular AlertDialog
     * @param mContext
     *            Mandatory context
     * @param stringId
     *            Mandatory string id of message
     * @param buttonId
     *            Mandatory button id of text displays
     */
    public void displayDialog(Context mContext, int stringId, int buttonId) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setMessage(mContext.getString(stringId));
        alertbox.setCancelable(true);
        // The button's listener is empty: pressing it just closes the dialog. Because the dialog
        // is cancelable, back closes it too.
        alertbox.setNegativeButton(mContext.getResources().getString(buttonId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
            }
        });
        alertbox.show();
    }

    /**
     * Display AlertDialog with confirmation
     * @param mContext
     *            Mandatory context
     * @param stringId
     *            Mandatory string id of message
     * @param buttonId
     *            Mandatory string id of text displays
     * @param listener
     *            Mandatory listener sets...
     */
    public void displayDialogWithConfirm(Context mContext, int stringId, int buttonId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setMessage(mContext.getString(stringId));
        alertbox.setCancelable(true);
        // The single positive button carries listener. Cancelling with back closes the dialog
        // without calling it.
        alertbox.setPositiveButton(mContext.getString(buttonId), listener);
        alertbox.show();
    }

    /** PagerAdapter class. */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the list size seen by the first getCount call; see getCount.
         */
        private int count = 0;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            // Only the starting page gets the save flags. Once that page is built with saveAd
            // true, both flags are cleared. A page recreated later, for example after swiping away
            // and back, then does not report the save again.
            if (position == getPosition()) {
                bundle.putBoolean("saveAd", saveAd);
                bundle.putBoolean("alreadySaved", alreadySaved);
                if (saveAd) {
                    saveAd = false;
                    alreadySaved = false;
                }
            }
            JobDetailFragment fragment = new JobDetailFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        /** Workaround for the android ViewPager to refresh the fragment. */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when the adapter reports a
            // change, instead of keeping existing fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The first call caches listAds.size(). Later calls return the cached value when the
            // size has changed, and the equal current size otherwise, so a nonzero count stays
            // fixed. For example, 10 ads first and 9 later still give 10. An empty first list
            // leaves count at 0 and is rechecked on each call.
            if (count == 0) {
                count = listAds.size();

                return count;
            }

            if (count != listAds.size()) {
                return count;
            }

            return listAds.size();
        }
    }

    /** SavedAdTask class. */
    protected class SavedAdTask extends AsyncTask<Void, Void, ComSaveAd> {

        @Override
        protected ComSaveAd doInBackground(Void... params) {
            // Names the worker thread for logs, for example
            // com.jalvelia.android.view.JobDetailPager$SavedAdTask-JobDetailPager.
            Thread.currentThread().setName(this.getClass().getName().toString() + "-" + TAG);
            // Uses currentAd as read in onCreate, not whatever page is visible when the task runs.
            ComSaveAd datas = new ComSaveAd(cjGlobal);
            datas.getComBasicParameters().setAd_md5(currentAd.getMd5());
            datas.getComBasicParameters().setAd_title(currentAd.getTitle());
            datas.sendRequest(JobDetailPager.this);
            return datas;
        }

        @Override
        protected void onPostExecute(ComSaveAd datas) {
            // Whatever the outcome, the adapter is installed after this try, so the pager appears
            // even when the save fails.
            try {
                datas.readResponse();
                // The server returns a cjid for the saved entry, which the saved-ads manager
                // stores together with the ad.
                int savedAdCjid = datas.getComBasicResponse().getCjid();
                cjGlobal.getSavedAdsManager().addAd(currentAd, savedAdCjid);
            } catch (NetworkErrorException e) {
                // ConnectionProblem.
                Intent intent = new Intent(JobDetailPager.this, ConnectionProblem.class);
                startActivity(intent);
            } catch (AlertAlreadyExistsException e) {
                // The ad is already saved.
                alreadySaved = true;
            } catch (UpgradeMandatoryException e) {
                // Upgrade mandatory.
                Log.e(TAG, "Upgrade is mandatory");
                displayDialogWithConfirm(JobDetailPager.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                // Database maintenance.
                e.execute();
                // e.execute() runs before the message is shown, as in the generic case below.
                displayDialog(JobDetailPager.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                // Any other error.
                e.execute();
                displayDialog(JobDetailPager.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
            // Get option after sign in workaround.
            // Create an adapter with the fragments we show on the ViewPager.
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            // Set adapter on ViewPager.
            mPager.setAdapter(mPagerAdapter);
            // Go to the right current page.
            mPager.setCurrentItem(position);
        }
    }

    /** Upgrade process
     * Opens the Android Market for the Jalvelia application */
    protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.w(TAG, "GO TO ANDROID MARKET");
            // Opens the store listing through the market: scheme, as in the upgrade flow of the
            // other screens.
            Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android.view");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }
    };

    public List<ClientAdOnline> getListAds() {
        return listAds;
    }

    /**
     * Replacing the list after the adapter has counted it does not change the page count, because
     * getCount keeps its first value while the sizes differ.
     */
    public void setListAds(List<ClientAdOnline> listAds) {
        this.listAds = listAds;
    }

    /**
     * The starting page index found in onCreate; the adapter compares page indexes against it to
     * choose which page gets the save flags.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public AlertDialog getWaitingDialog() {
        return waitingDialog;
    }

    public void setWaitingDialog(AlertDialog waitingDialog) {
        this.waitingDialog = waitingDialog;
    }

    public ViewPager getmPager() {
        return mPager;
    }

    public void setmPager(ViewPager mPager) {
        this.mPager = mPager;
    }

    public PagerAdapter getmPagerAdapter() {
        return mPagerAdapter;
    }

    public void setmPagerAdapter(PagerAdapter mPagerAdapter) {
        this.mPagerAdapter = mPagerAdapter;
    }

}
