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
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class MenuActivity extends CommonDialogActivity {

	private LayoutInflater inflater;
	private Animation spinnerAnimation;
	private ImageView spinnerHeader;
	private RelativeLayout appFrame;
	/**
	 * Filled once for all instances. Every id must name a RelativeLayout inside menuFrame, or
	 * setUpListeners fails while casting or attaching its listener.
	 */
	protected static List<Integer> rowViewIds = new ArrayList<Integer>();
	protected Typeface iconfont;

	// Tag used to identify Log messages and point to Activity concerned
	protected static final String TAG = "MenuActivity";

	/**
	 * This is in dp, converted to pixels in slideMenu. The other durations are in milliseconds,
	 * and MAX_SCROLL_NOT_MOVED is in pixels of scroll.
	 */
	static final int WIDTH_RIGHT_BORDER_MENU = 40;
	static final int LOADING_MARGIN_REMOVE = 350;
	static final int DURATION_SLIDE_MENU = 250;
	static final int MAX_SCROLL_NOT_MOVED = 35;
	private boolean isLoggedIn = false;
	int endOffset = 120;
	int widthMenu = 0;
	private RelativeLayout menuFrame;
	private LinearLayout hideMenuBar;
	private ScrollView scrollMenu;
	private View selectedMenuRow;
	private boolean hasRowSelected = false;
	private boolean hasMoved = false;
	private int scrollY = 0;

	protected Activity activity;
	protected AlertDialog waitingDialog;
	private CJGlobal global;

	// We declare the ids of the rows in the menu
	static {
		rowViewIds.add(R.id.menuSignIn);
		rowViewIds.add(R.id.menuSearch);
		rowViewIds.add(R.id.menuRecentSearch);
		rowViewIds.add(R.id.menuSavedAds);
		rowViewIds.add(R.id.menuAlerts);
		rowViewIds.add(R.id.menuSharing);
		rowViewIds.add(R.id.menuSettings);
		rowViewIds.add(R.id.menuAbout);
		rowViewIds.add(R.id.menuEveryCar);
		rowViewIds.add(R.id.menuEveryHouse);
		rowViewIds.add(R.id.menuEveryCourse);
		rowViewIds.add(R.id.menuDateMe);
		rowViewIds.add(R.id.menuMeetMe);
	}

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState, int contentLayoutId) {
		super.onCreate(savedInstanceState);

		// Initialisation
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must be called before content is set, so the order of these two
		// lines matters.
		setContentView(R.layout.layout_global_app_and_menu);

		global = (CJGlobal) getApplication();
		activity = this;

		global.getTracker(CJGlobal.TrackerName.APP_TRACKER);

		// Hide keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Check if user already logged in or not
		try{
			// If the login check throws, the splash screen is started but setup still continues
			// here, and isLoggedIn keeps its previous value.
			isLoggedIn = global.isOnline();
		}catch (Exception e){
			Intent i = new Intent(activity,SplashScreen.class);
			startActivity(i);
		}

		displayCorrectRows();

		appFrame = (RelativeLayout) findViewById(R.id.contentFrame);

		menuFrame = (RelativeLayout) findViewById(R.id.menuFrame);
		hideMenuBar = (LinearLayout) findViewById(R.id.hideMenuBar);
		spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);

		inflater = LayoutInflater.from(this);
		// Add the specific Activity layout
		LinearLayout contentLayoutIdView = (LinearLayout) inflater.inflate(contentLayoutId, null);
		// The root of each subclass's content layout must be a LinearLayout, or this cast fails.
		appFrame.addView(contentLayoutIdView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		displayIcons();

		displayAlertsBadge();

		// Add listeners on specific classes
		setUpListeners();

		RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);

		scrollMenu = (ScrollView) menuFrame.findViewById(R.id.scrollMenu);
		scrollMenu.setOnTouchListener(new HighlightMenuTouchListener());

		hideMenuBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Hide the menu
						hideMenu();
						break;
				}
				return false;
			}
		});

		// Set up listener for sliding menu
		menuBtn.setOnClickListener(new SlidingMenuButton());

		// Take width to make it fit the menu 
		endOffset = menuBtn.getWidth();
		
		// Attach spinner for loading
		View loadDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
		waitingDialog = new AlertDialog.Builder(this)
				.setView(loadDialog).create();

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is read again on every resume, so the sign-in row disappears after the user
		// signs in on another page.
		global = (CJGlobal) getApplication();
		activity = this;
		try{
			isLoggedIn = global.isOnline();
		}catch (Exception e){
			Intent i = new Intent(activity,SplashScreen.class);
			startActivity(i);
		}	
		displayCorrectRows();
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Intiialisation of the icons
	 */
	private void displayIcons() {
		iconfont = FontsLoader.getTypeface(this, 0);

		TextView fontView;

		// Sign in
		fontView = (TextView) findViewById(R.id.menuSignInImageFont);
		fontView.setTypeface(iconfont);

		// Search
		fontView = (TextView) findViewById(R.id.menuSearchImageFont);
		fontView.setTypeface(iconfont);

		// Recent
		fontView = (TextView) findViewById(R.id.menuRecentImageFont);
		fontView.setTypeface(iconfont);

		// My Jobs
		fontView = (TextView) findViewById(R.id.menuSavedAdsImageFont);
		fontView.setTypeface(iconfont);

		// Alerts
		fontView = (TextView) findViewById(R.id.menuAlertsImageFont);
		fontView.setTypeface(iconfont);

		// Share
		fontView = (TextView) findViewById(R.id.menuSharingImageFont);
		fontView.setTypeface(iconfont);

		// Settings
		fontView = (TextView) findViewById(R.id.menuSettingsImageFont);
		fontView.setTypeface(iconfont);

		// About
		fontView = (TextView) findViewById(R.id.menuAboutImageFont);
		fontView.setTypeface(iconfont);

		// Menu button
		fontView = (TextView) appFrame.findViewById(R.id.leftButton_menu);
		fontView.setTypeface(iconfont);

		// Back button
		fontView = (TextView) appFrame.findViewById(R.id.leftButton_back);
		fontView.setTypeface(iconfont);


	}


	/**
	 * Display the right rows of menu depending on if user is logged in or not
	 */
	protected void displayCorrectRows() {
		// Rows are only ever hidden here, never shown again, so a signed-out state later on leaves
		// the sign-in row hidden in this instance.
		if (isLoggedIn) {
			
			// Sign in
			RelativeLayout menuSignIn = (RelativeLayout) findViewById(R.id.menuSignIn);
			menuSignIn.setVisibility(View.GONE);
			LinearLayout separatorTop = (LinearLayout) findViewById(R.id.separator_signin_top);
			separatorTop.setVisibility(View.GONE);
			LinearLayout separatorBottom = (LinearLayout) findViewById(R.id.separator_signin_bottom);
			separatorBottom.setVisibility(View.GONE);
		}
	}
	
	public void displayAlertsBadge(){
		RelativeLayout notif_frame = null;
		TextView notif_value = null;		
		
		int nbNewAlerts = global.getNbAlertsNew();
		// This only ever shows the badges; updateAlertsBadge is the call that hides them when the
		// count drops to zero.
		if(global.isOnline() && nbNewAlerts > 0){
			
			// Alerts
			notif_frame = (RelativeLayout) findViewById(R.id.notif_menu);
			notif_frame.setVisibility(View.VISIBLE);
			notif_value = (TextView) findViewById(R.id.notif_menu_value);
			notif_value.setText(String.valueOf(nbNewAlerts));
			
			// Alerts
			notif_frame = (RelativeLayout) appFrame.findViewById(R.id.notif);
			notif_frame.setVisibility(View.VISIBLE);
			notif_value = (TextView) appFrame.findViewById(R.id.notif_value);
			notif_value.setText(String.valueOf(nbNewAlerts));
			
		}
	}
	
	public void updateAlertsBadge(){
		RelativeLayout notif_frame = null;
		TextView notif_value = null;		
		
		int nbNewAlerts = global.getNbAlertsNew();
		if(global.isOnline() && nbNewAlerts > 0){
			
			// Alerts
			notif_frame = (RelativeLayout) findViewById(R.id.notif_menu);
			notif_frame.setVisibility(View.VISIBLE);
			notif_value = (TextView) findViewById(R.id.notif_menu_value);
			notif_value.setText(String.valueOf(nbNewAlerts));
			
			// Alerts
			notif_frame = (RelativeLayout) appFrame.findViewById(R.id.notif);
			notif_frame.setVisibility(View.VISIBLE);
			notif_value = (TextView) appFrame.findViewById(R.id.notif_value);
			notif_value.setText(String.valueOf(nbNewAlerts));
			
		}else{
			
			// Alerts
			notif_frame = (RelativeLayout) findViewById(R.id.notif_menu);
			notif_frame.setVisibility(View.GONE);
			
			// Alerts
			notif_frame = (RelativeLayout) appFrame.findViewById(R.id.notif);
			notif_frame.setVisibility(View.GONE);
		}
	}
	
	public void countNewAlerts(){
		int newAlerts = 0; 
		for (int i = 0; i<global.getAlertsManager().getAlerts().size(); i++){
			// Only the exact string "1" counts as new; a null flag throws here.
			if (((ClientUserAlert) global.getAlertsManager().getAlerts().get(i)).getIs_new().equals("1")){
				newAlerts = newAlerts + 1;
			}
		}
		global.setNbAlertsNew(newAlerts);
		updateAlertsBadge();
	}

	/**
	 * Trigger menu to slide
	 */
	public void slideMenu() {

		// Launch slide
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH_RIGHT_BORDER_MENU, this.getResources().getDisplayMetrics());
		// This is recomputed on every toggle from the current frame width; 40 dp of content stays
		// visible beside the open menu. The hide and slide-back timers reuse this value.
		widthMenu = appFrame.getWidth() - (int) px;
		// The menu counts as hidden only once a hide animation has finished.
		if (menuFrame.getVisibility() == View.INVISIBLE) {
			showMenu(px);
		} else {
			hideMenu();
		}
	}

	/**
	 * Show the menu, called by slideMenu if the menu is hidden
	 *
	 * @param marginRight
	 */
	protected void showMenu(final float marginRight) {
		
		displayAlertsBadge();
		
		// The menu is made visible before the slide starts so it is revealed under the moving
		// content.
		menuFrame.setVisibility(View.VISIBLE);
		new CountDownTimer(DURATION_SLIDE_MENU, 20) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The offset runs from 0 towards -widthMenu as millisUntilFinished falls from 250
				// to 0, so the content slides right and uncovers the menu. For example, with a
				// 1080 px frame at density 3, marginRight is 120 and widthMenu is 960. At 250 ms
				// left the offset is -960 + 960 = 0, and at 125 ms it is -960 + 480 = -480. The
				// product is taken before the division, so the integer step is not truncated to
				// zero.
				appFrame.scrollTo(-(appFrame.getWidth() - (int) marginRight) + ((int) millisUntilFinished * widthMenu / DURATION_SLIDE_MENU), 0);
			}

			@Override
			public void onFinish() {
				// Ticks come every 20 ms and the last one may land short of the end, so the final
				// position is set exactly here.
				appFrame.scrollTo(-widthMenu, 0);
			}
		}.start();

		hideMenuBar.setVisibility(View.VISIBLE);
		hideMenuBar.setOnClickListener(new SlidingMenuButton());
	}


	/**
	 * Hide the menu, called by slideMenu if the menu is visible or when clicking at the right part of the screen
	 */
	protected void hideMenu() {
		new CountDownTimer(DURATION_SLIDE_MENU, 20) {
			@Override
			public void onTick(long millisUntilFinished) {
				// This is the reverse of showMenu: the offset goes from -widthMenu back towards 0,
				// using the widthMenu stored by the last slideMenu call.
				appFrame.scrollTo(-((int) millisUntilFinished * widthMenu / DURATION_SLIDE_MENU), 0);
			}

			@Override
			public void onFinish() {
				appFrame.scrollTo(0, 0);
				// The frame is hidden only after the content is back at 0. Until then slideMenu
				// still sees it as visible, so a second toggle during the slide calls hideMenu
				// again.
				menuFrame.setVisibility(View.INVISIBLE);
			}
		}.start();

		hideMenuBar.setVisibility(View.GONE);
		hideMenuBar.setOnClickListener(null);
	}

	/**
	 * Called when user select a row in the menu (links should be leading to other pages)
	 *
	 * @param viewId
	 */
	public void selectRowMenu(int viewId) {
		currentViewRowId = viewId;
	}

	/**
	 * A value of -1 means no row has been chosen yet, so the first tap on any row navigates.
	 */
	int currentViewRowId = -1;

	/**
	 * Method used to get the page to go to (or special cases) for the clicked menu row
	 */
	protected void mapGoToAction(int clickedViewId) {
		Intent i = null;
		boolean isGooglePlayLink = false;
		boolean isSharingAction = false;
		int loadingViewId = R.layout.layout_loading;
		
		switch (clickedViewId) {

			case R.id.menuSignIn:
				i = new Intent(this, Login.class);
				break;
				
			case R.id.menuSearch:
				i = new Intent(this, JobSearch.class);
				break;
					
			case R.id.menuRecentSearch:
				i = new Intent(this, Recents.class);
				break;
					
			case R.id.menuSavedAds:
				i = new Intent(this, SavedJobsView.class);
				break;

			case R.id.menuAlerts:
				i = new Intent(this, Alerts.class);
				break;

			case R.id.menuSharing:
				isSharingAction = true;
				String url = "www.jobsearch.example";
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, look at this app !!! : " + url);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				break;
					
			case R.id.menuSettings:
				i = new Intent(this, Settings.class);
				break;
					
			case R.id.menuAbout:
				i = new Intent(this, About.class);
				break;

			case R.id.menuEveryCar:
				
				isGooglePlayLink = true;
				Intent intentEveryCar = new Intent(Intent.ACTION_VIEW);
				intentEveryCar.setData(Uri.parse("market://details?id=com.everycar.android"));
				intentEveryCar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intentEveryCar);
				
				break;
			case R.id.menuDateMe:
				
				isGooglePlayLink = true;
				Intent intentDateMe = new Intent(Intent.ACTION_VIEW);
				intentDateMe.setData(Uri.parse("market://details?id=com.dateme.android"));
				intentDateMe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intentDateMe);
				
				break;
			case R.id.menuMeetMe:
				
				isGooglePlayLink = true;
				Intent intentMeetMe = new Intent(Intent.ACTION_VIEW);
				intentMeetMe.setData(Uri.parse("market://details?id=com.meetme.android.activities"));
				intentMeetMe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intentMeetMe);
				
				break;
		default:
			break;

		}

		// Play Store links and sharing open another app and leave the menu as it is. Every other
		// id, including unknown ones where no intent is set, slides the menu closed.
		if (!isGooglePlayLink && !isSharingAction) {

			if (i != null)
			{
				// Together with overridePendingTransition(0, fade_out) in onFinish, the new page
				// appears without an enter animation while the old content fades.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}

			// Now we want to prepare the loading progressbar in order to change the content quickly
			LinearLayout loadingView = null;
			if (i != null) {
				loadingView = (LinearLayout) inflater.inflate(loadingViewId, null);

				// Not every loading layout has a title view; a missing one is ignored.
				try {
					TextView title = (TextView) loadingView.findViewById(R.id.title);
					title.setText(R.string.LOADING);
				} catch (Exception e) {
					// Do nothing, no loading msg for that view type
				}

				spinnerHeader = (ImageView) loadingView.findViewById(R.id.loadingSpinner);
				spinnerHeader.startAnimation(spinnerAnimation);

				// Add progress bar
				appFrame.addView(loadingView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}

			// Add slide
			new CountDownTimerSlideBack(DURATION_SLIDE_MENU, 20, loadingView, i).start();
		}
	}

	/**
	 * Set up listeners on menu
	 */
	protected void setUpListeners() {
		// For all rows of menu
		for (int i = 0; i < rowViewIds.size(); i++) {
			RelativeLayout menuRowFrame = (RelativeLayout) menuFrame.findViewById(rowViewIds.get(i));
			menuRowFrame.setOnTouchListener(new HighlightMenuRow());
		}

	}

	/**
	 * Listener used for general menu
	 */
	public class SlidingMenuButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			slideMenu();
		}

	}

	/**
	 * Listener used to handle the case when a row of the menu is tapped
	 */
	public class HighlightMenuRow implements View.OnTouchListener {

		/**
		 * Change the couleur of the line
		 */
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("HighlightMenuRow DOWN");

					// Store the current scrollY and selected row
					scrollY = scrollMenu.getScrollY();
					selectedMenuRow = v;

					// The row is tapped: store information and change background
					RelativeLayout row = (RelativeLayout) menuFrame.findViewById(v.getId());
					row.setBackgroundColor(getResources().getColor(R.color.MENU_BACKGROUND_SELECTED));

					// Start a handler in order to make the background disappear after the given number of ms
					new Handler().postDelayed(new RemoveBackgroundRunnable(v), 500);

					// Store that we have a row selected
					hasRowSelected = true;
					hasMoved = false;

					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
			}
			// Returning false leaves the press unconsumed, so the scroll view and its listener
			// still receive the gesture.
			return false;
		}
	}

	/**
	 * Listener in charge of highlighting and event
	 */
	public class HighlightAnyRow implements View.OnTouchListener {

		/**
		 * Listener in charge of getting the tap event on general menu and application. It resets the background of the line after a delay
		 */
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("HighlightAnyRow DOWN");

					// Start a handler in order to make the background disappear after the given number of ms
					new Handler().postDelayed(new RemoveBackgroundRunnable(v), 1000);

					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					System.out.println("HighlightAnyRow UP");
					break;
			}
			return false;
		}
	}

	public class HighlightMenuTouchListener implements View.OnTouchListener {

		/**
		 * Listener in charge of getting the general event on the menu and called events of row if the menu is scrolled so that it can cancel events
		 */
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					
					// The distance is in pixels of scroll since the press. More than 35 counts as
					// a scroll rather than a tap.
					if (Math.abs(scrollY - scrollMenu.getScrollY()) > MAX_SCROLL_NOT_MOVED) {
						hasMoved = true;
					}
					
					break;

				case MotionEvent.ACTION_UP:
					System.out.println("HighlightMenuTouchListener UP");

					// Navigation happens on the scroll view's release, not the row's own. The row
					// listener only records which row was pressed, and a scroll beyond the
					// threshold cancels it.
					if (hasRowSelected && selectedMenuRow != null && !hasMoved) {
						// Tapping the row of the page already shown only closes the menu instead
						// of reopening that page.
						if (currentViewRowId != selectedMenuRow.getId()) {
							
							System.out.println("UP!");
							
							// This is cleared before navigating so that a later release without a
							// new press cannot start the action again.
							hasRowSelected = false;
							int shownRowId = currentViewRowId;
							selectRowMenu(selectedMenuRow.getId());
							mapGoToAction(selectedMenuRow.getId());
							// This page stays the one shown here once the user comes back to it
							currentViewRowId = shownRowId;
						} else {
							hideMenu();
						}
					} else if (hasMoved) {
						hasRowSelected = false;
					}

					break;
			}
			return false;
		}
	}


	/**
	 * Allow to make the background of the menu row disappear after X milliseconds
	 */
	public class RemoveBackgroundRunnable implements Runnable {

		View v;

		public RemoveBackgroundRunnable(View v){
			this.v = v;
		}

		@Override
		public void run() {
			if(v != null)
			{
				RelativeLayout row = (RelativeLayout) menuFrame.findViewById(v.getId());
				row.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_MENU));
			}
		}
	}

	private class TimerTaskRemoveLoading extends TimerTask {
		View loadingView;

		public TimerTaskRemoveLoading(View loadingView) {
			this.loadingView = loadingView;
		}

		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				public void run() {
					// Hide current activity, remove progress bar and show new content at same time
					activity.setVisible(false);
					appFrame.removeView(loadingView);
					// The current activity stays hidden for 150 ms after the spinner is removed,
					// and is then shown again.
					new Handler().postDelayed(new ActivityVisibilityTask(), 150);
				}
			});
		}

	}

	private class ActivityVisibilityTask extends TimerTask {

		@Override
		public void run() {
			// Show the current activity again
			try {
				activity.setVisible(true);
			} catch (Exception e) {
				// Nothing to do
			}

		}
	}

	/**
	 * Manage the slide of the content (left/right assuming we are displaying main menu)
	 */
	private class CountDownTimerSlideBack extends CountDownTimer {

		boolean animationStarted = false;
		Intent intent;
		View loadingView;

		public CountDownTimerSlideBack(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public CountDownTimerSlideBack(long millisInFuture, long countDownInterval, View loadingView, Intent intent) {
			super(millisInFuture, countDownInterval);
			this.loadingView = loadingView;
			this.intent = intent;
		}

		public void onFinish() {
			appFrame.scrollTo(0, 0);
			menuFrame.setVisibility(View.INVISIBLE);

			// Transition in case the user clicked on a page (sliding menu closing)
			if (this.intent != null) {
				// The next activity starts only once the slide has finished, so the closing
				// animation is never cut off.
				startActivity(this.intent);
				// No enter animation, fade out the current content
				activity.overridePendingTransition(0, R.anim.fade_out);

				if (loadingView != null) {
					// Schedule the execution
					new Handler().postDelayed(new TimerTaskRemoveLoading(loadingView), LOADING_MARGIN_REMOVE);
				}
			}
		}

		public void onTick(long millisUntilFinished) {

			if (!animationStarted && millisUntilFinished < 200) {
			}

			appFrame.scrollTo(-((int) millisUntilFinished * widthMenu / DURATION_SLIDE_MENU), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware menu key toggles the sliding menu and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			slideMenu();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.w(TAG, "GO TO ANDROID MARKET");
			Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android.view");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			startActivity(marketIntent);
		}
	};

	public UserPreferences getUserPreferences() {
		UserPreferences userPreferences = global.getDataManager().getPreferences();
		
		// On first use, preferences are built from the device locale and country and saved at
		// once.
		if(userPreferences == null){
			userPreferences = new UserPreferences();
			// If never launched settings before, or never saved
			
			userPreferences.setLocale_code(Locale.getDefault().toString());
			// When the network gives no country, this saves an empty code. The background lookup
			// started in getUserCountryCode overwrites it later on the same preferences object.
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			
			global.getDataManager().savePreferences(userPreferences);
		}
		
		return userPreferences;
		
	}
	
	// Initiating edittext
	public void initEditText(final EditText field, final RelativeLayout remove) {
		// Display the remove button when text changed
		field.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				remove.setVisibility(View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For editor actions the key event may be null, so it is checked before reading
				// the key code.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					
					return true;
				}
				return false;
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setText fires afterTextChanged, which makes the remove button visible again.
				// Hiding it must therefore come after this line, or the button would reappear.
				field.setText(null);
				field.requestFocus();
				remove.setVisibility(View.GONE);
			}
		});

	}
	
	protected String getUserCountryCode(UserPreferences userPreferences) {

		// First we try to get the user's country code from the mobile
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String country_code = telephonyManager.getNetworkCountryIso();
		
		// An empty code starts an asynchronous lookup but is still returned at once; the result
		// arrives only through GetGeolocationFromApiTask.
		if(country_code == null || country_code.equals("")){			
			// If not available from mobile, we try to get the user's country code from it's IP address
			ComGetGeolocationByIP datas = new ComGetGeolocationByIP(global);
			new GetGeolocationFromApiTask(userPreferences).execute(datas);
		}

		return country_code;

	}

	// Get the geolocation of the user
	private class GetGeolocationFromApiTask extends AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP> {
		
		UserPreferences userPreferences;
		
		public GetGeolocationFromApiTask(UserPreferences userPreferences){
			this.userPreferences = userPreferences;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			
			// Send request to get the user geolocation
			params[0].sendRequest(MenuActivity.this);
			return params[0];
			
		}

		protected void onPostExecute(ComGetGeolocationByIP params) {
			try {
				// Process the response
				params.readResponse();
				String country_code = params.getComBasicResponse().getCountry_code();
				// The fallback order is: the API's country, then the device locale's country, then
				// a string resource named after the language code.
				if(country_code != null && !country_code.equals("")){
					userPreferences.setUser_country_code(country_code);
					
					// Store location in preferences
					global.getDataManager().savePreferences(userPreferences);
				}else{	
					// Our api didn"t return any results
					// Then we try to get the country code given the locale available on device 
					String localeCountryCode = getResources().getConfiguration().locale.getCountry();
					if(localeCountryCode == null || localeCountryCode.equals("")){
						
						// Else, we try to get the country given the language code
						String languageCode = getResources().getConfiguration().locale.getLanguage();
						String variant = getResources().getConfiguration().locale.getVariant();
						// Only these two variants are kept, giving a resource name such as
						// "zh_HANT" for language "zh" with variant "HANT".
						if("HANS".equals(variant) || "HANT".equals(variant)){
							languageCode += "_" + variant;
						}
						String languageCountryCode = null;
						// getIdentifier returns 0 when no string has that name.
						int resId = getResources().getIdentifier(languageCode, "string", getPackageName());
						if (resId != 0) {
							languageCountryCode = getString(resId);
							
							userPreferences.setUser_country_code(languageCountryCode);
							global.getDataManager().savePreferences(userPreferences);
						}
					}else{
						// We found the country code of the user given its locale of mobile
						userPreferences.setUser_country_code(localeCountryCode);
						global.getDataManager().savePreferences(userPreferences);
					}					
				}
			} catch (NetworkErrorException e) {
				
				// Connection problem
				// Go to "connection problem" Activity
				Intent i = new Intent(MenuActivity.this, ConnectionProblem.class);
				startActivity(i);

			} catch (DatabaseMaintenanceException e) {
				
				// The API is in maintenance
				e.execute();
				displayDialog(MenuActivity.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
				
			} catch (AndroidException e)
			{
			    // The Android App is in maintenance
				e.execute();
				displayDialog(MenuActivity.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
			
		}
		
	}
}
