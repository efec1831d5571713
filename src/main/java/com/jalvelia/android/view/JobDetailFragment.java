/*
 * Shows one job ad from the hosting JobDetailPager's list, picked by the "position" argument, and
 * wires the actions under it: open the full ad, share it, and save or unsave it. onCreateView
 * reads the ad, fills the text views in displayAdInfo, binds the action bar in getAndDisplayViews,
 * then may apply a save that was finished after a login, and starts the banner ad. The save and
 * unsave requests run in SavedAdTask and DeleteAdTask, which swap the favorite button's listener
 * between saveAd and deleteAd and update the app-wide saved-ads manager. onScrollChanged slides
 * the action bar off screen when the user scrolls down and brings it back on scroll up.
 */
package com.jalvelia.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.jalvelia.android.newproducts.common.utils.ListTagHandler;
import com.jalvelia.android.newproducts.common.views.ObservableScrollView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JobDetailFragment extends Fragment implements ObservableScrollView.Callbacks {
	private WebView job_description;
	/**
	 * Set only when the ad list is non-empty; in that case currentAd and cjGlobal are set as well.
	 * Otherwise all three stay null and the activity is finished.
	 */
	private JobDetailPager act;
	private ClientAdOnline currentAd;
	private static final String TAG = "JobDetailFragment";

	private Typeface iconfont;
	private TextView actionShareImage, actionShareText, actionFavoriteImage,
			actionFavoriteText;
	private RelativeLayout actionFavorite, actionShare, actionContact;
	private CJGlobal cjGlobal;
	private AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before the list check, so the root view is returned even when the
		// fragment sends the user back to the splash screen.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.gallery_detail, container, false);

		Bundle bundle = getArguments();
		// The position is an index into the activity's list, so the arguments bundle must be
		// present and hold an index within that list's range.
		int position = bundle.getInt("position");

		act = (JobDetailPager) getActivity();

		if (act.getListAds() == null
				|| act.getListAds().size() == 0) {

			Intent i = new Intent(getActivity(), SplashScreen.class);
			startActivity(i);
			getActivity().finish();

		} else {

			currentAd = (ClientAdOnline) act.getListAds().get(position);

			// cjGlobal has to be set before the two display calls, since both read it (contract
			// labels, online state, saved-ads lookup).
			cjGlobal = (CJGlobal) act.getApplication();

			displayAdInfo(rootView);
			getAndDisplayViews(rootView);

			// Runs after getAndDisplayViews because it uses actionFavorite and the favorite text
			// views bound there, and it replaces the saveAd listener set there with deleteAd.
			if (bundle.getBoolean("saveAd", false)) {
				Log.d(TAG, "[BUTTON] Favorite after login");
				actionFavorite.setOnClickListener(deleteAd);
				// In both branches the button gets deleteAd; only the already-saved case skips the
				// orange highlight and shows a different toast.
				if (bundle.getBoolean("alreadySaved", false)) {
					Toast toast = Toast.makeText(getActivity()
							.getBaseContext(),
							getString(R.string.DETAIL_PAGE_AD_ALREADY_SAVED),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					actionFavoriteImage.setTextColor(getResources().getColor(
							R.color.COLOR_ORANGE));
					actionFavoriteText.setTextColor(getResources().getColor(
							R.color.COLOR_ORANGE));
					actionFavoriteText.setText(R.string.SAVED);
					Toast toast = Toast
							.makeText(
									getActivity().getBaseContext(),
									getString(R.string.DETAIL_PAGE_AD_SAVED_CONFIRMATION),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

			// Show ADS (Ignore version under 2.3)
			if (Build.VERSION.SDK_INT > 8) {
				if (checkPlayServices()) {
					adView = (AdView) rootView.findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
					adView.loadAd(adRequest);

				} else {
					Log.d(TAG,
							"++++++++++++  GOOGLE PLAY SERVICES NOT SUPPORTED ++++++++++++");
				}

			}

		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the orange highlight set by the share click once the user comes back from the
		// share chooser. With no ads, onCreateView bound no views.
		if (actionShareImage != null) {
			actionShareImage.setTextColor(getResources().getColor(
					R.color.COLOR_GRAY_BORDER));
			actionShareText.setTextColor(getResources().getColor(
					R.color.COLOR_GRAY_BORDER));
		}

		if (adView != null) {
			adView.resume();
		}

	}

	@Override
	public void onPause() {
		// The banner is paused before the fragment's own pause, while its view still exists.
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	/** Called before the fragment is destroyed. */
	@Override
	public void onDestroy() {
		// Destroying the banner releases its resources; adView stays null when no banner was
		// loaded.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS. On any other code it returns false; when the
	 * error cannot be fixed by the user it also finishes the host activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
				getActivity().finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Fills each detail field from currentAd and hides the location, salary and description views
	 * when they have nothing to show. Title, date and site are always left visible, as empty text
	 * when missing.
	 */
	private void displayAdInfo(View view) {

		/* TITLE */
		TextView job_title = (TextView) view.findViewById(R.id.item_title);
		if (currentAd.getTitle() == null) {
			job_title.setText("");
		} else {
			job_title.setText(currentAd.getTitle());
		}

		/* LOCATION & COMPANY */
		/* Company */
		TextView job_location = (TextView) view.findViewById(R.id.item_location);
		// Built up as "company - loc1 | loc2"; e.g. company "N" and locations "A","B" give "N - A
		// | B", no company gives "A | B", and no locations gives just "N".
		String company_locations = "";
		if ((currentAd.getCompany() != null)
				&& (currentAd.getCompany().getName() != null)) {
			company_locations += currentAd.getCompany().getName();
		}

		/* Location */
		String locations = "";
		// getLocations() must not be null here; an empty array leaves locations empty.
		for (int i = 0; i < currentAd.getLocations().length; i++) {
			locations += currentAd.getLocations()[i].getBasename();
			// The separator goes between entries only, so the last location gets no trailing " |
			// ".
			if (i < currentAd.getLocations().length - 1) {
				locations += " | ";
			}
		}

		if (!locations.equals("")) {
			if (!company_locations.equals("")) {
				company_locations = company_locations + " - " + locations;
			} else {
				company_locations += locations;
			}
		}

		if (!company_locations.equals("")) {
			job_location.setText(company_locations);
		} else {
			job_location.setVisibility(View.GONE);
		}

		/* SALARY */
		TextView job_salary = (TextView) view.findViewById(R.id.item_salary);
		if (currentAd.getDisplay_salary() != null) {
			job_salary.setText(currentAd.getDisplay_salary());
		} else {
			job_salary.setVisibility(View.GONE);
		}

		/* CONTRACT */
		String contract = "";
		// The period label is added only when the period code is exactly "P"; any other period is
		// left out of the text.
		if (currentAd.getContract().getPeriod() != null
				&& currentAd.getContract().getPeriod().equals("P")) {
			contract += cjGlobal.getContractPeriodStr(currentAd.getContract()
					.getPeriod());
		}

		if (currentAd.getContract().getType() != null) {
			// With a period label the type is appended after " - "; without one the type label
			// stands alone.
			if (!contract.equals("")) {
				contract += " - "
						+ cjGlobal.getContractTypeStr(currentAd.getContract()
								.getType());
			} else {
				contract += cjGlobal.getContractTypeStr(currentAd.getContract()
						.getType());
			}
		}

		TextView job_contract = (TextView) view
				.findViewById(R.id.item_contract_type);

		if (!contract.equals("")) {
			job_contract.setText(contract);
			job_contract.setVisibility(View.VISIBLE);
		} else {
			job_contract.setVisibility(View.GONE);
		}

		/* JOB DESCRIPTION */
		TextView job_description = (TextView) view
				.findViewById(R.id.item_description);
		if (currentAd.getAd_text() != null) {

			// The HTML ad text is converted to styled text, with ListTagHandler passed as the tag
			// handler for tags that Html.fromHtml does not handle itself.
			job_description.setText(Html.fromHtml(
					currentAd.getAd_text(),
					null,
					new ListTagHandler()));

		} else {
			job_description.setVisibility(View.GONE);
		}

		/* DATE */
		TextView job_date = (TextView) view.findViewById(R.id.item_date);
		// A creation time of 0 means no date; the field then shows empty text but stays visible.
		if (currentAd.getCreationtime() == 0) {
			job_date.setText("");
		} else {
			Integer timestamp = currentAd.getCreationtime();
			// The time is in seconds and is widened to long before scaling to milliseconds, so
			// large values do not overflow int; e.g. 86400 becomes 86,400,000 ms, one day past the
			// epoch.
			Date time = new Date(timestamp.intValue() * 1000L);
			SimpleDateFormat dateFormatter;
			// An Arabic default locale formats with Locale.UK; other locales use the device
			// default.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
			} else {
				dateFormatter = new SimpleDateFormat("dd MMM yyyy");
			}

			// A Japanese default locale skips the pattern above and uses the long date style for
			// Locale.JAPAN, upper-cased.
			if (Locale.getDefault().getLanguage().equals("ja")) {
				job_date.setText(SimpleDateFormat
						.getDateInstance(SimpleDateFormat.LONG, Locale.JAPAN)
						.format(time).toUpperCase());
			} else {
				job_date.setText(dateFormatter.format(time));
			}
		}
		job_date.setVisibility(View.VISIBLE);

		/* SITE */
		TextView job_site = (TextView) view.findViewById(R.id.item_site);
		// getSite() must not be null; only the hostname is checked.
		if (currentAd.getSite().getHostname() == null) {
			job_site.setText("");
		} else {
			job_site.setText(currentAd.getSite().getHostname());
		}
		job_site.setVisibility(View.VISIBLE);

		Button button_more_details = (Button) view
				.findViewById(R.id.button_more_details);
		button_more_details.setVisibility(View.VISIBLE);

	}

	private LinearLayout actionsBar;

	/**
	 * Binds the action bar, sets click handlers for the "more details" button and the contact,
	 * share and favorite actions, and hooks up the quick-return scroll handling. It relies on
	 * cjGlobal and currentAd already being set.
	 */
	private void getAndDisplayViews(View view) {
		// Set IconFont
		iconfont = FontsLoader.getTypeface(getActivity(), 0);
		actionShareImage = (TextView) view.findViewById(R.id.action_share_font);
		actionShareText = (TextView) view.findViewById(R.id.share_text);
		actionFavoriteImage = (TextView) view
				.findViewById(R.id.action_favorite_font);
		actionFavoriteText = (TextView) view.findViewById(R.id.favorite_text);

		Button button_more_details = (Button) view
				.findViewById(R.id.button_more_details);
		// Sends a "learn_more" analytics event, then opens the ad URL in JobDetailWebView, passing
		// on the activity's "fromSavedAds" flag.
		button_more_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal
						.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
						.setCategory("AdViewUI").setAction("learn_more")
						.setLabel("learn_more").build());

				Intent i = new Intent(getActivity(), JobDetailWebView.class);
				i.putExtra("url", currentAd.getUrl());
				i.putExtra("fromSavedAds", act.getIntent().getBooleanExtra("fromSavedAds", false));
				startActivity(i);
			}

		});

		actionsBar = (LinearLayout) view
				.findViewById(R.id.actions_bar_layout);

		actionShareImage.setTypeface(iconfont);

		actionFavoriteImage.setTypeface(iconfont);
		actionFavorite = (RelativeLayout) view
				.findViewById(R.id.action_favorite_layout);
		
		// saveAd is the default; it is replaced by deleteAd only when the user is online and the
		// ad's md5 is already known to the saved-ads manager.
		actionFavorite.setOnClickListener(saveAd);
		
		if (cjGlobal.isOnline()
				&& cjGlobal.getSavedAdsManager().isSavedAds(
						currentAd.getMd5())) {
			actionFavorite.setOnClickListener(deleteAd);
			actionFavoriteImage.setTextColor(getResources().getColor(
					R.color.COLOR_ORANGE));
			actionFavoriteText.setTextColor(getResources().getColor(
					R.color.COLOR_ORANGE));
			actionFavoriteText.setText(R.string.SAVED);
		}

		actionShare = (RelativeLayout) view
				.findViewById(R.id.action_share_layout);
		actionShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Tracker t = cjGlobal
						.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				// The share icon and label turn orange here; onResume turns them gray again once
				// the user is back from the chooser.
				t.send(new HitBuilders.EventBuilder()
						.setCategory("AdViewUI").setAction("share_ad")
						.setLabel("share_ad").build());

				((TextView) getView().findViewById(R.id.action_share_font))
						.setTextColor(getResources().getColor(
								R.color.COLOR_ORANGE));
				((TextView) getView().findViewById(R.id.share_text))
						.setTextColor(getResources().getColor(
								R.color.COLOR_ORANGE));

				String url = currentAd.getPreview_url();

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);

				// The subject and body are string resources with placeholder tokens replaced by
				// the app name, the ad title (empty if null) and the ad preview URL.
				String title = getResources().getString(
						R.string.SHARING_ADS_MESSAGE_TITLE);
				title = title.replace("%1$1$@", getResources().getString(
						R.string.ICON_NAME_ANDROID));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

				String message = getResources().getString(
						R.string.SHARING_ADS_MESSAGE_CONTENT);
				message = message.replace("%1$1$@", getResources().getString(
						R.string.ICON_NAME_ANDROID));
				message = message.replace("%2$2$@", currentAd.getTitle() == null ? "" : currentAd.getTitle());

				message = message.replace("%3$3$@", url);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);

				sendIntent.setType("text/plain");
				// Plain ACTION_SEND with text/plain lets the system offer any app that accepts
				// shared text.
				startActivity(sendIntent);
			}
		});

		TextView learn_more_text = (TextView) view
				.findViewById(R.id.button_contact_text);
		learn_more_text.setText(getString(R.string.LEARN_MORE));
		actionContact = (RelativeLayout) view
				.findViewById(R.id.button_contact);

		// Same behaviour as the "more details" button: analytics event, then the ad URL in
		// JobDetailWebView.
		actionContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Tracker t = cjGlobal
						.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
						.setCategory("AdViewUI").setAction("learn_more")
						.setLabel("learn_more").build());

				Intent i = new Intent(getActivity(), JobDetailWebView.class);
				i.putExtra("url", currentAd.getUrl());
				i.putExtra("fromSavedAds", act.getIntent().getBooleanExtra("fromSavedAds", false));
				startActivity(i);
			}

		});

		// Quick return footer
		scrollView = (ObservableScrollView) view
				.findViewById(R.id.scrollview);

		// The fragment itself receives scroll callbacks through onScrollChanged.
		scrollView.setCallbacks(this);

		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		// The listener stays registered, so on every layout pass it re-runs onScrollChanged and
		// refreshes mQuickReturnHeight; onScrollChanged runs first and so sees the height from the
		// previous pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				onScrollChanged();
				mQuickReturnHeight = actionsBar.getHeight();
			}
		});

		// Any touch on the scroll view resets the share and favorite highlights to gray, then
		// restores the orange "saved" look if the ad is still saved.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				actionFavoriteImage.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setText(R.string.SAVE);

				actionShareImage.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionShareText.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));

				if (cjGlobal.isOnline()) {
					if (cjGlobal.getSavedAdsManager().isSavedAds(
							currentAd.getMd5())) {
						actionFavoriteImage.setTextColor(getResources()
								.getColor(R.color.COLOR_ORANGE));
						actionFavoriteText.setTextColor(getResources()
								.getColor(R.color.COLOR_ORANGE));
						actionFavoriteText.setText(R.string.SAVED);
					}
				}

				// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
	}

	/**
	 * When online it logs analytics and saves the ad in the background; when offline it opens
	 * FastLogin instead, with "isSavingAlert" set to false.
	 */
	View.OnClickListener saveAd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cjGlobal.isOnline()) {
				Log.d(TAG, "[BUTTON] Favorite");

				Tracker t = cjGlobal
						.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
						.setCategory("AdViewUI").setAction("save_ad")
						.setLabel("logged").build());

				new SavedAdTask().execute();
			} else {
				Intent i = new Intent(getActivity(), FastLogin.class);
				i.putExtra("isSavingAlert", false);
				startActivity(i);
			}
		}
	};

	View.OnClickListener deleteAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "[BUTTON] Delete");
			// The manager returns -1 when it holds no saved entry for this md5; then nothing is
			// sent.
			int savedAdCjid = cjGlobal.getSavedAdsManager().getSavedAdsCjid(
					currentAd.getMd5());
			if (savedAdCjid != -1) {
				new DeleteAdTask(savedAdCjid).execute();
			} else {
				Log.d(TAG, "Saved ad not found");
			}
		}
	};

	/**
	 * Saved Ad Task
	 */
	protected class SavedAdTask extends AsyncTask<Void, Void, ComSaveAd> {

		@Override
		protected void onPreExecute() {
			try {
				// Errors while showing the waiting dialog are ignored so the request still runs.
				act.getWaitingDialog().show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComSaveAd doInBackground(Void... params) {

			Thread.currentThread().setName(
					getClass().getName().toString() + "-JobDetailFragment");
			ComSaveAd datas = new ComSaveAd(cjGlobal);
			datas.getComBasicParameters().setAd_md5(currentAd.getMd5());
			datas.getComBasicParameters().setAd_title(currentAd.getTitle());
			// The request is sent on the background thread; its response is only parsed later in
			// onPostExecute, on the UI thread.
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComSaveAd datas) {
			try {
				// The dialog is dismissed before the detach check, so it closes even if the
				// fragment has left its activity.
				act.getWaitingDialog().dismiss();
			} catch (Exception e) {

			}
			// The user left the page while the request ran: nothing here is shown any more.
			if (getActivity() == null) {
				return;
			}
			try {
				// readResponse throws the typed exceptions handled below; on success the server's
				// cjid for the saved entry is read.
				datas.readResponse();
				int savedAdCjid = datas.getComBasicResponse().getCjid();

				actionFavorite.setOnClickListener(deleteAd);
				actionFavoriteImage.setTextColor(getResources().getColor(
						R.color.COLOR_ORANGE));
				actionFavoriteText.setTextColor(getResources().getColor(
						R.color.COLOR_ORANGE));

				actionFavoriteText.setText(R.string.SAVED);
				Toast toast = Toast
						.makeText(
								getActivity().getBaseContext(),
								getString(R.string.DETAIL_PAGE_AD_SAVED_CONFIRMATION),
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// The cjid is stored with the ad so deleteAd can look it up later to unsave it.
				cjGlobal.getSavedAdsManager().addAd(currentAd, savedAdCjid);
				// refresh View
				act.getmPagerAdapter().notifyDataSetChanged();

			} catch (NetworkErrorException e) {
				// A network failure opens the ConnectionProblem screen instead of changing the
				// button.
				Intent intent = new Intent(getActivity(),
						ConnectionProblem.class);
				startActivity(intent);
			} catch (AlertAlreadyExistsException e) {
				Toast toast = Toast.makeText(getActivity().getBaseContext(),
						getString(R.string.DETAIL_PAGE_AD_ALREADY_SAVED),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				((JobDetailPager) getActivity()).displayDialogWithConfirm(
						getActivity(), R.string.UPGRADE_MANDATORY, R.string.OK,
						((JobDetailPager) getActivity()).goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				((JobDetailPager) getActivity()).displayDialog(getActivity(),
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				((JobDetailPager) getActivity()).displayDialog(getActivity(),
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);

			}
		}
	}

	/**
	 * Deletes one saved ad, named by the cjid found in the saved-ads manager, and on success turns
	 * the button back into "save".
	 */
	protected class DeleteAdTask
			extends
			AsyncTask<Void, Void, ComDeleteSavedAd> {
		private int savedAdCjid;

		public DeleteAdTask(int savedAdCjid) {
			super();
			this.savedAdCjid = savedAdCjid;
		}

		@Override
		protected void onPreExecute() {
			try {
				act.getWaitingDialog().show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ComDeleteSavedAd doInBackground(Void... params) {

			Thread.currentThread().setName(
					getClass().getName().toString() + "-JobDetailFragment");
			ComDeleteSavedAd datas = new ComDeleteSavedAd(cjGlobal);
			datas.getComBasicParameters().setAd_cjid(
					String.valueOf(savedAdCjid));
			// As in SavedAdTask, the request is sent here and its result is read in onPostExecute.
			datas.sendRequest(getActivity());
			return datas;
		}

		@Override
		protected void onPostExecute(ComDeleteSavedAd datas) {
			try {
				act.getWaitingDialog().dismiss();
			} catch (Exception e) {

			}
			if (getActivity() == null) {
				return;
			}
			try {
				// Only after readResponse succeeds are the listener, colours and local record
				// switched back; any exception leaves the button in its "saved" state.
				datas.readResponse();
				actionFavorite.setOnClickListener(saveAd);
				actionFavoriteImage.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setTextColor(getResources().getColor(
						R.color.COLOR_GRAY_BORDER));
				actionFavoriteText.setText(R.string.SAVE);

				cjGlobal.getSavedAdsManager().removeAd(currentAd);

			} catch (NetworkErrorException e) {
				Intent intent = new Intent(getActivity(),
						ConnectionProblem.class);
				startActivity(intent);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				((JobDetailPager) getActivity()).displayDialogWithConfirm(
						getActivity(), R.string.UPGRADE_MANDATORY, R.string.OK,
						((JobDetailPager) getActivity()).goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				((JobDetailPager) getActivity()).displayDialog(getActivity(),
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				((JobDetailPager) getActivity()).displayDialog(getActivity(),
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Height of the action bar in pixels, taken from the global layout listener; it is the
	 * distance the bar slides when hidden or shown.
	 */
	private int mQuickReturnHeight;

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;

	private ObservableScrollView scrollView;

	/**
	 * Scroll position from the last callback; each step compares the current position against it
	 * to tell scrolling down from scrolling up.
	 */
	private int mMinRawY = 0;
	private int mState = STATE_ONSCREEN;

	private TranslateAnimation anim;

	@Override
	public void onScrollChanged() {
		int rawY = scrollView.getScrollY();
		int translationY = 0;

		switch (mState) {
		case STATE_OFFSCREEN:
			// The bar returns on any upward step; e.g. a previous position of 300 and a current
			// one of 280 starts the 400 ms slide back.
			if (rawY < mMinRawY) {
				mState = STATE_ONSCREEN;
				translationY = mQuickReturnHeight;
				anim = new TranslateAnimation(0, 0, translationY, 0);
				// setFillAfter keeps the bar at the animation's end position.
				anim.setFillAfter(true);
				anim.setDuration(400);
				actionsBar.startAnimation(anim);

				// Custom Listener
				actionShare.setClickable(true);
				actionFavorite.setClickable(true);
				actionContact.setClickable(true);
			}
			// The reference is updated on every callback, so each step is compared only with the
			// one before it.
			mMinRawY = rawY;
			break;
		case STATE_ONSCREEN:
			// Any downward step hides the bar; e.g. moving from 100 to 120 slides it down by
			// mQuickReturnHeight.
			if (rawY > mMinRawY) {
				mState = STATE_OFFSCREEN;
				translationY = mQuickReturnHeight;
				anim = new TranslateAnimation(0, 0, 0, translationY);
				anim.setFillAfter(true);
				anim.setDuration(400);
				actionsBar.startAnimation(anim);

				// Custom Listener
				actionShare.setClickable(false);
				actionFavorite.setClickable(false);
				actionContact.setClickable(false);
			}
			mMinRawY = rawY;
			break;
		case STATE_RETURNING:
			translationY = (rawY - mMinRawY) - mQuickReturnHeight;

			if (translationY > 0) {
				translationY = 0;
				mMinRawY = rawY - mQuickReturnHeight;
			}

			if (rawY > 0) {
				mState = STATE_ONSCREEN;
				translationY = rawY;
			}

			if (translationY < -mQuickReturnHeight) {
				mState = STATE_OFFSCREEN;
				mMinRawY = rawY;
			}
			break;
		}
	}
}
