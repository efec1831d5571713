/*
 * Builds the shared tablet screen: a custom action bar whose menu button toggles a drop-down menu,
 * a search header with "what" and "where" fields, and side-menu entries that each open another
 * tablet screen. A search copies the two fields, the user preferences and the device locale into
 * the current search of the application's SearchManager through prepareSearchManager, then opens
 * JobResultsTablet. Location fixes from the network provider are stored between onResume and
 * onPause. The locate button sends the stored coordinates in GetLocationFromCoordinatesTask and
 * writes the returned place name into the "where" field. Subclasses enter through onCreate(Bundle,
 * int), passing a layout that contains every view id looked up here.
 */
package com.jalvelia.android.view.tablet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.comobjects.ComGetNearestLocation;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

/**
 * Base class for tablet screens. Most setup happens in the two-argument onCreate, so a subclass
 * that never calls it leaves the fields below unset.
 */
public class TabletActivity extends CJActivityTablet {
	
	private static final String TAG = "TabletActivity";
	
	/**
	 * Application object, cast from getApplication(). It supplies the search manager, the data
	 * manager holding preferences, the isOnline flag and the new-alerts count.
	 */
	private CJGlobal cjGlobal;
	/**
	 * Typeface index 0 from FontsLoader, applied to every icon TextView. setIconFont only changes
	 * the field, so views that were already styled keep the typeface they were given.
	 */
	protected Typeface iconFont;

	/**
	 * Bound in initSearchBar. prepareSearchManager and hideKeyboard read these fields, so
	 * initSearchBar must run before either of them.
	 */
	protected EditText what_view;
	protected EditText where_view;
	/**
	 * Clear buttons for the two fields. A text change shows them, and a tap empties the field and
	 * hides them again.
	 */
	protected RelativeLayout what_remove;
	protected RelativeLayout where_remove;
	private RelativeLayout locate_button;

	private SearchManager searchManager;
	private UserPreferences userPreferences;

	private Location currentLocation;
	/**
	 * Both start at 0.0, and the locate handler reads 0.0/0.0 as "no fix yet". updateLocation
	 * overwrites them with each fix the listener receives.
	 */
	double currentLatitude, currentLongitude;
	private LocationManager locationManager;
	private LocationListener locationListener;

	/**
	 * Set through setIsHome. When true, the home action in onOptionsItemSelected is consumed
	 * without starting JobSearchTablet.
	 */
	private boolean isHome;

