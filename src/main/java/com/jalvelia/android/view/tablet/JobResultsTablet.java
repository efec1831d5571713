/*
 * Runs a job search through the application-wide SearchManager and shows the results on a tablet,
 * as a paged list in a list fragment beside an optional detail fragment. Results arrive through
 * SearchTask, or through displayResults when the launching intent says the search already ran.
 * Each batch is appended to adapterJobs and the paging state is recomputed from the total and the
 * lookup limit. The scroll listener reads that same state (doingUpdate, page, max_page,
 * numResults, isSorting) to fetch the next page. Sign-in, registration, saving ads and alerts, and
 * deleting saved ads run as AsyncTasks: network requests in the background, response parsing and
 * error dialogs on the UI thread. After a login, doSignIn writes an "action" extra into this
 * activity's own intent, and the next results pass reads it to save the pending ad.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.adapter.ListViewWithAdsAdapter;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * FastLoginFragment dialogs shown from here report back through onComplete, which then saves
 * either the pending alert or the pending ad.
 */
public class JobResultsTablet extends TabletActivity implements FastLoginFragment.OnCompleteListener {
    ////
    // Properties
    ////
    private static final String TAG = "JobResultsTablet";

    // LOCAL
    private boolean doingUpdate = false;
    /**
     * Part of the scroll listener's guard; while it is true, no further page load starts.
     */
    private boolean finished = false;
    /**
     * Taken from the "search_done" extra; when true, onCreate renders the manager's existing
     * results instead of starting a search.
     */
    private boolean searchDone;
    /**
     * Updated on every onScroll callback with the adapter position of the first visible row.
     */
    private int currentFirstVisibleItem;
    private int topPosition;

    /**
     * Application object cast to CJGlobal; it supplies the data, search, alert and saved-ad
     * managers plus the login state used throughout.
     */
    private CJGlobal cjGlobal;
    private SearchManager searchManager;
    private UserPreferences userPreferences;
    /**
     * Always this activity; the dialog helpers and IntegrityChecker take it as an explicit
     * Activity.
     */
    private Activity currentActivity;

    /**
     * Total hits reported by the server (found_total), used by the scroll listener to know whether
     * more ads remain to fetch.
     */
    private int numResults = 0;
    /**
     * Pages loaded so far: reset to 1 after a first-page search and increased by one after each
     * extra page.
     */
    private int page = 0;
    /**
     * Page count rounded up from found_total and the lookup limit; for 45 hits and a limit of 20,
     * 45/20 gives 2 and the remainder 5 makes it 3.
     */
    private int max_page = 0;
    /**
     * False for a first-page search, which resets the header and adapter; true for a
     * scroll-triggered page, which only appends and removes the loading footer.
     */
    private boolean is_more_search;
    private List<RecentSearch> recents;

    private RecentsAdapter recentsAdapter;
    private RelativeLayout noResultsLayout;
    private RelativeLayout alerts_layout;

    private Animation spinnerAnimation;
    private ImageView spinnerHeader;
    /**
     * Starts at -2. DeleteAlertTask sets -1, SetAlertTask stores the new alert's cjid, and
     * ListAlertsTask sets the value returned by the alerts manager for the current search.
     */
    private int alert_cjid = -2;
    private Button saveAlert;
    private Button deleteAlert;

    /**
     * True when this activity was opened to save an alert after login; onCreate then does not
     * start a search.
     */
    private Boolean isSavingAlert = false;

    /* ListView */
    private ListView listView;
    /**
     * Current loading-spinner footer; SearchTask replaces it on every run and removes the old one
     * from the list.
     */
    private View footerview;

    // Login
    private EditText emailLogin;
    private EditText passwordLogin;
    private FastLoginFragment loginfragment;
    /**
     * Set by launchRegisterTask and launchSignInTask; it chooses which error views the login tasks
     * reveal and which intent action doSignIn records.
     */
    private boolean loginForAlert;

    /**
     * Holds the ads themselves; `adapter` wraps it and is what the list view shows, so after a
     * change both are notified.
     */
    private JobsListAdapter adapterJobs;
    private AmbigousListAdapter ambigousAdapter;
    private ListViewWithAdsAdapter adapter;

    /**
     * True from sortResults until a search result is processed, so the scroll listener cannot
     * fetch a page of the old ordering meanwhile.
     */
    private boolean isSorting;
    private Menu menu;

    /**
     * Found through the framework FragmentManager, while the login dialogs go through the support
     * FragmentManager.
     */
    private ListResultsFragment fragment;

    /**
     * Cleared on each onScroll and set on each scroll-state change.
     */
    private boolean isLoadingMoreAds = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's overload takes the layout resource in addition to the saved state.
        super.onCreate(savedInstanceState, R.layout.job_results);
        cjGlobal = ((CJGlobal)this.getApplication());
        currentActivity = this;

