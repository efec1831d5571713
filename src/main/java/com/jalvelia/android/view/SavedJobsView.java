/*
 * Shows the user's saved job ads in a list, opens one in the detail pager, and deletes ads singly
 * or as a batch. onCreate checks the system, stores default preferences if none exist and wires
 * the list, adapter and login buttons; onResume starts ListSavedAdsTask, whose result
 * handleGetAdsOK sorts, splits into live and expired ads, stores in the saved ads manager and
 * copies into the adapter. Edit mode, toggled from the title bar, gives rows a delete control.
 * DeleteAdTask deletes the head of adsToDelete and restarts itself until that list is empty.
 * savedAds, checkboxesState and adsToDelete are shared by the tasks, adapter and click handlers.
 */
package com.jalvelia.android.view;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavedJobsView extends LoginActivity {

	private static final String TAG = "SavedJobsView";
	/**
	 * Holds the ads in display order, live ones first and expired ones after. This initial list
	 * object is the one handed to the adapter; each load then points savedAds at a new list, and
	 * the adapter receives copies through addAll. Rows and delete dialogs index it by row
	 * position.
	 */
	List<ClientUserSavedAd> savedAds = new ArrayList<ClientUserSavedAd>();
	ListView lv;
	private SavedJobsListAdaptor adaptor;
	private CJGlobal cjGlobal;
	private Activity currentActivity;
	private UserPreferences userPreferences;
	/**
	 * Pending deletions. DeleteAdTask always works on element 0 and removes it after a successful
	 * response, so the list drains front to back.
	 */
	private List<ClientUserSavedAd> adsToDelete;
	/**
	 * True while rows show delete controls instead of the favorite icon. getView reads it on every
	 * redraw, so each change is followed by notifyDataSetChanged.
	 */
	private boolean editMode = false;
	private ToggleButton button_edit;
	private RelativeLayout savedAdsLayout;
	private RelativeLayout noAdsLayout;
	/**
	 * One flag per row position, sized to the number of ads at each load. getView restores each
	 * checkbox from it and checkboxListener writes changes back to it.
	 */
	private boolean[] checkboxesState;
	/**
	 * Set when a row opens the detail pager, so the next onResume skips reloading the list once;
	 * onResume then clears it again.
	 */
	private boolean backFromAds = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super receives the layout id, so the content view exists before the findViewById calls
		// below.
		super.onCreate(savedInstanceState, R.layout.saved_ads);
		selectRowMenu(R.id.menuSavedAds);
		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;

		// Everything after this depends on the check passing; if it fails no views are wired, and
		// onResume skips its work too because it repeats the same check.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
			// With no stored preferences a default is built from the device locale, e.g. a default
			// locale en_US gives locale code "en_US", and the country code from getUserCountryCode
			// is stored in upper case. It is saved so later loads find it.
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());

				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());

				cjGlobal.getDataManager().savePreferences(userPreferences);
			}

			getAndDisplayViews();
			initLoginViews();
		}

	}

	/**
	 * Finds the layouts, hides the title and edit button until a load succeeds, shows the
	 * not-logged panel when offline, and creates the adapter over the still-empty savedAds list.
	 */
	private void getAndDisplayViews() {
		((TextView) findViewById(android.R.id.title)).setText(getString(R.string.SAVED_OFFERS));
		((TextView) findViewById(android.R.id.title)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.rightButton_edit_font)).setTypeface(iconfont);
		((TextView) findViewById(R.id.image_not_logged)).setTypeface(iconfont);

		savedAdsLayout = (RelativeLayout) findViewById(R.id.savedAdsLayout);
		noAdsLayout = (RelativeLayout) findViewById(R.id.noAdsLayout);

		// When offline only the login panel stays visible; onResume also skips the load in that
		// case, so the list layouts stay hidden.
		if (!cjGlobal.isOnline()) {
			((ScrollView) findViewById(R.id.notLoggedView)).setVisibility(View.VISIBLE);
			((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);
			savedAdsLayout.setVisibility(View.GONE);
			noAdsLayout.setVisibility(View.GONE);
		}

		RelativeLayout edit_button = (RelativeLayout) findViewById(R.id.rightButton_edit);

		edit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Entering edit mode hides this button, so leaving edit mode goes through the back
				// handler installed on leftButton below, which restores the menu button and item
				// clicks.
				if (editMode) {
					editMode = false;
					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
				} else {
					editMode = true;
					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					// Item clicks are removed while editing, so tapping a row does not open the
					// detail pager.
					lv.setOnItemClickListener(null);
					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Restores the normal title bar: menu icon, SlidingMenuButton handler,
							// the notification badge only when there are new alerts, and item
							// clicks.
							editMode = false;
							((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(SavedJobsView.this.new SlidingMenuButton());
							if (cjGlobal.getNbAlertsNew() > 0) {
								((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.VISIBLE);
							}
							lv.setOnItemClickListener(itemClickListener);
							adaptor.notifyDataSetChanged();

						}
					});

				}
				// Redraws the rows so getView switches between the favorite icon and the delete
				// control according to editMode.
				adaptor.notifyDataSetChanged();
			}
		});

		lv = (ListView) findViewById(android.R.id.list);

		/** Creating a new custom adaptor
		 * 
		 * @param context
		 *            = application current context
		 * @param layout
		 *            = layout to inflate for each item
		 * @param items
		 *            = list of saved ads to display */
		adaptor = new SavedJobsListAdaptor(/* this adaptor to display box */this, /* layout to inflate */
		R.layout.saved_ads_content, /* liste d'objets à afficher */savedAds);

		// Rows open details only outside edit mode, because entering edit mode removes this
		// listener and leaving it sets it again.
		lv.setOnItemClickListener(itemClickListener);
		lv.setAdapter(adaptor);

	}

	/**
	 * Wires the account creation and sign-in buttons to their activities and sets up the Facebook
	 * and Google sign-in controls. The Facebook area, its separator and the "or" layouts are
	 * hidden when cjGlobal says Facebook is hidden.
	 */
	public void initLoginViews() {
		Button register = (Button) findViewById(R.id.button_create_account);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SavedJobsView.this, Register.class);
				startActivity(i);
			}
		});

		RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin_layout);
		signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SavedJobsView.this, SignIn.class);
				startActivity(i);
			}
		});

		if (cjGlobal.isHideFacebook()) {
			((LinearLayout) findViewById(R.id.separator)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.facebook_signin)).setVisibility(View.GONE);
		} else {
			// FACEBOOK
			LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
			// Drops the button's default drawables and padding so its look comes from the pressed
			// selector background.
			authButton.setBackgroundResource(R.drawable.button_pressed_selector);
			authButton.setCompoundDrawables(null, null, null, null);
			authButton.setPadding(0, 0, 0, 0);
			authButton.setOnErrorListener(new LoginButton.OnErrorListener() {

				@Override
				public void onError(FacebookException error) {
					Log.i(TAG, "Error " + error.getMessage());
				}
			});
			// Asks for read access to the public profile and email only; session changes go to
			// callbackFacebook.
			authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
			authButton.setSessionStatusCallback(callbackFacebook);
		}

		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the Google client is already connecting; otherwise the
				// click is recorded in mSignInClicked and resolveSignInError drives the
				// connection.
				if (v.getId() == R.id.google_signin && !mGoogleApiClient.isConnecting()) {
					mSignInClicked = true;
					resolveSignInError();
				}
			}
		});

		if (cjGlobal.isHideFacebook()) {
			findViewById(R.id.facebook_google).setVisibility(View.GONE);
			findViewById(R.id.or_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuSavedAds);
		// Marks this screen as the one handling a Facebook login result before the reload logic
		// runs.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			if (cjGlobal.isOnline()) {
				// Reloads on each resume while online, except the single resume right after
				// returning from an opened ad.
				if (!backFromAds) {
					new ListSavedAdsTask().execute();
				} else {
					// skip the reload only once, when coming back from an ad
					backFromAds = false;
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Opens the detail pager for the tapped row. The position indexes the saved ads manager's
	 * list, which handleGetAdsOK and DeleteAdTask keep in the same order as the adapter. Ads whose
	 * highlight text is null do not open, yet backFromAds is still set for them.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		/*
		 * When a user click on an item
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			/*
			 * Going to job detail page of the clicked ad
			 */
			backFromAds = true;
			Intent i = new Intent(SavedJobsView.this, JobDetailPager.class);

			i.putExtra("fromSavedAds", true);

			if (cjGlobal.getSavedAdsManager().getSavedAds().get(position).getAd_solr_info().getAd_text_highlight() != null) {
				cjGlobal.setCurrentDetailAd(cjGlobal.getSavedAdsManager().getSavedAds().get(position).getAd_solr_info());
				startActivity(i);
			}

		}
	};

	/* Keeps the checked state of each row, the row position being the checkbox tag */
	CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {

		// The row position comes from the tag getView sets on each checkbox; getView detaches this
		// listener while restoring a state, so that restore does not write back.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkboxesState[(Integer) buttonView.getTag()] = isChecked;
		}
	};

	/* FETCHING DATA FROM WEB SERVICE */
	private class ListSavedAdsTask extends AsyncTask<Void, Void, ComGetSavedAds> {

		@Override
		protected ComGetSavedAds doInBackground(Void... v) {
			// The country code comes from stored preferences when present, otherwise from the
			// device locale; the language and full locale codes always come from the device
			// locale.
			ComGetSavedAds datas = new ComGetSavedAds(cjGlobal);
			/* SET PARAMETERS */
			if (cjGlobal.getDataManager().getPreferences() != null) {
				datas.getComBasicParameters().setCountry_code(cjGlobal.getDataManager().getPreferences().getUser_country_code());

			} else {
				datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			}
			datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			// Only the request is sent off the UI thread; the response is parsed in onPostExecute,
			// where its exceptions are handled.
			datas.sendRequest(cjGlobal);
			return datas;
		}

		@Override
		protected void onPostExecute(ComGetSavedAds datas) {
			try {
				// readResponse throws on failure. A network error opens the connection problem
				// screen; any other AndroidException runs its own handler and shows the service
				// unavailable dialog. In both cases the list is left as it was.
				datas.readResponse();
				/* call function to advanced analysis of data exchange */
				handleGetAdsOK(datas);
			} catch (NetworkErrorException e) {
				/* if internet connexion problem */
				Intent i = new Intent(SavedJobsView.this, ConnectionProblem.class);
				startActivity(i);
			} catch (AndroidException e) {
				/*
				 * if unknown error from back-end
				 */
				e.execute();
				displayDialog(SavedJobsView.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/*
	 * ----------------------------------------------------------------------
	 */

	/*
	 * FUNCTIONS USED TO MANAGE RETRIEVED DATAS FROM WEB SERVICE
	 */

	/**
	 * Managing the success of the web service call
	 * 
	 * @param datas
	 *            = request holding the response with the saved ads
	 */
	private void handleGetAdsOK(ComGetSavedAds datas) {
		((TextView) findViewById(android.R.id.title)).setVisibility(View.VISIBLE);

		// A null ads list shows the empty layout; an empty non-null list reaches the size check
		// below and does the same, also hiding the list layout.
		if (datas.getComBasicResponse().getResponse().getAds() != null) {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : " + datas.getComBasicResponse().getResponse().getAds().size());
			savedAds = datas.getComBasicResponse().getResponse().getAds();
			// Newest first: each creation_datetime array becomes a Date built from its first six
			// fields, and the comparison is reversed, so an ad created later sorts ahead of an
			// earlier one.
			Collections.sort(savedAds, new Comparator<ClientUserSavedAd>() {

				@Override
				public int compare(ClientUserSavedAd m1, ClientUserSavedAd m2) {
					int[] a1 = m1.getCreation_datetime();
					Date d1 = new Date(a1[0], a1[1], a1[2], a1[3], a1[4], a1[5]);
					int[] a2 = m2.getCreation_datetime();
					Date d2 = new Date(a2[0], a2[1], a2[2], a2[3], a2[4], a2[5]);
					return d2.compareTo(d1);
				}
			});

			// A fresh array of false flags, so every reload clears any earlier checkbox selection.
			checkboxesState = new boolean[savedAds.size()];

			List<ClientUserSavedAd> tempSavedAds = new ArrayList<ClientUserSavedAd>();
			List<ClientUserSavedAd> tempExpiredAds = new ArrayList<ClientUserSavedAd>();

			// Ads with a null title count as expired and move to the end while both groups keep
			// their date order, e.g. A(expired), B, C(expired), D becomes B, D, A, C.
			for (int i = 0; i < savedAds.size(); i++) {
				if (savedAds.get(i).getAd_solr_info().getTitle() == null) {
					tempExpiredAds.add(savedAds.get(i));
				} else {
					tempSavedAds.add(savedAds.get(i));
				}

			}
			tempSavedAds.addAll(tempExpiredAds);
			savedAds = tempSavedAds;

			// Save retrieved saved ads into the saved ads manager

			cjGlobal.getSavedAdsManager().setSavedAds(savedAds);

			if (savedAds.size() > 0) {
				Log.d(TAG, "[GET_ADS_DISPLAY] Ok! count: " + savedAds.size());
				// clear and addAll act on the adapter's own list, so the adapter ends up holding
				// the same ads in the same order as savedAds.
				adaptor.clear();
				adaptor.addAll(savedAds);
				savedAdsLayout.setVisibility(View.VISIBLE);
				noAdsLayout.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.VISIBLE);
				// Setting the adapter again makes the ListView rebuild its rows from the refreshed
				// data.
				lv.setAdapter(adaptor);
				adaptor.notifyDataSetChanged();
			} else {
				Log.d(TAG, "NO SAVED ADS");
				savedAdsLayout.setVisibility(View.GONE);
				noAdsLayout.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
			}
		} else {
			Log.d(TAG, "[SAVED_ADS_DISPLAY] NO Saved ads!");
			noAdsLayout.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
		}

	}

	/*
	 * ----------------------------------------------------------------------
	 */
	public void deleteSelectedAds() {
		// Collects the checked rows into adsToDelete, starts the first DeleteAdTask, which chains
		// the rest, and unchecks every row. Each getView call with a null convertView inflates a
		// fresh row whose checkbox is set from checkboxesState, so the checked state read here is
		// that array's.
		adsToDelete = new ArrayList<ClientUserSavedAd>();
		int i;
		for (i = 0; i < adaptor.getCount(); i++) {
			View item = adaptor.getView(i, null, null);
			CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);
			if (checkbox.isChecked()) {
				// Row i maps to savedAds.get(i), which relies on savedAds and the adapter holding
				// the same order.
				adsToDelete.add(savedAds.get(i));
			}
		}
		if (adsToDelete.size() > 0) {
			// Only one request starts here; each finished task starts the next, so deletions run
			// one after another rather than in parallel.
			new DeleteAdTask(0, adsToDelete.get(0)).execute();
		}

		for (i = 0; i < adaptor.getCount(); i++) {
			View item = adaptor.getView(i, null, null);
			CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);
			// Each fresh row has checkboxListener attached, so unchecking a row that was checked
			// sets its checkboxesState flag back to false.
			checkbox.setChecked(false);
		}
		adaptor.notifyDataSetChanged();

	}

	/**
	 * Deletes one saved ad on the server, then removes it from the saved ads manager and refreshes
	 * the adapter. position indexes adsToDelete and every caller passes 0; ad is the object
	 * removed from the manager.
	 */
	private class DeleteAdTask extends AsyncTask<Void, Void, ComDeleteSavedAd> {
		Exception ex = null;
		int position;
		ClientUserSavedAd ad;

		public DeleteAdTask(int position, ClientUserSavedAd ad) {
			this.position = position;
			this.ad = ad;
		}

		/**
		 * Any failure of dismiss is swallowed, e.g. when the dialog is not showing.
		 */
		private void dismissWaitingDialog() {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// The waiting dialog is shown at the start of every task in a chain; on success
				// onPostExecute closes it only when the last pending ad is handled, while the
				// error paths close it each time.
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		/**
		 * Reads the ad id from adsToDelete on the background thread, so adsToDelete has to stay
		 * unchanged until onPostExecute runs.
		 */
		@Override
		protected ComDeleteSavedAd doInBackground(Void... v) {

			// CREATE THE REQUEST
			ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
			/* SET PARAMETERS */
			datas.getComBasicParameters().setAd_cjid(String.valueOf(adsToDelete.get(position).getCjid()));

			// SEND REQUEST
			datas.sendRequest(SavedJobsView.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {
			// A size of one means this is the last ad of the chain, so the waiting dialog is
			// closed before parsing.
			if (adsToDelete.size() == 1) {
				try {
					waitingDialog.dismiss();
				} catch (Exception e) {
				}
			}

			try {

				/* read the response */
				datas.readResponse();
				Log.d(TAG, "[DELETE_SAVED_ADS_DISPLAY] Ok! ");
				// After a deletion the manager's list is the source; savedAds is pointed at it so
				// rows, delete dialogs and item clicks all use the same order.
				cjGlobal.getSavedAdsManager().removeAd(ad);
				savedAds = cjGlobal.getSavedAdsManager().getSavedAds();

				// With nothing left, edit mode ends and the title bar is restored the same way the
				// edit back button does it.
				if (savedAds.size() == 0) {
					savedAdsLayout.setVisibility(View.GONE);
					noAdsLayout.setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.rightButton_edit)).setVisibility(View.GONE);
					editMode = false;
					((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(SavedJobsView.this.new SlidingMenuButton());
					lv.setOnItemClickListener(itemClickListener);
					adaptor.notifyDataSetChanged();
				}

				adaptor.clear();
				adaptor.addAll(savedAds);
				adaptor.notifyDataSetChanged();

				/* Remove ad from the todelete list */
				adsToDelete.remove(0);
				// Starts the next task for the new head of adsToDelete; when the list is empty the
				// chain ends and every row is unchecked, which also clears checkboxesState through
				// checkboxListener.
				if (adsToDelete.size() > 0) {
					new DeleteAdTask(0, adsToDelete.get(0)).execute();
				} else {
					for (int i = 0; i < adaptor.getCount(); i++) {
						View item = adaptor.getView(i, null, null);
						CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox);
						checkbox.setChecked(false);
					}
					adaptor.notifyDataSetChanged();
				}

			} catch (NetworkErrorException e) {
				// On any failure the chain stops: the remaining ads stay in adsToDelete and no
				// further request is sent for them.
				dismissWaitingDialog();
				Intent i = new Intent(SavedJobsView.this, ConnectionProblem.class);
				startActivity(i);

			} catch (DatabaseMaintenanceException e) {
				dismissWaitingDialog();
				e.execute();
				/*
				 * if database maintenance
				 */
				displayDialog(SavedJobsView.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);

			}

			catch (AndroidException e) {
				dismissWaitingDialog();
				e.execute();
				/*
				 * if unknown error from back-end
				 */
				displayDialog(SavedJobsView.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/*
	 * ----------------------------------------------------------------------
	 */
	/*
	 * CUSTOM ADAPTOR TO DISPLAY LIST OF SAVED ADS
	 */

	private class SavedJobsListAdaptor extends ArrayAdapter<ClientUserSavedAd> {

		/**
		 * mInflater builds row views; list is the very list passed to the constructor, which
		 * ArrayAdapter also holds, so the add, addAll, clear and getItem overrides act on the data
		 * ArrayAdapter counts.
		 */
		private LayoutInflater mInflater;
		private List<ClientUserSavedAd> list;

		/** Custom adaptor to display the saved ads
		 * 
		 * @param context
		 *            = application context
		 * @param textViewResourceId
		 *            = layout to inflate
		 * @param items
		 *            = list of saved ads to display */
		public SavedJobsListAdaptor(Context context, int textViewResourceId, List<ClientUserSavedAd> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			list = items;
		}

		@Override
		public void add(ClientUserSavedAd object) {
			Log.d(TAG, "add before : " + list.size());
			// Null input is skipped. No notifyDataSetChanged is called here; callers call it
			// themselves after changing the data.
			if (object != null) {
				list.add(object);
			}
			Log.d(TAG, "add after : " + list.size());
		}

		@Override
		public void addAll(Collection<? extends ClientUserSavedAd> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}

		@Override
		public ClientUserSavedAd getItem(int position) {
			return list.get(position);
		}

		/** Removes the row that is at the indicated position from the adapter in
		 * the parameters.
		 * 
		 * @param position
		 *            the row to remove from the adapter. */
		public void remove(int position) {
			Log.d(TAG, "SIZE BEFORE " + list.size());
			try {
				// An out-of-range position is logged and the list is left unchanged.
				list.remove(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "SIZE AFTER " + list.size());
		}

		@Override
		public void clear() {
			// Empties the same list ArrayAdapter counts, so getCount stays at zero until addAll
			// runs.
			list.clear();
		}

		/*
		 * For each row, display the ad infos (or the expired ad infos) and show
		 * the delete button instead of the favorite icon when editing
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through ViewHolder: new views are inflated and their children cached
			// in the tag, reused views read the holder back.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.saved_ads_content, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.list_title);
				holder.location = (TextView) convertView.findViewById(R.id.list_location);
				holder.company = (TextView) convertView.findViewById(R.id.list_company);
				holder.salary = (TextView) convertView.findViewById(R.id.list_salary);
				holder.contract = (TextView) convertView.findViewById(R.id.list_contract);
				holder.description = (TextView) convertView.findViewById(R.id.list_description);
				holder.date = (TextView) convertView.findViewById(R.id.list_date);
				holder.site = (TextView) convertView.findViewById(R.id.list_site);
				holder.favorite = (TextView) convertView.findViewById(R.id.list_favorite);
				holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
				holder.arrow = (TextView) convertView.findViewById(R.id.arrow_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.favorite.setTypeface(iconfont);
			holder.arrow.setTypeface(iconfont);
			((TextView) convertView.findViewById(R.id.delete_icon)).setTypeface(iconfont);
			CheckBox rowCheckbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The listener is cleared before setChecked so restoring the state from
			// checkboxesState does not trigger a write back.
			rowCheckbox.setOnCheckedChangeListener(null);
			rowCheckbox.setTag(position);
			rowCheckbox.setChecked(checkboxesState[position]);
			rowCheckbox.setOnCheckedChangeListener(checkboxListener);
			final ClientAdOnline o = list.get(position).getAd_solr_info();

			/* AD STILL ONLINE */
			if (o.title != null) {
				// Live ads show the full info block; the else branch below shows the expired block
				// instead.
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(View.VISIBLE);

				holder.arrow.setVisibility(View.GONE);

				holder.title.setText(o.title);

				// Builds "company - locations" with locations joined by " | ", e.g. company n with
				// locations a and b gives "n - a | b"; with no company it is just "a | b", and
				// with neither the line is hidden.
				String company_locations = "";
				if (o.company != null && o.company.name != null) {
					company_locations += o.company.name;
				}
				String locations = "";
				for (int i = 0; i < o.locations.length; i++) {
					locations += o.locations[i].getBasename();
					if (i < o.locations.length - 1) {
						locations += " | ";
					}
				}

				if (!locations.equals("")) {
					if (!company_locations.equals("")) {
						company_locations += " - " + locations;
					} else {
						company_locations += locations;
					}
				}
				if (!company_locations.equals("")) {
					holder.location.setText(company_locations);
					holder.location.setVisibility(View.VISIBLE);
				} else {
					holder.location.setVisibility(View.GONE);
				}

				holder.company.setVisibility(View.GONE);
				holder.salary.setText(o.display_salary);

				if (o.display_salary == null) {
					holder.salary.setVisibility(View.GONE);
				} else {
					holder.salary.setVisibility(View.VISIBLE);
				}
				String contract = "";
				// The period text is added only for period "P"; the contract type follows, joined
				// with " - " when a period was added.
				if (o.contract.period != null) {
					if (o.contract.period.equals("P"))
						contract += cjGlobal.getContractPeriodStr(o.contract.period);
				}
				if (o.contract.type != null) {

					if (!contract.equals("")) {
						contract += " - " + cjGlobal.getContractTypeStr(o.contract.type);
					} else {
						contract += cjGlobal.getContractTypeStr(o.contract.type);
					}
				}
				if (!contract.equals("")) {
					holder.contract.setText(contract);
					holder.contract.setVisibility(View.VISIBLE);
				} else {
					holder.contract.setVisibility(View.GONE);
				}

				holder.description.setText(Html.fromHtml(o.getAd_text_highlight()));

				// creationtime is in seconds; casting to long before multiplying by 1000 keeps
				// large values from overflowing int, e.g. 3,000,000 seconds gives 3,000,000,000
				// ms, beyond the int maximum of about 2,147,000,000.
				Integer timestamp = o.creationtime;
				Date time = new Date((long) timestamp * 1000);
				SimpleDateFormat dateFormatter;
				// Arabic locales format the pattern with UK rules; Japanese locales use the long
				// Japan date format instead of the pattern.
				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}
				if (Locale.getDefault().getLanguage().equals("ja")) {
					holder.date.setText(SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
				} else {
					holder.date.setText(dateFormatter.format(time));
				}
				holder.site.setText(o.site.getHostname());

				// In edit mode each live row swaps the favorite icon for the delete control, whose
				// click opens a confirmation that cannot be cancelled by back or outside taps.
				if (editMode) {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.GONE);
					holder.delete.setVisibility(View.VISIBLE);

					holder.delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SavedJobsView.this);
							alertDialogBuilder.setMessage(getString(R.string.DELETE_AD)).setCancelable(false)
									.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											adsToDelete = new ArrayList<ClientUserSavedAd>();
											// Deleting from a row replaces adsToDelete with just
											// this row's ad, taken from savedAds at the row
											// position, and starts a single DeleteAdTask.
											adsToDelete.add(savedAds.get(position));
											if (adsToDelete.size() > 0) {
												new DeleteAdTask(0, adsToDelete.get(0)).execute();
											}
											adaptor.notifyDataSetChanged();

											dialog.cancel();
										}
									}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						}
					});

				} else {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}
			}

			/* EXPIRED AD */
			else {

				// Expired rows show the title and creation date stored on the saved ad record
				// rather than the online ad info.
				convertView.findViewById(R.id.infos_expired_ad).setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.GONE);
				convertView.findViewById(R.id.infos_ad).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.expired_ad_title)).setText(list.get(position).getAd_title());

				((TextView) convertView.findViewById(R.id.expired_ad_date)).setText(list.get(position).getCreation_datetime()[1] + "/"
						+ list.get(position).getCreation_datetime()[0]);

				// The date text set from creation_datetime as month/year is replaced by the
				// formatted creation_unixtime_display, and the date view is hidden after that.
				Integer timestamp = o.creation_unixtime_display;
				Date time = new Date((long) timestamp * 1000);
				SimpleDateFormat dateFormatter;
				if (Locale.getDefault().getLanguage().equals("ar")) {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
				} else {
					dateFormatter = new SimpleDateFormat("dd MMM yyyy");
				}
				if (Locale.getDefault().getLanguage().equals("ja")) {
					((TextView) convertView.findViewById(R.id.expired_ad_date)).setText(SimpleDateFormat
							.getDateInstance(DateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
				} else {
					((TextView) convertView.findViewById(R.id.expired_ad_date)).setText(dateFormatter.format(time));
				}
				((TextView) convertView.findViewById(R.id.expired_ad_date)).setVisibility(View.GONE);

				// Same edit-mode handling as for live rows, with the same single-ad delete
				// confirmation.
				if (editMode) {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.GONE);
					holder.delete.setVisibility(View.VISIBLE);

					holder.delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SavedJobsView.this);
							alertDialogBuilder.setMessage(getString(R.string.DELETE_AD)).setCancelable(false)
									.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {

											adsToDelete = new ArrayList<ClientUserSavedAd>();
											adsToDelete.add(savedAds.get(position));
											if (adsToDelete.size() > 0) {
												new DeleteAdTask(0, adsToDelete.get(0)).execute();
											}
											adaptor.notifyDataSetChanged();

											dialog.cancel();
										}
									}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						}
					});

				} else {
					holder.arrow.setVisibility(View.GONE);
					holder.favorite.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById lookups on reused rows;
	 * the fields are filled only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView title;
		TextView location;
		TextView company;
		TextView salary;
		TextView contract;
		TextView description;
		TextView date;
		TextView site;
		TextView favorite;
		RelativeLayout delete;
		TextView arrow;
	}
}