	/**
	 * Not the framework override: a subclass calls it from its own onCreate with its layout id.
	 * setContentView must run before any findViewById below, or those lookups find nothing. When
	 * IntegrityChecker.checkSystem returns false, the whole block is skipped, so the search
	 * manager, action bar, menu, location manager, listener and waiting dialog are not set up.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutTitle) {
		super.onCreate(savedInstanceState);
		setContentView(layoutTitle);

		cjGlobal = (CJGlobal) getApplication();
		cjGlobal.getTracker(
				CJGlobal.TrackerName.APP_TRACKER);
        if(IntegrityChecker.checkSystem(this,this)){
		// Get search_manager
		searchManager = cjGlobal.getSearchManager();
		userPreferences = cjGlobal.getDataManager().getPreferences();
		// Inflated with the action bar's themed context so the custom bar takes the bar's theme.
		// The root is null because the layout params are applied later by setCustomView.
		final View customActionBarView = ((LayoutInflater) getActionBar()
				.getThemedContext()
				.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_action_bar, null);
		iconFont = FontsLoader.getTypeface(this, 0);
		TextView menuIcon = (TextView)customActionBarView.findViewById(R.id.menuIcon);
		menuIcon.setTypeface(iconFont);
		TextView backIcon =(TextView)customActionBarView.findViewById(R.id.backIcon);
		backIcon.setTypeface(iconFont);

		// Init menu on click
		findViewById(R.id.external_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A tap outside the menu closes it and restores the closed look: separator
						// hidden, header-coloured menu background and app-coloured icon.
						findViewById(R.id.custom_menu).setVisibility(View.GONE);
						((LinearLayout) customActionBarView.findViewById(
								R.id.separator))
								.setVisibility(View.GONE);
						((RelativeLayout) customActionBarView
								.findViewById(R.id.layout_menu))
								.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
						((TextView) customActionBarView
								.findViewById(R.id.menuIcon))
								.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
					}
				});
		customActionBarView.findViewById(R.id.layout_menu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The visibility of custom_menu is the only open/closed state. Opening
						// swaps the two colours (app-coloured background, header-coloured icon)
						// and shows the separator, and closing reverses all three.
						if (findViewById(R.id.custom_menu).getVisibility() == View.GONE) {
							findViewById(R.id.custom_menu).setVisibility(
									View.VISIBLE);
							((LinearLayout) customActionBarView
									.findViewById(R.id.separator))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) customActionBarView
									.findViewById(R.id.layout_menu))
									.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
							((TextView) customActionBarView
									.findViewById(R.id.menuIcon))
									.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
						} else {
							findViewById(R.id.custom_menu).setVisibility(
									View.GONE);
							((LinearLayout) customActionBarView
									.findViewById(R.id.separator))
									.setVisibility(View.GONE);
							((RelativeLayout) customActionBarView
									.findViewById(R.id.layout_menu))
									.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
							((TextView) customActionBarView
									.findViewById(R.id.menuIcon))
									.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
						}
					}
				});
		customActionBarView.findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		// Turns off the home button, the up arrow, the title and the logo so only the inflated
		// custom view shows. The title string is still set but is not displayed while title
		// display is off.
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setTitle(R.string.HOME_PAGE_PROMOTION_TABLET);

		TextView locate = (TextView) findViewById(R.id.header_locate_button);
		locate.setTypeface(iconFont);
		TextView advanced_search = (TextView) findViewById(R.id.header_advanced_search);
		advanced_search.setTypeface(iconFont);
		// These calls style icons with iconFont, so iconFont must be loaded before them.
		initSearchBar();
		initMenu();
		displayAlertsBadge();
		// The manager and listener are only created here. Updates start in onResume and stop in
		// onPause.
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				// Every fix replaces the stored coordinates, so the locate button always uses the
				// latest one received.
				updateLocation(location);
			}
		};
		LayoutInflater inflaterLoad = LayoutInflater
				.from(getApplicationContext());
		View loadDialog = inflaterLoad.inflate(R.layout.loading, null);
		// Loading dialog built from R.layout.loading. GetLocationFromCoordinatesTask shows it
		// during the request and dismisses it afterwards.
		waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).create();
        }
	}

	@Override
	public void onResume() {
		// Rebuilds the manager and listener when onCreate skipped its setup, for example after a
		// failed integrity check, so that registering for updates below has objects to work with.
		if (locationManager == null) {
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
		}
		if (locationListener == null) {
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					updateLocation(location);
				}
			};
		}
		// minTime 0 and minDistance 0 ask for every network-provider update with no throttling.
		// Android requires a location permission for this call.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListener);
		// Keeps the soft keyboard closed when the screen comes back, even if a text field has
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Updates requested in onResume stop here and are requested again on the next resume.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen start to Google Analytics. It is paired with reportActivityStop in
		// onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Dialog button handler, available to subclasses, that opens the store page of a fixed package
	 * id through a market: URI using ACTION_VIEW.
	 */
	protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.w(TAG, "GO TO ANDROID MARKET");
			Uri uri = Uri.parse("market://details?id=com.jalvelia.android.view");
	        Intent gotomarket = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(gotomarket);

		}
	};

	/**
	 * Repeats the action bar, search bar, menu and badge setup from onCreate on a freshly inflated
	 * bar. It does not touch the location manager, the listener or the waiting dialog. The click
	 * handlers below capture the new bar view, so they affect the bar that setCustomView installs.
	 */
	public void resetActionBar() {
		final View customActionBarView = ((LayoutInflater) getActionBar()
				.getThemedContext()
				.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_action_bar, null);
		iconFont = FontsLoader.getTypeface(this, 0);
		((TextView)customActionBarView.findViewById(R.id.menuIcon)).setTypeface(iconFont);
		((TextView)customActionBarView.findViewById(R.id.backIcon)).setTypeface(iconFont);

		// Init menu on click
		((RelativeLayout) findViewById(R.id.external_layout))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Same close-menu behaviour as in onCreate, bound to the newly inflated
						// bar.
						findViewById(R.id.custom_menu).setVisibility(View.GONE);
						((LinearLayout) customActionBarView.findViewById(
								R.id.separator))
								.setVisibility(View.GONE);
						((RelativeLayout) customActionBarView
								.findViewById(R.id.layout_menu))
								.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
						((TextView) customActionBarView
								.findViewById(R.id.menuIcon))
								.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
					}
				});
		((RelativeLayout) customActionBarView.findViewById(R.id.layout_menu))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Same open/close toggle as in onCreate: custom_menu visibility decides
						// which colour set to apply.
						if (findViewById(R.id.custom_menu).getVisibility() == View.GONE) {
							findViewById(R.id.custom_menu).setVisibility(
									View.VISIBLE);
							((LinearLayout) customActionBarView
									.findViewById(R.id.separator))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) customActionBarView
									.findViewById(R.id.layout_menu))
									.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
							((TextView) customActionBarView
									.findViewById(R.id.menuIcon))
									.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
						} else {
							findViewById(R.id.custom_menu).setVisibility(
									View.GONE);
							((LinearLayout) customActionBarView
									.findViewById(R.id.separator))
									.setVisibility(View.GONE);
							((RelativeLayout) customActionBarView
									.findViewById(R.id.layout_menu))
									.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_HEADER));
							((TextView) customActionBarView
									.findViewById(R.id.menuIcon))
									.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
						}
					}
				});
		customActionBarView.findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setTitle(R.string.HOME_PAGE_PROMOTION_TABLET);

		TextView locate = (TextView) findViewById(R.id.header_locate_button);
		locate.setTypeface(iconFont);
		TextView advanced_search = (TextView) findViewById(R.id.header_advanced_search);
		advanced_search.setTypeface(iconFont);
		initSearchBar();
		initMenu();
		displayAlertsBadge();
	}

	/**
	 * Wires both header fields, their clear buttons, the locate button, the search button and the
	 * advanced-search button. what_remove is assigned after its watcher is added, which works
	 * because the watcher only runs on later text changes.
	 */
	public void initSearchBar() {
		what_view = (EditText) findViewById(R.id.header_what);

		what_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button after any change, including one that empties the field.
				what_remove.setVisibility(View.VISIBLE);
			}
		});

		what_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only a non-null hardware Enter key event counts. IME action presses that arrive
				// with a null event return false, so the default handling applies. In this field,
				// Enter only hides the keyboard.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		what_remove = (RelativeLayout) findViewById(R.id.header_remove_what);
		what_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText(null) fires afterTextChanged, which shows the button again, so hiding it
				// must come after the text is cleared.
				what_view.setText(null);
				what_remove.setVisibility(View.GONE);
			}
		});
		TextView what_font = (TextView) findViewById(R.id.header_remove_what_font);
		what_font.setTypeface(iconFont);

		where_view = (EditText) findViewById(R.id.header_where);
		where_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				where_remove.setVisibility(View.VISIBLE);
			}
		});

		where_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Enter in the "where" field runs the same steps as the search button: fill the
				// current search, set its facets flag and open JobResultsTablet.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					prepareSearchManager();
					searchManager.getCurrent_search().setNeed_facets(true);
					Intent newIntent = new Intent(TabletActivity.this,
							JobResultsTablet.class);
					startActivity(newIntent);
					handled = true;
				}
				return handled;
			}
		});
		where_remove = (RelativeLayout) findViewById(R.id.header_remove_where);
		where_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hidden after clearing for the same reason as the "what" clear button, since the
				// watcher re-shows it.
				where_view.setText(null);
				where_remove.setVisibility(View.GONE);
			}
		});
		TextView where_font = (TextView) findViewById(R.id.header_remove_where_font);
		where_font.setTypeface(iconFont);

		// localisation
		RelativeLayout locate_button = (RelativeLayout) findViewById(R.id.header_locate_layout);
		locate_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        
        // The tap first requires the GPS provider to be enabled. If it is off, a dialog offers the
        // location settings and nothing is sent.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
        else{
			// With no stored fix, the last known GPS location is used. For example, a last GPS fix
			// at 48.85, 2.35 fills the coordinates with those values and sends them.
			if (currentLatitude == 0.0 && currentLongitude == 0.0) {
				if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null){
					currentLatitude = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER)
							.getLatitude();
					currentLongitude = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER)
							.getLongitude();	
				}
				else{
					// With no GPS fix either, no request is sent. The listener stores a fix that a
					// later tap will use.
					return;
				}
			}
			// The request carries the coordinates as decimal strings from String.valueOf (48.85
			// becomes "48.85"), plus the default locale's language ("fr") and full locale
			// ("fr_FR").
			ComGetNearestLocation datas = new ComGetNearestLocation(cjGlobal);
			datas.getComBasicParameters()
					.setLatitude(String.valueOf(currentLatitude));
			datas.getComBasicParameters().setLongitude(
					String.valueOf(currentLongitude));
			datas.getComBasicParameters().setDevice_language_code(
					Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());
			// Runs the request off the main thread. The result lands in the "where" field in
			// onPostExecute.
			new GetLocationFromCoordinatesTask().execute(datas);
		}
			}
		});

		// Search button
		Button button_search = (Button) findViewById(R.id.header_button_search);
		button_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// prepareSearchManager must fill the current search before the facets flag is set
				// on it and the results screen reads it.
				prepareSearchManager();
				searchManager.getCurrent_search().setNeed_facets(true);
				Intent newIntent = new Intent(TabletActivity.this,
						JobResultsTablet.class);
				startActivity(newIntent);
			}
		});

		// Advanced search button
		RelativeLayout advanced_search = (RelativeLayout) findViewById(R.id.header_advanced_search_layout);
		// Opens the filters screen directly. It does not call prepareSearchManager first.
		advanced_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent newIntent = new Intent(TabletActivity.this,
						JobFiltersTablet.class);
				startActivity(newIntent);
			}
		});
		// Made visible here in case the layout declares this button hidden.
		advanced_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Styles the eight menu icons and gives each entry a click handler. Each entry except sharing
	 * calls hideMenu before starting its screen, so the sharing entry leaves the menu open.
	 */
	public void initMenu() {
		((TextView) findViewById(R.id.icon_login)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_search)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_recents)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_favorites)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_alerts)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_sharing)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_settings)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icon_about)).setTypeface(iconFont);

		((RelativeLayout) findViewById(R.id.layout_login))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								LoginNewTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_search))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								JobSearchTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_recents))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								RecentsTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_favorites))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								SavedJobsTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_alerts))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								AlertsTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_sharing))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Shares a plain-text message with a fixed address through ACTION_SEND.
						// The system lets the user pick the receiving app.
						String url = "www.jobsearch.example";
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								"Look at my search : " + url);
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_settings))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								SettingsTablet.class);
						startActivity(newIntent);
					}
				});
		((RelativeLayout) findViewById(R.id.layout_about))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideMenu();
						Intent newIntent = new Intent(TabletActivity.this,
								AboutTablet.class);
						startActivity(newIntent);
					}
				});
		// When cjGlobal.isOnline() is true, the login entry and its separator are removed from the
		// menu.
		if (cjGlobal.isOnline()) {
			findViewById(R.id.layout_login).setVisibility(View.GONE);
			findViewById(R.id.separator_login).setVisibility(View.GONE);
		}
	}

	/**
	 * Looks the bar up through getActionBar().getCustomView(), so it acts on whichever bar is
	 * installed, including one replaced by resetActionBar. The closed background comes from a
	 * drawable here, not from a colour as in the tap handlers.
	 */
	public void hideMenu() {
		findViewById(R.id.custom_menu).setVisibility(View.GONE);
		getActionBar().getCustomView().findViewById(R.id.separator)
				.setVisibility(View.GONE);
		getActionBar().getCustomView().findViewById(R.id.layout_menu)
				.setBackgroundResource(R.drawable.background_menu_tablet);
		((TextView) getActionBar().getCustomView().findViewById(R.id.menuIcon))
				.setTextColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
	}

	/**
	 * Writes the new-alerts count into both badges, for example 3 becomes "3". The badges are only
	 * made visible when the count is above zero and are never hidden here, so a count of 0 leaves
	 * their visibility as the layout or an earlier call set it.
	 */
	public void displayAlertsBadge() {
		if (cjGlobal.isOnline()) {
			int nbNewAlerts = cjGlobal.getNbAlertsNew();
			((TextView) findViewById(R.id.notif_menu_value)).setText(String
					.valueOf(nbNewAlerts));
			((TextView) findViewById(R.id.notif_value)).setText(String
					.valueOf(nbNewAlerts));
			if (nbNewAlerts > 0) {
				((RelativeLayout) findViewById(R.id.notif_menu))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.notif))
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Gives any field and clear-button pair the same behaviour as the "what" field: a change shows
	 * the button, Enter hides the keyboard, and a tap clears the field and then hides the button.
	 */
	public void initEditText(final EditText field, final RelativeLayout remove) {
		field.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				remove.setVisibility(View.VISIBLE);
			}
		});

		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires the watcher, which shows the button, so hiding has to happen
				// after setText.
				field.setText(null);
				remove.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reloads preferences on each call, creates them when missing, then fills the current search
	 * from the two fields, the preferences and the device locale.
	 */
	public void prepareSearchManager() {

		userPreferences = cjGlobal.getDataManager().getPreferences();
		// With no saved preferences, new ones are built from the default locale and the telephony
		// country code, upper-cased (for example "fr" becomes "FR"), then saved. If that code is
		// empty, getUserCountryCode also starts an IP lookup that updates and saves these same
		// preferences later.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences
					.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(
					getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		// The current search is reset before any field below is set on it.
		searchManager.resetSearch();
		searchManager.getCurrent_search().setKeywords(
				what_view.getText().toString());
		// An empty "where" field falls back to the display name of the user's country. For
		// example, with code "FR" and an English default locale, Locale("",
		// "FR").getDisplayCountry() gives "France".
		if (where_view.getText().toString() != null
				&& !where_view.getText().toString().equals(""))
			searchManager.getCurrent_search().setLocation_string(
					where_view.getText().toString());
		else {
			String country_code = userPreferences
					.getUser_country_code();
			Locale locale = new Locale("", country_code);
			String country = locale.getDisplayCountry();
			searchManager.getCurrent_search().setLocation_string(country);
		}
		// Locale and user country come from the preferences. Country, language, language boost and
		// device locale come from the default locale; for fr_FR these are "FR", "fr", "fr" and
		// "fr_FR".
		searchManager.getCurrent_search().setLocale_code(
				userPreferences.getLocale_code());
		searchManager.getCurrent_search().setUser_country_code(
				userPreferences.getUser_country_code());
		searchManager.getCurrent_search().setCountry_code(
				Locale.getDefault().getCountry());
		searchManager.getCurrent_search().setLanguage_code(
				Locale.getDefault().getLanguage());
		searchManager.getCurrent_search().setLanguage_boost(
				Locale.getDefault().getLanguage());
		searchManager.getCurrent_search().setDevice_locale_code(
				Locale.getDefault().toString());
	}

	/**
	 * Listener form of hideKeyboard(). Focusing the "what" field first gives getCurrentFocus a
	 * view whose window token can close the keyboard, and any exception is logged instead of
	 * thrown.
	 */
	protected View.OnClickListener hideKeyboard = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			try {
				what_view.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);

			} catch (Exception e) {
				Log.w(TAG, "Couldn't hide keyboard");
			}
		}
	};

	/**
	 * Called by the listener with each new fix, and stores both the Location and its coordinates.
	 */
	void updateLocation(Location location) {
		currentLocation = location;
		currentLatitude = currentLocation.getLatitude();
		currentLongitude = currentLocation.getLongitude();
	}

	/**
	 * Non-cancelable prompt, so back and outside taps do not close it. YES opens the system
	 * location settings and NO cancels the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.GPS_INACTIVE)
				.setCancelable(false)
				.setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs a nearest-location request. The waiting dialog is shown before the request and
	 * dismissed after it. sendRequest runs on a background thread and readResponse runs on the
	 * main thread.
	 */
	private class GetLocationFromCoordinatesTask extends
			AsyncTask<ComGetNearestLocation, Void, ComGetNearestLocation> {

		protected void onPreExecute() {
			try {
				// Any failure to show the dialog is ignored so the request still runs.
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		protected ComGetNearestLocation doInBackground(
				ComGetNearestLocation... params) {
			params[0].sendRequest(TabletActivity.this);
			return params[0];
		}

		protected void onPostExecute(ComGetNearestLocation params) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				params.readResponse();
				// The returned base name replaces the "where" text. That fires the watcher, which
				// shows the "where" clear button.
				where_view.setText(params.getComBasicResponse().getBasename());
			} catch (NetworkErrorException e) {
				Intent i = new Intent(TabletActivity.this,
						ConnectionProblemTablet.class);
				startActivity(i);
			}catch (AndroidException e) {
				e.execute();
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Looks up the country by IP and stores it in the preferences object given to the constructor,
	 * saving it through the data manager.
	 */
	private class GetGeolocationFromApiTask extends
	AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP> {

		UserPreferences userPreferences;
		
		public GetGeolocationFromApiTask(UserPreferences userPreferences){
			this.userPreferences = userPreferences;
		}
		
		protected void onPreExecute() {
		}

		protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			params[0].sendRequest(TabletActivity.this);
			return params[0];
		}

		protected void onPostExecute(ComGetGeolocationByIP params) {
			try {
				params.readResponse();
				String country_code = params.getComBasicResponse().getCountry_code();
				// Fallback order: the IP country code, then the country of the configuration
				// locale, then a string resource named after the locale's language.
				if(country_code!= null && !country_code.equals("")){
					userPreferences
							.setUser_country_code(country_code);
					cjGlobal.getDataManager().savePreferences(userPreferences);
				}
				else{
					// We try to get country code from locale
					String countryFromLocale = getResources().getConfiguration().locale.getCountry();
					if( countryFromLocale!= null && !countryFromLocale.equals("")){
						userPreferences
								.setUser_country_code(countryFromLocale);
						cjGlobal.getDataManager().savePreferences(userPreferences);
					}
					else{
						// We try to get country code from default displayed language
						String languageCode = getResources().getConfiguration().locale.getLanguage();
						String variant = getResources().getConfiguration().locale.getVariant();
						// Case of Chinese
						if("HANS".equals(variant) || "HANT".equals(variant)){
							languageCode += "_" + variant;
						}
						int resId = getResources().getIdentifier(languageCode, "string", getPackageName());
						// If no resource has that name, getIdentifier returns 0 and getString
						// throws. The generic catch below absorbs that, so the preferences are
						// left unchanged.
						String countryFromResource = getString(resId);
						userPreferences
								.setUser_country_code(countryFromResource);
						cjGlobal.getDataManager().savePreferences(userPreferences);
					}
				}
			} catch (NetworkErrorException e) {
				Intent i = new Intent(TabletActivity.this,
						ConnectionProblemTablet.class);
				startActivity(i);
			}catch (AndroidException e) {
				e.execute();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the telephony network country ISO at once, which can be empty. In that case it also
	 * starts GetGeolocationFromApiTask, whose later result is saved into the same preferences
	 * object.
	 */
	protected String getUserCountryCode(UserPreferences userPreferences){
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String country_code = tm.getNetworkCountryIso();
		if (country_code == null || country_code.equals("")) {
			// Fall back to a geolocation lookup by IP
			ComGetGeolocationByIP datas = new ComGetGeolocationByIP(cjGlobal);
			new GetGeolocationFromApiTask(userPreferences).execute(datas);
		}
		return country_code;
	}

	/**
	 * Moves focus to the "what" field and closes the soft keyboard. Failures, such as having no
	 * focused view, are logged and swallowed.
	 */
	public void hideKeyboard() {
		try {
			what_view.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		} catch (Exception e) {
			Log.w(TAG, "Couldn't hide keyboard");
		}
	}

	/**
	 * The home item opens JobSearchTablet with FLAG_ACTIVITY_CLEAR_TOP unless isHome is set.
	 * Either way it returns true, so the home item is always consumed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!isHome) {
				Intent intent = new Intent(this, JobSearchTablet.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Typeface applied to the icon views by this class.
	 */
	public Typeface getIconFont() {
		return iconFont;
	}

	public void setIconFont(Typeface iconFont) {
		this.iconFont = iconFont;
	}

	public void setIsHome(boolean isHome) {
		this.isHome = isHome;
	}

	/**
	 * Loading dialog created in onCreate. It is null when that setup was skipped.
	 */
	public AlertDialog getWaitingDialog() {
		return waitingDialog;
	}
}