        // Initialize the system
        if (IntegrityChecker.checkSystem(currentActivity, this)) {
            userPreferences = cjGlobal.getDataManager().getPreferences();
            searchManager = cjGlobal.getSearchManager();

            // The action bar's custom view shows the back icon and the search header in place of
            // the title.
            getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
            getActionBar().getCustomView().findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In portrait, back first closes the web view back to the job view, then
                    // brings the hidden results list back, and only then finishes; onBackPressed
                    // and onConfigurationChanged repeat the same steps.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.webview).getVisibility() == View.VISIBLE)) {
                        findViewById(R.id.jobview).setVisibility(View.VISIBLE);
                        findViewById(R.id.webview).setVisibility(View.GONE);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.results_layout).getVisibility() == View.GONE)) {
                        findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                }
            });

            ((TextView) findViewById(R.id.show_results_font)).setTypeface(iconFont);

            ((RelativeLayout) findViewById(R.id.show_results_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResults();
                }
            });

            // The list starts empty; batches of ads are appended with addAll as searches complete.
            adapterJobs = new JobsListAdapter(this, R.layout.results_content, new ArrayList<ClientAdOnline>());
            adapter = new ListViewWithAdsAdapter(this, adapterJobs);

            fragment = (ListResultsFragment) getFragmentManager()
                    .findFragmentById(R.id.frag_list_jobs);

            isSavingAlert = false;
            // Builds the alert from the current search and from the location resolved by the
            // current results, so the search manager must already hold results. Contract codes are
            // only sent when they are non-empty.
            if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("save-alert")) {
                Log.d(TAG, "[BUTTON] Save alert after login");
                isSavingAlert = true;
                ComSaveAlert datas = new ComSaveAlert(cjGlobal);
                datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
                datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
                datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
                datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
                if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals("")) {
                    datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
                }
                if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals("")) {
                    datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
                }
                fragment.saveAlert(datas);
            }

            // The extra is read twice so that searchDone keeps its false default when the extra is
            // absent.
            if (getIntent().getBooleanExtra("search_done", false)) {
                searchDone = getIntent().getBooleanExtra("search_done", false);
            }

            // Set before any search so that scroll callbacks fired while the first page loads
            // cannot start a page load; it is cleared once results are shown.
            doingUpdate = true;
            is_more_search = false;

            // One infinite rotation animation is shared by the list footer spinner and the header
            // spinner.
            spinnerAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.rotate_forever);

            //Adds listener for load more results
            fragment.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalCount) {
                    isLoadingMoreAds = false;
                    currentFirstVisibleItem = firstVisible;
                    // totalCount includes the header and footer rows. With 20 ads loaded out of
                    // 45, 5 visible rows and a total of 22, a first visible row of 15 gives
                    // 15+2+5=22 ≥ 22, so loading triggers two rows before the end.
                    boolean loadMore = adapterJobs.getCount() < numResults && firstVisible + 2 + visibleItemCount >= totalCount;

                    // doingUpdate is set before the task starts, so the burst of onScroll calls
                    // that follows cannot launch a second parallel SearchTask.
                    if (!doingUpdate && loadMore && page < max_page && !finished && !isSorting) {
                        doingUpdate = true;
                        is_more_search = true;
                        // The local flag and the manager's flag are both set; the local one
                        // controls how SearchTask updates the list.
                        searchManager.setIs_more_search(true);
                        new SearchTask().execute();
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    isLoadingMoreAds = true;
                }
            });

            // When saving an alert, no search is run here; the alert is built from the results
            // already held by the manager.
            if (!isSavingAlert && !searchDone) {
                // Launch search
                new SearchTask().execute();
            }

            // If we load a search in this intent, display results
            if (searchDone) {
                displayResults();
            }

        }

    }

    /**
     * Wires the inline login form in the activity layout. Register needs only a non-empty email,
     * sign-in needs an email and password that pass CredentialsUtils, and the Facebook button is
     * restyled and asks for profile and email. Both flows pass false for isAlert, so a success
     * records the save-ad action.
     */
    public void initLoginViews() {
        // Login
        emailLogin = (EditText) findViewById(R.id.email_ad);
        Button registerButton = (Button) findViewById(R.id.button_create_account_ad);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailUser = emailLogin.getText().toString();
                if (emailUser != null && !emailUser.equals("")) {
                    launchRegisterTask(emailUser, false);
                } else {
                    displayDialog(currentActivity, R.string.EMAIL_NOT_VALID, R.string.DONE);
                }
            }
        });

        passwordLogin = (EditText) findViewById(R.id.password_ad);
        Button signinButton = (Button) findViewById(R.id.button_signin_ad);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailUser = emailLogin.getText().toString();
                String passwordUser = passwordLogin.getText().toString();
                // The password check also receives the localized PASSWORD string, which
                // CredentialsUtils uses alongside the typed value.
                if (CredentialsUtils.validateEmail(emailUser) && CredentialsUtils.validatePassword(passwordUser, getString(R.string.PASSWORD))) {
                    launchSignInTask(emailUser, passwordUser, false);
                } else {
                    displayDialog(currentActivity, R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
                }
            }
        });

        ((TextView) findViewById(R.id.facebookIcon_ad)).setTypeface(iconFont);

        LoginButton authButton = (LoginButton) findViewById(R.id.authButton_ad);
        authButton.setBackgroundResource(R.drawable.button_pressed_selector);
        // Clearing the compound drawables and padding removes the login button's own icon, leaving
        // the separate icon-font TextView beside it.
        authButton.setCompoundDrawables(null, null, null, null);
        authButton.setPadding(0, 0, 0, 0);
        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "Error " + error.getMessage());
            }
        });
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
    }

    /**
     * Same wiring as initLoginViews, but views are looked up inside the given dialog, and only the
     * register and Facebook buttons are set up; passwordLogin is not assigned here.
     */
    public void initLoginViews(Dialog dialog) {
        // Login
        emailLogin = (EditText) dialog.findViewById(R.id.email_ad);
        Button registerButton = (Button) dialog.findViewById(R.id.button_create_account_ad);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailUser = emailLogin.getText().toString();
                if (emailUser != null && !emailUser.equals("")) {
                    launchRegisterTask(emailUser, false);
                } else {
                    displayDialog(currentActivity, R.string.EMAIL_NOT_VALID, R.string.DONE);
                }
            }
        });

        ((TextView) dialog.findViewById(R.id.facebookIcon_ad)).setTypeface(iconFont);

        LoginButton authButton = (LoginButton) dialog.findViewById(R.id.authButton_ad);
        authButton.setBackgroundResource(R.drawable.button_pressed_selector);
        authButton.setPadding(0, 0, 0, 0);
        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "Error " + error.getMessage());
            }
        });
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
    }

    /**
     * In landscape, the results column is shown at a fixed width next to the detail pane. In
     * portrait it spans the full width and the show-results tab is hidden. In both cases the list
     * is refreshed and its selection restored after a delay, and the action bar is rebuilt with
     * the search terms filled in again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.action_hide_layout)).setVisibility(View.VISIBLE);

            // Widths are in pixels for LinearLayout.LayoutParams: 350, or 460 when the screen size
            // class is LARGE.
            int fragmentSize = 350;
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                fragmentSize = 460;
            }

            resizeFragment(fragment, fragmentSize, -1);

            adapter.notifyDataSetChanged();
            // The selection is restored after 1000 ms (500 ms in portrait) so the list has relaid
            // itself at the new width before it scrolls back to the fragment's current index.
            fragment.getListView().postDelayed(new Runnable() {
                public void run() {
                    fragment.getListView().setSelection(fragment.getCurrentIndex());
                }
            }, 1000L);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((RelativeLayout) findViewById(R.id.show_results_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.action_hide_layout)).setVisibility(View.GONE);
            resizeFragment(fragment, -1, -1);

            adapter.notifyDataSetChanged();
            fragment.getListView().postDelayed(new Runnable() {
                public void run() {
                    fragment.getListView().setSelection(fragment.getCurrentIndex());
                }
            }, 500L);

        }
        // After resetActionBar, the custom view's visibility settings and back listener are
        // applied again, matching onCreate.
        resetActionBar();
        getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.webview).getVisibility() == View.VISIBLE)) {
                    findViewById(R.id.jobview).setVisibility(View.VISIBLE);
                    findViewById(R.id.webview).setVisibility(View.GONE);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.results_layout).getVisibility() == View.GONE)) {
                    findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });
        // re-introduce what and where in search bar
        if (!searchManager.getCurrent_search().getKeywords().equals("")) {
            ((EditText) getActionBar().getCustomView().findViewById(R.id.header_what)).setText(searchManager.getCurrent_search().getKeywords());
        }
        ((EditText) getActionBar().getCustomView().findViewById(R.id.header_where)).setText(searchManager.getCurrent_search().getLocation_string());
    }

    /**
     * A width of -1 equals MATCH_PARENT; the height is always MATCH_PARENT. A null fragment is
     * ignored.
     */
    private void resizeFragment(ListResultsFragment f, int newWidth, int newHeight) {
        if (f != null) {
            View view = f.getView();
            LinearLayout.LayoutParams p;
            if (newWidth == -1) {
                p = new LinearLayout.LayoutParams(-1, -1);
            } else {
                p = new LinearLayout.LayoutParams(newWidth, -1);
            }

            view.setLayoutParams(p);
            view.requestLayout();
        }
    }


    /**
     * Refreshes both adapters. In portrait, hideList also hides the results column so that the
     * detail view fills the screen.
     */
    public void notifyList(boolean hideList) {
        adapterJobs.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && hideList) {
            ((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.GONE);
        }

    }

    /**
     * Re-runs the first-page search with a new order: loaded ads are cleared and is_more_search is
     * reset so the adapter is bound again, and isSorting blocks paging until the results arrive. A
     * failure to show the waiting dialog is ignored.
     */
    public void sortResults(String orderBy) {
        try {
            waitingDialog.show();
        } catch (Exception e) {
        }

        isSorting = true;
        adapterJobs.clear();
        is_more_search = false;

        searchManager.getCurrent_search().setOrder_by(orderBy);
        new SearchTask().execute();
    }

    public void shareSearch() {
        // Keywords and location are percent-encoded with Uri.encode, so a space becomes %20 ("java
        // dev" becomes "java%20dev").
        String url = "www.jobsearch.example/search/jobs?s=" + Uri.encode(searchManager.getCurrent_search().getKeywords()) + "&l=" + Uri.encode(searchManager.getCurrent_search().getLocation_string());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at my search : " + url);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Collapses the results column and shows the tab that showResults uses to bring it back.
     */
    public void hideResults() {
        ((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.show_results_layout)).setVisibility(View.VISIBLE);
    }

    public void showResults() {
        ((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.show_results_layout)).setVisibility(View.GONE);
    }

    /**
     * On return from other screens, the share colors are reset and both adapters are refreshed, so
     * saved-ad stars reflect any saves or deletions made meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (IntegrityChecker.checkSystem(currentActivity, this)) {
            // Reset share button colors
            ((TextView) fragment.getView().findViewById(R.id.share_text)).setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            ((TextView) fragment.getView().findViewById(R.id.action_share_font)).setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

            adapterJobs.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The ad is kept in CJGlobal so that, after login, SavedAdTask(-1) can save it without a list
     * position.
     */
    protected void launchLoginFragment(ClientAdOnline ad) {
        cjGlobal.setAdToSaved(ad);
        FragmentManager fm = getSupportFragmentManager();
        loginfragment = new FastLoginFragment();
        loginfragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putBoolean("isSavingAlert", false);
        args.putBoolean("isFromAdView", true);
        loginfragment.setArguments(args);
        loginfragment.show(fm, "login_fragment");
    }

    protected void launchSearch() {
        new SearchTask().execute();
    }

    /**
     * Renders results the manager already holds, reached from onCreate when search_done is set. It
     * records the search as recent, fills the search bar and count header, appends the new ads,
     * shows the first ad in the landscape detail pane, recomputes paging, and then honours a
     * pending save-ad action.
     */
    private void displayResults() {
        String keywords = searchManager.getCurrent_search().getKeywords();
        // The location shown and saved is the server-resolved name, not the text the user typed.
        String location = searchManager.getCurrent_results().getMeta().getResolved_query_location().getName();

        Log.d(TAG, "[RECENT_SEARCH] Saving search : " + keywords + " with location : " + location);
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.setSearch_text(keywords);
        recentSearch.setLocation_text(location);
        if (searchManager.getCurrent_search().getContract_period_code() != null) {
            recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
        }
        if (searchManager.getCurrent_search().getContract_type_code() != null) {
            recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());
        }
        cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);

        if (!searchManager.getCurrent_search().getKeywords().equals("")) {
            ((EditText) getActionBar().getCustomView().findViewById(R.id.header_what)).setText(keywords);
        }
        ((EditText) getActionBar().getCustomView().findViewById(R.id.header_where)).setText(location);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.results_list_header, null);

        String numberResults;

        // One hit uses the singular string; any other count, zero included, is formatted into the
        // plural string and lower-cased.
        if (searchManager.getCurrent_results().getFound_total() == 1) {
            numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
        } else {
            numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase();
        }

        ((TextView) headerView.findViewById(R.id.results_value)).setText(numberResults);
        ((TextView) headerView.findViewById(R.id.results_value)).setTextSize(17);

        // The header is added only once, and before setAdapter, which older Android versions
        // require for header views.
        if (!is_more_search && fragment.getListView().getHeaderViewsCount() < 1) {
            fragment.getListView().addHeaderView(headerView, null, false);
        }

        if (!is_more_search) {
            fragment.getListView().setAdapter(adapter);
        }

        // getNew_results holds only the latest batch of ads, while getCurrent_results carries the
        // totals and metadata.
        adapterJobs.addAll(searchManager.getNew_results().getClientAds());

        // If we have Detail Fragment in Landscape, display it there
        if (!is_more_search) {
            final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                    .findFragmentById(R.id.frag_detail_job);

            if (detailFragment != null && detailFragment.isInLayout()) {
                detailFragment.setFromSavedAds(false);
                // Expects at least one ad in the current results, since it reads index 0.
                detailFragment.displayFirstAd(searchManager.getCurrent_results().getClientAds().get(0));
            }
        }

        numResults = searchManager.getCurrent_results().getFound_total();
        if (is_more_search) {
            // Uses the is_more_search value that was current when the task ran, so a first page
            // resets to 1 and each extra page adds one.
            page++;
        } else {
            page = 1;
        }
        max_page = (int) (searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit());
        if (searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit() != 0) {
            max_page++;
        }

        // Clearing doingUpdate here lets the scroll listener request the next page.
        doingUpdate = false;

        adapter.notifyDataSetChanged();
        isSorting = false;

        if (cjGlobal.isOnline()) {
            fragment.refreshAlertIcon();
        }

        // doSignIn records "save-ad" in this intent; the action runs once, and removing the extra
        // stops a later results pass from saving the ad again.
        if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("save-ad")) {
            Log.d(TAG, "[BUTTON] Save ad after login");
            new SavedAdTask(-1).execute();
            getIntent().removeExtra("action");
        }
    }

    public void setResultsHeader() {
    }

    /**
     * Records whether the login is for an alert before starting the registration request.
     */
    protected void launchRegisterTask(String email, boolean isAlert) {
        loginForAlert = isAlert;
        new RegisterAsyncTask(email).execute();
    }

    /**
     * Caches the new account in CJGlobal and marks the session online. Preferences are created and
     * saved first if none exist. The locale is rebuilt from the request's own codes: language "fr"
     * and country "FR" give "fr_FR".
     */
    private void handleOKSignIn(ComRegister signInDatas) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if (userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            // getUserCountryCode comes from the parent activity; its result is upper-cased before
            // it is stored.
            userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }
        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        String localeCode = signInDatas.getComBasicParameters().getLanguage_code() + "_" + signInDatas.getComBasicParameters().getCountry_code();
        userPreferences.setLocale_code(localeCode);
        // Preferences are saved again after the account fields are copied in, so the stored copy
        // holds uid, token and login.
        cjGlobal.getDataManager().savePreferences(userPreferences);

        doSignIn();
    }

    protected void launchSignInTask(String email, String password, boolean isAlert) {
        loginForAlert = isAlert;
        new LoginAsyncTask(email, password).execute();
    }

    /**
     * Same caching as the registration overload, except that the typed password passed in is also
     * stored. The locale is only replaced when the server returns one for the user.
     */
    private void handleOKSignIn(ComSignIn signInDatas, String password) {
        ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

        cjGlobal.setUser(clientUser);
        cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
        cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
        cjGlobal.setOnline(true);

        if (userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }
        userPreferences.setUid(clientUser.getCjid());
        userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
        userPreferences.setLogin(clientUser.getEmail());
        userPreferences.setPassword(password);
        if (clientUser.getLocale_code() != null) {
            userPreferences.setLocale_code(clientUser.getLocale_code());
        }
        cjGlobal.getDataManager().savePreferences(userPreferences);

        doSignIn();

    }

    /**
     * Leaves a note in this activity's intent, "save-alert" or "save-ad" plus the current keywords
     * and location, which later passes read. It then hides the keyboard and starts the connected
     * init task for this activity.
     */
    private void doSignIn() {
        if (loginForAlert) {
            getIntent().putExtra("action", "save-alert");
            getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
            getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
        } else {
            getIntent().putExtra("action", "save-ad");
            getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
            getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
        }

        hideKeyboard();
        /* Run the connected init task */
        CJInit init = new CJInit();
        CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
        task.execute();
    }


    /**
     * Opens the login dialog in alert mode; its onComplete callback then builds and saves the
     * alert.
     */
    public void saveAlert() {
        FragmentManager fm = getSupportFragmentManager();
        loginfragment = new FastLoginFragment();
        loginfragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putBoolean("isSavingAlert", true);
        args.putBoolean("isFromAdView", false);
        loginfragment.setArguments(args);
        loginfragment.show(fm, "login_fragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the login dialog if it is showing
        super.onActivityResult(requestCode, resultCode, data);
        // Only a dialog that is currently visible receives the result, for example the return from
        // the Facebook login flow.
        if (loginfragment != null && loginfragment.isVisible()) {
            loginfragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * OnCompleteListener Implementation
     */
    @Override
    public void onComplete(boolean isSavingAlert) {

        // Ask for an e-mail if the account has none
        if (cjGlobal.getUser_2().getEmail().contains("@email-not-provided.com")) {
            FragmentManager fm = getSupportFragmentManager();
            EmailRequiredFragment emailRequiredFragment = new EmailRequiredFragment();
            emailRequiredFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // The email dialog cannot be dismissed, so the user must supply an address before
            // going on.
            emailRequiredFragment.setCancelable(false);
            emailRequiredFragment.show(fm, "email_required_fragment");
        }
        // Hides the inline login panel and refreshes the alerts badge, the alert icon and the list
        // so the stars show the logged-in state, while keeping the list visible.
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.separator_login).setVisibility(View.GONE);
        displayAlertsBadge();
        fragment.refreshAlertIcon();
        notifyList(false);
        // The parameter shadows the field. If true, the results column is shown again in portrait
        // and the alert is built as in onCreate; otherwise the ad stored before login is saved
        // with SavedAdTask(-1).
        if (isSavingAlert) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && ((LinearLayout) findViewById(R.id.results_layout)).getVisibility() == View.GONE) {
                ((LinearLayout) findViewById(R.id.results_layout)).setVisibility(View.VISIBLE);
            }

			/* if the results page was loaded with valid data set Save Search */
            ComSaveAlert datas = new ComSaveAlert(cjGlobal);
            // Assembled from the current search and its resolved location; contract codes are
            // added only when non-empty.
            datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
            datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
            datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
            datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
            if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals("")) {
                datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
            }
            if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals("")) {
                datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
            }

            fragment.saveAlert(datas);
        } else {
            // Save ad automatically after login
            new SavedAdTask(-1).execute();
        }
    }

    /**
     * Same three steps as the action-bar back button.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.webview).getVisibility() == View.VISIBLE)) {
            findViewById(R.id.jobview).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (findViewById(R.id.results_layout).getVisibility() == View.GONE)) {
            findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * SearchTask swaps footers through these accessors so it can remove the previous spinner
     * footer.
     */
    public View getFooterview() {
        return footerview;
    }

    public void setFooterview(View footerview) {
        this.footerview = footerview;
    }

	/*
     * HELPER CLASSES
	 */

    /**
     * AsyncTask to sign in a user.
     *
     * The password entered by the user is encrypted with AES128 before
     * being sent.
     *
     * If successful the auth token and user information are cached and the
     * connected init is run.
     */
    protected class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

        /**
         * The password is kept as typed: it is encrypted only for the request, while the typed
         * form is handed to handleOKSignIn.
         */
        String asyncEmail, asyncPassword;

        LoginAsyncTask(String email, String password) {
            this.asyncEmail = email;
            this.asyncPassword = password;
        }

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSignIn doInBackground(Void... v) {
            // If encryption throws, the request is still sent with this initial value.
            String safePassword = "";
            // Encrypt the password
            try {
                safePassword = Encryptor.encryptPasswordWithAES128(this.asyncPassword);
            } catch (Exception e) {
                Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
                e.printStackTrace();
            }

            // Send the request
            ComSignIn datas = new ComSignIn(cjGlobal);
            datas.getComBasicParameters().setEmail(asyncEmail);
            // Lower-casing with a fixed locale keeps the result the same on every device locale,
            // for example avoiding Turkish dotless-i rules.
            datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
            // The request runs on the background thread; readResponse in onPostExecute parses it
            // and throws the typed errors.
            datas.sendRequest(JobResultsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSignIn datas) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // A recommended upgrade only shows a dialog and sign-in continues; a mandatory
                // upgrade, a network failure, a rejected email or any other AndroidException
                // (caught last) each end in its own screen or message.
                datas.readResponse();

                // Upgrade check
                if (datas.isIs_upgrade_recommended()) {
                    Log.w(TAG, "Upgrade is recommended");
                    CommonDialogActivityTablet.displayDialogWithConfirm(JobResultsTablet.this, R.string.UPGRADE_RECOMMENDED, R.string.OK,
                            goToAndroidMarket);
                }

                // Handle data into cache
                handleOKSignIn(datas, asyncPassword);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);

            } catch (NetworkErrorException e) {
                Intent i = new Intent(JobResultsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (InvalidEmailException e) {
                // The alert login popup and the ad login popup each have their own wrong-password
                // text.
                if (loginForAlert) {
                    ((TextView) findViewById(R.id.wrong_password)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.wrong_password_ad)).setVisibility(View.VISIBLE);
                }
            } catch (AndroidException e) {
                displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * AsyncTask to register a user with an e-mail address.
     */
    protected class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {

        private String email;

        public RegisterAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComRegister doInBackground(Void... v) {
            // The account is registered with the device's country, language and full locale, and
            // auto_fill set to "1".
            ComRegister datas = new ComRegister(cjGlobal);
            datas.getComBasicParameters().setEmail(email);
            datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
            datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
            datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
            datas.getComBasicParameters().setAuto_fill("1");
            datas.sendRequest(JobResultsTablet.this);
            return datas;
        }

        @Override
        protected void onPostExecute(ComRegister datas) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                datas.readResponse();

                // Sign-in only proceeds when the response code matches the expected one; the
                // upgrade check runs either way.
                if (datas.getResponseCode() == datas.getExpectedResponseCode()) {
                    handleOKSignIn(datas);
                }

                // Upgrade check
                if (datas.isIs_upgrade_recommended()) {
                    Log.w(TAG, "Upgrade is recommended");
                    CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_RECOMMENDED, R.string.OK,
                            goToAndroidMarket);
                }
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (NetworkErrorException e) {
                Intent i = new Intent(JobResultsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (EmailAlreadyTakenException e) {
                // An email that already exists switches the matching popup from the email-only
                // view to the password view, so the user can sign in instead.
                if (loginForAlert) {
                    final View popupLogin = findViewById(R.id.popup_login);
                    final View popupLoginPassword = findViewById(R.id.popup_login_password);
                    popupLogin.setVisibility(View.GONE);
                    popupLoginPassword.setVisibility(View.VISIBLE);
                } else {
                    final View popupLogin = findViewById(R.id.popup_ad_login);
                    final View popupLoginPassword = findViewById(R.id.popup_ad_login_password);
                    popupLogin.setVisibility(View.GONE);
                    popupLoginPassword.setVisibility(View.VISIBLE);
                }
            } catch (AndroidException e) {
                displayDialog(currentActivity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
            }

        }
    }

    static class ViewHolderRecents {
        TextView recent_display;
    }

    /**
     * The mutators act directly on the list passed in, which the base ArrayAdapter also holds, so
     * getCount sees the changes. Unlike the base versions they never call notifyDataSetChanged, so
     * the caller must.
     */
    public class RecentsAdapter extends ArrayAdapter<RecentSearch> {
        private LayoutInflater mInflater;
        List<RecentSearch> recentSearch;

        public RecentsAdapter(final Context context, final int textViewResourceId, final List<RecentSearch> objects) {
            super(context, textViewResourceId, objects);
            recentSearch = objects;
        }

        public RecentsAdapter(final List<RecentSearch> objects) {
            super(JobResultsTablet.this, R.layout.recents_content, objects);
            recentSearch = objects;
        }

        @Override
        public void add(final RecentSearch object) {
            if (object != null) {
                recentSearch.add(object);
            }
        }

        @Override
        public void addAll(final Collection<? extends RecentSearch> objects) {
            Log.d(TAG, "addAll before : " + recentSearch.size());
            if (objects != null) {
                recentSearch.addAll(objects);
            }
            Log.d(TAG, "addAll after : " + recentSearch.size());
        }

        @Override
        public void remove(final RecentSearch object) {
            if (object != null) {
                recentSearch.remove(object);
            }
        }

        @Override
        public void clear() {
            recentSearch.clear();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Each row is inflated fresh; convertView is not reused.
            mInflater = getLayoutInflater();
            View contentSavedJobsView = mInflater.inflate(R.layout.recents_content, parent, false);
            ViewHolderRecents holder = new ViewHolderRecents();
            holder.recent_display = (TextView) contentSavedJobsView.findViewById(R.id.recent_display);
            contentSavedJobsView.setTag(holder);
            // Only the location is shown when there is no search text, only the search text when
            // there is no location, and otherwise "text, location", such as "nurse, Paris".
            if (recentSearch.get(position).getSearch_text().equals("")) {
                holder.recent_display.setText(recentSearch.get(position).getLocation_text());
            } else if (recentSearch.get(position).getLocation_text().equals("")) {
                holder.recent_display.setText(recentSearch.get(position).getSearch_text());
            } else {
                holder.recent_display.setText(recentSearch.get(position).getSearch_text() + ", " + recentSearch.get(position).getLocation_text());
            }

            return contentSavedJobsView;
        }
    }

    ////
    // Async task
    ////
    private class ListRecentAdsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... v) {
            // The recent searches are read from local storage off the UI thread.
            recents = cjGlobal.getDataManager()
                    .getLocalStorageManager().getRecentSearches();
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            // The adapter is built only when storage returned a list.
            if (recents != null) {
                recentsAdapter = new RecentsAdapter(JobResultsTablet.this,
                        R.layout.recents_content, recents);
            }
        }
    }


    //************
    //Delete Alert Task
    //************
    protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {
        /**
         * The key passed to the alerts manager when the deleted alert is removed locally.
         */
        String search = "";

        public DeleteAlertTask(String search) {
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            spinnerHeader.setVisibility(View.VISIBLE);
            spinnerHeader.startAnimation(spinnerAnimation);
        }

        @Override
        protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
            // Only the first prepared request is sent; it is returned so onPostExecute can parse
            // it.
            params[0].sendRequest(JobResultsTablet.this);
            return params[0];
        }

        @Override
        protected void onPostExecute(ComDeleteAlert params) {
            spinnerHeader.setVisibility(View.INVISIBLE);
            spinnerHeader.clearAnimation();
            try {
                params.readResponse();
                // On success, alert_cjid becomes -1, the alert is dropped from the local manager,
                // and the save button replaces the delete button. Failures are ignored apart from
                // a log line for a mandatory upgrade.
                alert_cjid = -1;
                cjGlobal.getAlertsManager().removeAlert(search);

                saveAlert.setVisibility(View.VISIBLE);
                deleteAlert.setVisibility(View.GONE);

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
            } catch (NetworkErrorException e) {
            } catch (SignInFailException e) {
            } catch (AndroidException e) {
            }
        }

    }

    //************
    //Set Alert Task
    //************
    protected class SetAlertTask extends AsyncTask<ComSaveAlert, Void, ComSaveAlert> {
        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSaveAlert doInBackground(ComSaveAlert... params) {
            // The caller builds and fills the ComSaveAlert; this task only sends it.
            params[0].sendRequest(JobResultsTablet.this);
            return params[0];

        }

        @Override
        protected void onPostExecute(ComSaveAlert params) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                params.readResponse();
                // The alert list is reloaded before the new alert's cjid is stored, and the save
                // button is then hidden; failures leave the UI unchanged.
                cjGlobal.getAlertsManager().loadSynch();
                alert_cjid = params.getComBasicResponse().getCjid();

                saveAlert.setVisibility(View.GONE);

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
            } catch (NetworkErrorException e) {
            } catch (AndroidException e) {
            }
        }
    }

    /**
     * Perform a job search
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            try {
                if (!is_more_search) {

                }

                // Each run inflates a new spinner footer and removes the old one when the list
                // holds exactly one footer, so footers never pile up across runs.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View oldFooterview = getFooterview();
                setFooterview(inflater.inflate(R.layout.list_jobs_loading, null));
                ((ImageView) ((RelativeLayout) getFooterview()).findViewById(R.id.spinner)).startAnimation(spinnerAnimation);
                ((ImageView) ((RelativeLayout) getFooterview()).findViewById(R.id.spinner)).setVisibility(View.VISIBLE);

                if (fragment.getListView().getFooterViewsCount() == 1) {

                    fragment.getListView().removeFooterView(oldFooterview);
                }
                fragment.getListView().addFooterView(getFooterview());
                getFooterview().setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background thread polls the manager every 150 ms until it stops loading, so the
            // results are complete when onPostExecute reads them. Interrupted sleeps are ignored.
            searchManager.startSearch();
            while (searchManager.isIs_loading()) {
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            try {
                // Closes the waiting dialog opened by sortResults; an exception here is ignored.
                waitingDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // After a page load, the footer is removed. After a first-page search, the
                // footer's frame is collapsed to height 0 but stays in the list, and the next
                // run's onPreExecute removes it.
                if (is_more_search) {
                    fragment.getListView().removeFooterView(getFooterview());
                    getFooterview().setClickable(false);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                    ((RelativeLayout) getFooterview()).findViewById(R.id.frame).setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Did we receive a bad search result ?
            if (searchManager.isErrorOccurred()) {
                Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
                // The manager's error code chooses the response: "NO_INTERNET" opens the
                // connection-problem screen, "DATABASE_MAINTENANCE" shows the maintenance dialog,
                // and every other code shows service unavailable.
                if (searchManager.getErrorField().equals("INTERNAL_ERROR")) {
                    // Unhandled by server
                    displayDialog(JobResultsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                } else if (searchManager.getErrorField().equals("NO_INTERNET")) {
                    //Cannot reach the server, just display internet problem screen
                    Intent intent = new Intent(JobResultsTablet.this, ConnectionProblemTablet.class);
                    startActivity(intent);
                } else if (searchManager.getErrorField().equals("DATABASE_MAINTENANCE")) {
                    // Database maintenance
                    displayDialog(JobResultsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
                } else {
                    // Service unavailable
                    displayDialog(JobResultsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                }
            } else {

                // Save search
                if (searchManager.getResult_status().equals("NO_RESULTS_FOUND") || searchManager.getResult_status().equals("OK")) {
                    Log.d(TAG, "[RECENT_SEARCH] Saving search : " + searchManager.getCurrent_search().getKeywords() + " with location : " + searchManager.getCurrent_search().getLocation_string());
                    RecentSearch recentSearch = new RecentSearch();
                    recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
                    recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
                    if (searchManager.getCurrent_search().getContract_period_code() != null) {
                        recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
                    }
                    if (searchManager.getCurrent_search().getContract_type_code() != null) {
                        recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());
                    }
                    cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
                }

                // Results found
                if (searchManager.getResult_status().equals("OK")) {

                    if (!searchManager.getCurrent_search().getKeywords().equals("")) {
                        ((EditText) getActionBar().getCustomView().findViewById(R.id.header_what)).setText(searchManager.getCurrent_search().getKeywords());
                    }
                    ((EditText) getActionBar().getCustomView().findViewById(R.id.header_where)).setText(searchManager.getCurrent_search().getLocation_string());

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View headerView = inflater.inflate(R.layout.results_list_header, null);
                    String numberResults;
                    if (searchManager.getCurrent_results().getFound_total() == 1) {
                        numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
                    } else {
                        numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase();
                    }
                    ((TextView) headerView.findViewById(R.id.results_value)).setText(numberResults);
                    ((TextView) headerView.findViewById(R.id.results_value)).setTextSize(17);

                    if (!is_more_search && fragment.getListView().getHeaderViewsCount() < 1) {
                        fragment.getListView().addHeaderView(headerView, null, false);
                    }
                    if (!is_more_search) {
                        fragment.getListView().setAdapter(adapter);
                    }
                    adapterJobs.addAll(searchManager.getNew_results().getClientAds());

                    // If we have Detail Fragment in Landscape, display it there
                    if (!is_more_search) {
                        final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                                .findFragmentById(R.id.frag_detail_job);

                        if (detailFragment != null && detailFragment.isInLayout()) {
                            detailFragment.setFromSavedAds(false);
                            detailFragment.displayFirstAd(searchManager.getCurrent_results().getClientAds().get(0));
                        }
                    }

                    numResults = searchManager.getCurrent_results().getFound_total();

                    if (is_more_search) {
                        page++;
                    } else {
                        page = 1;
                    }

                    max_page = (int) (searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit());
                    if (searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit() != 0) {
                        max_page++;
                    }

                    // doingUpdate is cleared only in this branch; other statuses leave it as it
                    // was.
                    doingUpdate = false;

                    // A count of zero, though the status is OK, shows a dialog whose OK button
                    // finishes the activity.
                    if (adapter.getCount() == 0) {
                        new AlertDialog.Builder(JobResultsTablet.this)
                                .setTitle(getString(R.string.NO_JOB_FOUND))
                                .setMessage(getString(R.string.NO_JOB_FOUND_TIPS))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "[NO RESULTS]");
                                        finish();
                                    }
                                })
                                .show();
                    }

                    if (cjGlobal.isOnline()) {
                        fragment.refreshAlertIcon();
                    }
                } else if (searchManager.getCurrent_results().getResult_status().equals("NO_RESULTS_FOUND")) {

                    // With no results, the detail pane's loading view is removed so it stops
                    // showing progress.
                    if (!is_more_search) {
                        final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                                .findFragmentById(R.id.frag_detail_job);

                        if (detailFragment != null && detailFragment.isInLayout()) {
                            detailFragment.removeLoadingView();
                        }
                    }

                    //No results screen
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobResultsTablet.this);

                    // The dialog cannot be dismissed by tapping outside. Reset clears both search
                    // fields; Edit refills them with the previous keywords and resolved location.
                    // Both then focus the keywords field.
                    alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));
                    alertDialogBuilder
                            .setMessage(getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.RESET), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    what_view.setText(null);
                                    what_remove.setVisibility(View.GONE);
                                    where_view.setText(null);
                                    where_remove.setVisibility(View.GONE);
                                    what_view.requestFocus();
                                }
                            })
                            .setNegativeButton(getString(R.string.EDIT), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    what_view.setText(searchManager.getCurrent_search().getKeywords());
                                    where_view.setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
                                    dialog.cancel();
                                    what_view.requestFocus();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (searchManager.getCurrent_results().getResult_status().equals("AMBIGUOUS_LOCATION")) {
                    // An ambiguous location opens the suggestion screen, flagged as coming from
                    // results.
                    Intent i = new Intent(JobResultsTablet.this, SuggestedLocationsTablet.class);
                    i.putExtra("fromResults", true);
                    startActivity(i);

                } else if (searchManager.getCurrent_results().getResult_status().equals("LOCATION_NOT_FOUND")) {
                    // The toast shows the location as typed, then the search screen is opened and
                    // this activity finishes.
                    Resources res = getResources();
                    String text = String.format(res.getString(R.string.NO_LOCATION_FOUND), searchManager.getCurrent_search().getLocation_string());
                    Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent i = new Intent(JobResultsTablet.this, JobSearchTablet.class);
                    startActivity(i);
                    finish();

                }
                // Runs after every non-error status: the list is refreshed, sorting is cleared,
                // and a pending save-ad action runs once.
                adapter.notifyDataSetChanged();
                isSorting = false;

                if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("save-ad")) {
                    Log.d(TAG, "[BUTTON] Save ad after login");
                    new SavedAdTask(-1).execute();
                    getIntent().removeExtra("action");
                }
            }
        }
    }

    // CLASSES & ADAPTERS
    ///

    static class AmbigousViewHolder {
        TextView description;
    }

    /**
     * Same mutator pattern as RecentsAdapter: it changes the given list without notifying. Each
     * row reuses the recents layout but writes into its location text view.
     */
    private class AmbigousListAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        List<String> list;

        public AmbigousListAdapter(final Context context, final int textViewResourceId, final List<String> items) {
            super(context, textViewResourceId, items);
            this.mInflater = LayoutInflater.from(context);
            list = items;
        }

        @Override
        public void add(final String object) {
            if (object != null) {
                list.add(object);
            }
        }

        @Override
        public void addAll(final Collection<? extends String> objects) {
            Log.d(TAG, "addAll before : " + list.size());
            if (objects != null) {
                list.addAll(objects);
            }
            Log.d(TAG, "addAll after : " + list.size());
        }

        @Override
        public void remove(final String object) {
            if (object != null) {
                list.remove(object);
            }
        }

        @Override
        public void clear() {
            list.clear();
        }

        @Override
        public String getItem(final int position) {
            return list.get(position);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Rows are always inflated anew, with no parent, and convertView is ignored.
            View view = mInflater.inflate(R.layout.recents_content, null);
            AmbigousViewHolder holder = new AmbigousViewHolder();
            holder.description = (TextView) view.findViewById(R.id.recent_location_display);
            view.setTag(holder);
            holder.description.setText(list.get(position));
            return view;
        }
    }

    /**
     * Deletes the saved copy of the ad at the given list position: the background step finds the
     * server cjid from the ad's md5, and on success the ad is dropped locally and the stars are
     * refreshed.
     */
    protected class DeleteAdTask extends AsyncTask<Void, Void, ComDeleteSavedAd> {

        private int index;

        public DeleteAdTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComDeleteSavedAd doInBackground(Void... v) {
            // The background thread is renamed after the task class and TAG so it can be found in
            // thread dumps.
            Thread.currentThread().setName(this.getClass().getName().toString() + "-" + TAG);
            // retrieves the cjid for the given md5
            int savedAdCjid = cjGlobal.getSavedAdsManager().getSavedAdsCjid(adapterJobs.getItem(this.index).getMd5());
            // sendRequest
            ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
            // The cjid found through the ad's md5 is sent as a string.
            datas.getComBasicParameters().setAd_cjid(String.valueOf(savedAdCjid));
            datas.sendRequest(JobResultsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComDeleteSavedAd datas) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                datas.readResponse();

                // The local saved-ads manager is updated before the adapters refresh, so the row's
                // star turns gray on redraw.
                cjGlobal.getSavedAdsManager().removeAd(adapterJobs.getItem(this.index));

                adapterJobs.notifyDataSetChanged();
                adapter.notifyDataSetChanged();

                // Update the star icon of the Detail Fragment in Landscape
                final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                        .findFragmentById(R.id.frag_detail_job);

                if (detailFragment != null && detailFragment.isInLayout()) {

                    String savedMd5;
                    // A negative index refers to the ad stored in CJGlobal rather than a list row;
                    // the detail pane's star is cleared only when it shows the same md5.
                    if (this.index >= 0) {
                        savedMd5 = adapterJobs.getItem(this.index).getMd5();
                    } else {
                        savedMd5 = cjGlobal.getAdToSaved().getMd5();
                    }
                    if (savedMd5.equals(detailFragment.getAd().getMd5())) {
                        detailFragment.updateStarIcon(false);
                    }
                }

            } catch (NetworkErrorException e) {
                Intent intent = new Intent(JobResultsTablet.this, ConnectionProblemTablet.class);
                startActivity(intent);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                // The exception runs its own execute step before the maintenance dialog appears.
                e.execute();
                displayDialog(currentActivity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Saves an ad. An index of 0 or more is a row in adapterJobs; -1 means the ad stored in
     * CJGlobal before login, which onComplete and the save-ad intent action use.
     */
    protected class SavedAdTask extends AsyncTask<Void, Void, ComSaveAd> {

        private int index;

        public SavedAdTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSaveAd doInBackground(Void... v) {
            Thread.currentThread().setName(this.getClass().getName().toString() + "-" + TAG);
            ComSaveAd datas = new ComSaveAd(cjGlobal);

            // The md5 identifies the ad to the server; the title is sent along with it.
            if (index >= 0) {
                datas.getComBasicParameters().setAd_md5(adapterJobs.getItem(this.index).getMd5());
                datas.getComBasicParameters().setAd_title(adapterJobs.getItem(this.index).getTitle());
            } else {
                datas.getComBasicParameters().setAd_md5(cjGlobal.getAdToSaved().getMd5());
                datas.getComBasicParameters().setAd_title(cjGlobal.getAdToSaved().getTitle());
            }
            datas.sendRequest(JobResultsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSaveAd datas) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                datas.readResponse();

                // The server's cjid is kept with the ad so DeleteAdTask can later look it up by
                // md5.
                int savedAdCjid = datas.getComBasicResponse().getCjid();

                if (index >= 0) {
                    cjGlobal.getSavedAdsManager().addAd(adapterJobs.getItem(this.index), savedAdCjid);
                } else {
                    cjGlobal.getSavedAdsManager().addAd(cjGlobal.getAdToSaved(), savedAdCjid);
                }

                adapterJobs.notifyDataSetChanged();

                adapter.notifyDataSetChanged();

                // Update the star icon of the Detail Fragment in Landscape
                final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                        .findFragmentById(R.id.frag_detail_job);

                if (detailFragment != null && detailFragment.isInLayout()) {

                    String savedMd5;
                    if (this.index >= 0) {
                        savedMd5 = adapterJobs.getItem(this.index).getMd5();
                    } else {
                        savedMd5 = cjGlobal.getAdToSaved().getMd5();
                    }
                    // The detail pane's star is turned on only when it shows the ad just saved.
                    if (savedMd5.equals(detailFragment.getAd().getMd5())) {
                        detailFragment.updateStarIcon(true);
                    }
                }

                Toast toast = Toast.makeText(getBaseContext(), getString(R.string.DETAIL_PAGE_AD_SAVED_CONFIRMATION), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } catch (NetworkErrorException e) {
                Intent intent = new Intent(JobResultsTablet.this, ConnectionProblemTablet.class);
                startActivity(intent);
            } catch (AlertAlreadyExistsException e) {
                // Update the star icon of the Detail Fragment in Landscape
                final DetailJobFragment detailFragment = (DetailJobFragment) getFragmentManager()
                        .findFragmentById(R.id.frag_detail_job);

                if (detailFragment != null && detailFragment.isInLayout()) {

                    String savedMd5;
                    if (this.index >= 0) {
                        savedMd5 = adapterJobs.getItem(this.index).getMd5();
                    } else {
                        savedMd5 = cjGlobal.getAdToSaved().getMd5();
                    }
                    if (savedMd5.equals(detailFragment.getAd().getMd5())) {
                        detailFragment.updateStarIcon(true);
                    }
                }

                Toast toast = Toast.makeText(getBaseContext(), getString(R.string.DETAIL_PAGE_AD_ALREADY_SAVED), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (UpgradeMandatoryException e) {
                CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(currentActivity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Caches the row's text views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView location_company;
        TextView salary;
        TextView contract_type;
        TextView description;
        TextView date;
        TextView site;
        TextView share;
        TextView favorite;
    }

    /**
     * Backed by the list built in onCreate. Mutators skip the base class's notify, so the results
     * code notifies `adapter` after appending. Rows are recycled through ViewHolder.
     */
    private class JobsListAdapter extends ArrayAdapter<ClientAdOnline> {

        private LayoutInflater mInflater;
        List<ClientAdOnline> list;

        public JobsListAdapter(Context context, int textViewResourceId, List<ClientAdOnline> items) {
            super(context, textViewResourceId, items);

            this.mInflater = LayoutInflater.from(context);
            list = items;
        }

        @Override
        public void add(ClientAdOnline object) {
            if (object != null) {
                list.add(object);
            }
        }

        @Override
        public void addAll(Collection<? extends ClientAdOnline> objects) {
            if (objects != null) {
                list.addAll(objects);
            }
        }

        @Override
        public void remove(ClientAdOnline object) {
            if (object != null) {
                list.remove(object);
            }
        }

        @Override
        public void clear() {
            list.clear();
        }

        @Override
        public ClientAdOnline getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder is stored only when no recycled view is
            // offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.results_content, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.list_title);
                holder.location_company = (TextView) convertView.findViewById(R.id.list_location_company);
                holder.salary = (TextView) convertView.findViewById(R.id.list_salary);
                holder.contract_type = (TextView) convertView.findViewById(R.id.list_contract_type);
                holder.description = (TextView) convertView.findViewById(R.id.list_description);
                holder.date = (TextView) convertView.findViewById(R.id.list_date);
                holder.site = (TextView) convertView.findViewById(R.id.list_site);
                holder.share = (TextView) convertView.findViewById(R.id.list_share);
                holder.favorite = (TextView) convertView.findViewById(R.id.list_favorite);

                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            ClientAdOnline ad = list.get(position);
            holder.title.setText(ad.title);

            // The line reads "company - loc1 | loc2"; with no company it is "loc1 | loc2", and
            // with neither the view is hidden.
            String company_locations = "";

            if (ad.company != null && ad.company.name != null) {
                company_locations += ad.company.name;
            }

            String locations = "";
            for (int i = 0; i < ad.getLocations().length; i++) {
                locations = locations + ad.getLocations()[i].getBasename();
                if (i < ad.getLocations().length - 1) {
                    locations += " | ";
                }
            }

            if (!locations.equals("")) {
                if (!company_locations.equals("")) {
                    company_locations = company_locations + " - " + locations;
                } else {
                    company_locations = company_locations + locations;
                }
            }

            if (!company_locations.equals("")) {
                holder.location_company.setText(company_locations);
                holder.location_company.setVisibility(View.VISIBLE);
            } else {
                holder.location_company.setVisibility(View.GONE);
            }

            if (ad.display_salary != null) {
                holder.salary.setText(ad.display_salary);
                holder.salary.setVisibility(View.VISIBLE);
            } else {
                holder.salary.setVisibility(View.GONE);
            }

            String contract = "";
            // The period is shown only when its code is "P"; a type is appended after " - ", or
            // stands alone when there is no period.
            if (ad.contract.period != null && ad.contract.period.equals("P")) {
                contract += cjGlobal.getContractPeriodStr(ad.contract.period);
            }
            if (ad.contract.type != null) {
                if (!contract.equals("")) {
                    contract = contract + " - " + cjGlobal.getContractTypeStr(ad.contract.type);
                } else {
                    contract += cjGlobal.getContractTypeStr(ad.contract.type);
                }
            }
            if (!contract.equals("")) {
                holder.contract_type.setText(contract);
                holder.contract_type.setVisibility(View.VISIBLE);
            } else {
                holder.contract_type.setVisibility(View.GONE);
            }

            // The highlighted ad text is HTML, so it is rendered with Html.fromHtml.
            holder.description.setText(Html.fromHtml(ad.getAd_text_highlight()));

            Integer timestamp = ad.getCreationtime();
            // The timestamp is in seconds; casting to long before multiplying avoids int overflow,
            // since 1,400,000,000 × 1000 is far above Integer.MAX_VALUE.
            Date time = new java.util.Date((long) timestamp * 1000);
            SimpleDateFormat dateFormatter;

            // Arabic devices use a fixed UK pattern such as "05 Mar 2014", Japanese devices the
            // long Japanese date, and all others "dd MMM yyyy" in the default locale.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                dateFormatter = new SimpleDateFormat();
            } else {
                dateFormatter = new SimpleDateFormat("dd MMM yyyy");
            }

            if (Locale.getDefault().getLanguage().equals("ja")) {
                holder.date.setText(SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
            } else {
                holder.date.setText(dateFormatter.format(time));
            }

            holder.site.setText(ad.site.getHostname());

            // Click on SAVE BUTTON
            holder.favorite.setTag(position);
            // The position tag lets saveButton and deleteButton find the ad in adapterJobs.
            holder.favorite.setOnClickListener(saveButton);

            holder.share.setVisibility(View.GONE);

            // Color social buttons
            if (cjGlobal.isOnline()) {
                // When online, a saved ad gets an orange star and the delete listener, and any
                // other ad a gray star and the save listener. When offline, the save listener set
                // above stays in place.
                if (cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5())) {
                    // Paint in orange if it is in Saved Ads
                    holder.favorite.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
                    holder.favorite.setOnClickListener(deleteButton);
                } else {
                    holder.favorite.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
                    holder.favorite.setOnClickListener(saveButton);
                }
            }

            ((TextView) convertView.findViewById(R.id.list_share)).setTypeface(iconFont);
            ((TextView) convertView.findViewById(R.id.list_share)).setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            ((TextView) convertView.findViewById(R.id.list_favorite)).setTypeface(iconFont);

            // getCurrentIndex counts one higher than adapter positions, so rows are compared with
            // position + 1. The matching row is marked selected; the others get the default
            // background.
            if (fragment.getCurrentIndex() == (position + 1)) {
                ((LinearLayout) convertView.findViewById(R.id.layout_result)).setSelected(true);
                ((LinearLayout) convertView.findViewById(R.id.layout_result)).setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.layout_result)).setBackground(getResources().getDrawable(R.drawable.background_listitem_white));
            }

            return convertView;
        }
    }

    /**
     * Reloads the alerts, finds the alert id for the current search, then starts a search.
     */
    private class ListAlertsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... v) {
            cjGlobal.getAlertsManager().loadSynch();
            return null;
        }

        @Override
        protected void onPostExecute(Void datas) {
            Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
            String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
            String location = cjGlobal.getSearchManager().getCurrent_search().getLocation_string();

            // Whitespace is trimmed and collapsed so the lookup matches stored alerts: "  java
            // dev " becomes "java dev".
            search = search.trim().replaceAll("\\s+", " ");
            location = location.trim().replaceAll("\\s+", " ");

            alert_cjid = cjGlobal.getAlertsManager().isSavedAlerts(search, location);

            System.out.println("alert_cjid    before search   " + alert_cjid);
            new SearchTask().execute();
        }
    }

    /**
     * Shares one ad's preview link as plain text and logs an analytics event first. The row
     * position comes from the view tag.
     */
    View.OnClickListener shareAd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics
            Tracker t = cjGlobal.getTracker(
                    CJGlobal.TrackerName.APP_TRACKER);

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("AdViewUI")
                    .setAction("share_ad")
                    .setLabel("share_ad")
                    .build());

            int index = (Integer) v.getTag();
            ((TextView) v.findViewById(R.id.list_share)).setTextColor(getResources().getColor(R.color.COLOR_ORANGE));

            String url = adapterJobs.getItem(index).getPreview_url();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            //Set subject
            String title = getResources().getString(R.string.SHARING_ADS_MESSAGE_TITLE);
            // The placeholder tokens are replaced literally: the first with the app-name string,
            // the second with the ad title, the third with the preview URL.
            title = title.replace("%1$1$@", getResources().getString(R.string.ICON_NAME_ANDROID));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            //Set text
            String message = getResources().getString(R.string.SHARING_ADS_MESSAGE_CONTENT);
            message = message.replace("%1$1$@", getResources().getString(R.string.ICON_NAME_ANDROID));
            message = message.replace("%2$2$@", adapterJobs.getItem(index).getTitle()).replace("%3$3$@", url);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    };

    /**
     * When online, the star turns orange immediately and SavedAdTask saves the row. Otherwise the
     * ad is stored in CJGlobal and the login dialog opens; onComplete(false) then saves it with
     * SavedAdTask(-1).
     */
    View.OnClickListener saveButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();

            TextView view = ((TextView) v.findViewById(R.id.list_favorite));

            if (cjGlobal.isOnline()) {
                // Analytics
                Tracker t = cjGlobal.getTracker(
                        CJGlobal.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SearchResultsUI")
                        .setAction("save_ad")
                        .setLabel("logged")
                        .build());

                ((TextView) v.findViewById(R.id.list_favorite)).setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
                Log.d(TAG, "[BUTTON] Save");
                new SavedAdTask(index).execute();

            } else {
                cjGlobal.setAdToSaved(adapterJobs.getItem(index));
                FragmentManager fm = getSupportFragmentManager();
                loginfragment = new FastLoginFragment();
                loginfragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                Bundle args = new Bundle();
                args.putBoolean("isSavingAlert", false);
                args.putBoolean("isFromAdView", false);
                loginfragment.setArguments(args);
                loginfragment.show(fm, "login_fragment");
            }

        }
    };

    /**
     * The star turns gray right away, before DeleteAdTask confirms with the server.
     */
    View.OnClickListener deleteButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            ((TextView) v.findViewById(R.id.list_favorite)).setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            Log.d(TAG, "[BUTTON] Delete");
            new DeleteAdTask(index).execute();
        }
    };

    /**
     * Only marks the tapped row as selected.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            ((LinearLayout) v.findViewById(R.id.layout_result)).setSelected(true);
        }
    };

    /**
     * The chosen suggestion replaces the location string, and the search runs again with it.
     */
    AdapterView.OnItemClickListener ambigousItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            searchManager.getCurrent_search().setLocation_string(ambigousAdapter.getItem(position));
            new SearchTask().execute();
        }
    };

    /**
     * Runs the current search again unchanged.
     */
    DialogInterface.OnClickListener retrySearch = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new SearchTask().execute();
        }
    };

    /**
     * Resets the shared search, fills it from the chosen recent entry, sets locale and language
     * boost, and opens a new results activity. That activity has no extras, so its onCreate runs a
     * fresh SearchTask.
     */
    AdapterView.OnItemClickListener recentsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            SearchManager searchManager = cjGlobal.getSearchManager();
            searchManager.resetSearch();

            searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
            searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());

            UserPreferences userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
            // Preferences are created and saved with the device locale when none are stored, so
            // the locale read below has a value.
            if (userPreferences == null) {
                userPreferences = new UserPreferences();
                userPreferences.setLocale_code(Locale.getDefault().toString());
                cjGlobal.getDataManager().savePreferences(userPreferences);
            }

            String language_code;
            if (userPreferences.getLocale_code() == null) {
                language_code = Locale.getDefault().getDisplayLanguage();
            } else {
                language_code = userPreferences.getLocale_code();
            }
            searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
            searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());

            Intent intent = new Intent(JobResultsTablet.this, JobResultsTablet.class);
            startActivity(intent);
        }
    };

}
