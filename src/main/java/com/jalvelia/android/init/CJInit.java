/*
 * Boots the app at launch: globalInit fills the shared global object with the API base URL, an
 * empty user, a user agent and the data, search, saved-ads and alerts managers, and
 * InitConnectedTask then loads alerts and saved ads off the UI thread and decides which screen
 * opens next. Push support registers with Google Cloud Messaging or reuses a stored token, keeps
 * it in the user preferences together with the app version, and sends it to the backend through
 * SendPushTokenTask. InitConnectedTask stores its context and activity in contextInit and
 * activityInit before any push work starts, and SendPushTokenTask and goToAndroidMarket read those
 * fields, so they only work after that step. On SDK levels below 14, a fresh registration hands
 * the launch of the next screen to the push-token task.
 */
package com.jalvelia.android.init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvelia.android.common.utils.DeviceUtils;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComPushToken;
import com.jalvelia.android.newproducts.common.configs.GeneralConfig;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.EmailRequired;
import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.SplashScreen;
import com.jalvelia.android.view.tablet.AlertsTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

public class CJInit {

	private static final String TAG = "CJInit";

	/**
	 * Filled by globalInit from the telephony device ID, or from the Wi-Fi MAC address when that
	 * ID is null; nothing else in this class reads it.
	 */
	private String deviceId;
	/**
	 * Set together with activityInit in InitConnectedTask.onPostExecute; both stay null until
	 * then.
	 */
	private Context contextInit;
	private Activity activityInit;

	/**
	 * Safe to call more than once: the managers are built only while the global has no data
	 * manager, so later calls only refresh the tablet flag.
	 */
	public void globalInit(CJGlobal cjGlobal, Context context) {
		Log.d(TAG, "[INIT] Global init");

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm.getDeviceId() != null){
			deviceId = tm.getDeviceId();
		} else {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			deviceId = macAddr;
		}

		// Create dataManager
		if(cjGlobal.getDataManager() == null){
			// The null data manager marks first-time setup; everything in this block runs once per
			// global object.
			Log.d(TAG, "[init] Data manager null");
			cjGlobal.setUniverseCode("1");
			// The API base URL can be pointed elsewhere with the system property api.url.
			String apiUrl = System.getProperty("api.url", "http://mobile.api.jobs.example:10032/");
			cjGlobal.setApi_url(apiUrl);

			// The user and the user agent are stored before the managers are built, because
			// DataManager takes the user and SearchManager takes the agent string.
			cjGlobal.setUser(new ClientUser());
			String user_agent = constructUserAgent(context);
			cjGlobal.setUserAgent(user_agent);

			// The stored user is passed by reference, so the DataManager and the global share the
			// same ClientUser instance.
			cjGlobal.setDataManager(new DataManager(
					context,
					cjGlobal.getUser_2(), 
					apiUrl, 
					"user_preferences", 
					21));

			cjGlobal.setSearchManager(new SearchManager(
					cjGlobal,
					user_agent,
					null)
					);

			cjGlobal.setSavedAdsManager(new SavedAdsManager(cjGlobal));
			cjGlobal.setAlertsManager(new AlertsManager(cjGlobal, ProductCode.JOBS));
			cjGlobal.initFiltersMaps();

			//Create Gson
			try {
				// A failure to build Gson is only printed, so startup continues even without it.
				cjGlobal.createGson();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Outside the one-time block, so every call recomputes the tablet flag that later picks
		// the phone or tablet screens.
		cjGlobal.setTablet(DeviceUtils.isTabletDevice(context));
	}

	/**
	 * Built from fixed app and API tags, the device name and OS version from GeneralConfig, the
	 * default locale and the screen size, for example "...-Android-<os>-en_US-720x1280" on a 720
	 * by 1280 display with an en_US locale.
	 */
	private String constructUserAgent(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		String androidAgent = "jobapp-v5.1.1" + 
				"-api-v3.0" + 
				"-" + GeneralConfig.NP_DEVICE_NAME +
				"-Android-" + GeneralConfig.NP_OS_VERSION +
				"-" + Locale.getDefault() +
				"-" + display.getWidth() + "x" + display.getHeight();

		return androidAgent;

	}

	/**
	 * Push
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;
	String regid;

	/**
	 * Returns true only for ConnectionResult.SUCCESS; recoverable and unsupported cases both
	 * return false, and only the unsupported case is logged.
	 */
	private boolean checkPlayServices(Activity act) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				return false;
			} else {
				Log.i(TAG, "This device is not supported.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns an empty string, never null, when no token is stored or when it was stored under
	 * another app version. For example, stored version 20 and installed version 21 gives "", which
	 * makes the caller register again.
	 */
	private String getRegistrationId(Context context, NPGlobal cjGlobal) {
		String registrationId = null;
		UserPreferences userPreferences = cjGlobal.getDataManager().getPreferences();
		registrationId = userPreferences.getRegistrationId();
		if (registrationId == null || registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		int registeredVersion = userPreferences.getApp_version();
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Saves the token with the current version code, so a later getRegistrationId call with the
	 * same installed version returns this token.
	 */
	private void storeRegistrationId(Context context, String regId, NPGlobal cjGlobal) {
		Log.i(TAG, "Saving regId on app");
		UserPreferences userPreferences = cjGlobal.getDataManager().getPreferences();
		userPreferences.setRegistrationId(regId);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		userPreferences.setApp_version(appVersion);
		cjGlobal.getDataManager().savePreferences(userPreferences);
	}

	/**
	 * The version code is what ties a stored token to an install; a missing package name becomes
	 * an unchecked RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The blocking gcm.register call runs on the AsyncTask worker thread. The new token is sent to
	 * the backend before it is saved locally, and an IOException skips both, leaving the
	 * preferences unchanged.
	 */
	private void registerInBackground(final Activity act, final NPGlobal cjGlobal) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// Reuses the instance set in InitConnectedTask when there is one.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend(cjGlobal);

					storeRegistrationId(act.getApplicationContext(), regid, cjGlobal);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			// The result message is not used after the task ends.
			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Sends whatever is in regid at call time, so regid must be set first, either by registration
	 * or by getRegistrationId.
	 */
	private void sendRegistrationIdToBackend(NPGlobal cjGlobal) {

		ComPushToken datas = new ComPushToken(cjGlobal);
		datas.getComBasicParameters().setDevice_type("android");
		datas.getComBasicParameters().setDevice_token(regid);

		new SendPushTokenTask().execute(datas);
	}

	/**
	 * Sends the push token over the network in the background, then reads the response on the UI
	 * thread; on old SDK levels it also opens the next screen.
	 */
	private class SendPushTokenTask extends AsyncTask<ComPushToken, Void, ComPushToken>{
		protected ComPushToken doInBackground(ComPushToken ... params) {
			// Relies on contextInit having been set by InitConnectedTask before this task runs.
			params[0].sendRequest(contextInit);
			return params[0];
		}

		protected void onPostExecute(ComPushToken params) {
			try {
				params.readResponse();

				// This branch mirrors the routing in InitConnectedTask, which leaves the screen
				// launch to this task on SDK levels below 14 when it started a fresh registration.
				if (android.os.Build.VERSION.SDK_INT < 14) {
					final CJGlobal cjGlobal = (CJGlobal)activityInit.getApplication();
					Intent intent = null;

					// Check tablet
					if(cjGlobal.isTablet()){
						// Users whose email contains this marker string are sent to the email
						// prompt first; on tablets this is the search screen with the
						// emailRequired extra.
						if(cjGlobal.getUser_2().getEmail().contains("@email-not-provided.com")){
							intent = new Intent(contextInit, JobSearchTablet.class);
							intent.putExtra("emailRequired", true);
						} else if (activityInit.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(contextInit, AlertsTablet.class);
							intent.putExtras(activityInit.getIntent().getExtras());
						}else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-ad")){
							intent = new Intent(contextInit, JobResultsTablet.class);
						} else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-alert")){
							intent = new Intent(contextInit, JobResultsTablet.class);
						}else {
							intent = new Intent(contextInit, JobSearchTablet.class);
						}

					} else {
						if(cjGlobal.getUser_2().getEmail().contains("@email-not-provided.com")) {
							intent = new Intent(contextInit, EmailRequired.class);

							if(activityInit.getIntent() != null && activityInit.getIntent().getExtras() != null){
								intent.putExtras(activityInit.getIntent().getExtras());
							}
						} else if (activityInit.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(contextInit, Alerts.class);
							intent.putExtras(activityInit.getIntent().getExtras());
						}else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-ad")){
							intent = new Intent(contextInit, JobDetailPager.class);
						}else if (activityInit.getIntent().getStringExtra("action") != null && activityInit.getIntent().getStringExtra("action").equals("save-alert")){
							intent = new Intent(contextInit, JobResults.class);
						}else {
							intent = new Intent(contextInit, JobSearch.class);
						}
					}

					// All extras of the launching intent are copied on top of the extras set
					// above.
					Bundle bundle = activityInit.getIntent().getExtras();

					if(bundle != null){
						intent.putExtras(bundle);
					}
					// setFlags replaces any flags rather than adding to them, and from_init is put
					// after the copied extras so it is always true.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from_init", true);
					activityInit.startActivity(intent);
					activityInit.finish();
				}

			} catch (NetworkErrorException e) {
				// A network error opens the connection-problem screen; the other failures either
				// only log or do nothing, so no screen is launched.
				Intent i = new Intent(contextInit, ConnectionProblem.class);
				activityInit.startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG,"Upgrade is mandatory");
			} catch (DatabaseMaintenanceException e) {

			} catch (AndroidException e) {

			}
		}
	}

	/**
	 * Run after globalInit, since it reads the data, alerts and saved-ads managers from the global
	 * object.
	 */
	public class InitConnectedTask extends AsyncTask<Void, Void, Void>{

		private NPGlobal cjGlobal;
		private Context context;
		private Activity act;
		/**
		 * Set when preferences cannot be loaded; doInBackground still runs, and onPostExecute then
		 * opens the splash screen instead of routing.
		 */
		private boolean problemOccured = false;
		private UserPreferences userPreferences;

		public InitConnectedTask(NPGlobal carGlobal, Context context, Activity act) {
			cjGlobal = carGlobal;
			this.context = context;
			this.act = act;
		}

		/**
		 * Runs on the UI thread before the background work, so a preferences failure is known
		 * before onPostExecute.
		 */
		protected void onPreExecute()
		{
			try {
				userPreferences = cjGlobal.getDataManager().getPreferences();
			} catch (Exception e) {
				Log.e(TAG, "Fatal error in MMHome couldn't load NPGlobals");

				problemOccured = true;
			}
		}

		/**
		 * The thread is renamed so this work can be told apart in thread dumps; both loads block
		 * until done.
		 */
		protected Void doInBackground(Void... params)
		{
			Thread.currentThread().setName(getClass().getName().toString() + "-CJInit");

			cjGlobal.getAlertsManager().loadSynch();
			cjGlobal.getSavedAdsManager().loadSynch();

			return null;
		}

		@Override
		protected void onPostExecute(Void param)
		{
			if (problemOccured) {
				// Preferences could not be loaded, go back to the splash screen
				Intent intent = new Intent(context, SplashScreen.class);
				act.startActivity(intent);
			} else {
				// These fields must be set before any push call below, because SendPushTokenTask
				// and goToAndroidMarket read them.
				contextInit = context;
				activityInit = act;

				// Stays false when the device is offline, Play Services are missing, or a stored
				// token is reused; in each of those cases this method opens the next screen
				// itself.
				boolean isRegisteringPush = false;

				if (cjGlobal.isOnline()) {
					if (checkPlayServices(act)) {
						gcm = GoogleCloudMessaging.getInstance(act);
						regid = getRegistrationId(act.getApplicationContext(), cjGlobal);

						System.out.println("+++++++++++++++++ TOKEN PUSH loaded");

						// getRegistrationId returns "" rather than null, so the empty check is the
						// case that triggers registration.
						if (regid == null || regid.equals("")) {
							isRegisteringPush = true;

							//Registering new push token in Background (the token task will launch next activity)
							registerInBackground(act, cjGlobal);
						} else {
							Log.d(TAG, "[GCM REGISTRATION ID] Token found");
							sendRegistrationIdToBackend(cjGlobal);
						}
					} else {
						Log.i(TAG, "No valid Google Play Services APK found.");
					}
				}

				// Search for unread alerts
				int newAlerts=0;
				// Counts alerts whose is_new value equals "1"; for values "1", "0", "1" the count
				// is 2.
				for(int i=0; i<cjGlobal.getAlertsManager().getAlerts().size();i++){
					if(((ClientUserAlert) cjGlobal.getAlertsManager().getAlerts().get(i)).getIs_new().equals("1")){
						newAlerts++;
					}
				}
				cjGlobal.setNbAlertsNew(newAlerts);

				// On SDK 14 and above this always routes here. Below 14 it routes here only when
				// no registration was started, since SendPushTokenTask does it in that case.
				if (android.os.Build.VERSION.SDK_INT >= 14 || isRegisteringPush == false) {
					Intent intent = null;

					// Check tablet
					if(cjGlobal.isTablet()){
						// Order of checks: marker email, then fromNotification, then the action
						// extra "save-ad" or "save-alert", and the search screen when none match.
						if(cjGlobal.getUser_2().getEmail().contains("@email-not-provided.com")){
							intent = new Intent(context, JobSearchTablet.class);
							intent.putExtra("emailRequired", true);
						} else if (act.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(context, AlertsTablet.class);
							intent.putExtras(act.getIntent().getExtras());
						}else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-ad")){
							intent = new Intent(context, JobResultsTablet.class);
						} else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-alert")){
							intent = new Intent(context, JobResultsTablet.class);
						}else {
							intent = new Intent(context, JobSearchTablet.class);
						}

					} else {
						if(cjGlobal.getUser_2().getEmail().contains("@email-not-provided.com")){
							intent = new Intent(context, EmailRequired.class);

							if(act.getIntent() != null && act.getIntent().getExtras() != null){
								intent.putExtras(act.getIntent().getExtras());
							}
						} else if (act.getIntent().getBooleanExtra("fromNotification", false)) {
							intent = new Intent(context, Alerts.class);
							intent.putExtras(act.getIntent().getExtras());
						}else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-ad")){
							intent = new Intent(context, JobDetailPager.class);
						}else if (act.getIntent().getStringExtra("action") != null && act.getIntent().getStringExtra("action").equals("save-alert")){
							intent = new Intent(context, JobResults.class);
						}else {
							intent = new Intent(context, JobSearch.class);
						}
					}

					// Copies the launching intent's extras, so values such as notification data
					// reach the next screen unchanged.
					Bundle bundle = act.getIntent().getExtras();
					if(bundle != null){
						intent.putExtras(bundle);
					}

					// finish removes this init screen, so pressing Back from the next screen does
					// not return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from_init", true);
					act.startActivity(intent);
					act.finish();
				}
			}
		}
	}

	/**
	 * Opens the store page of the fixed package through a market URI; activityInit must be set
	 * before a click, or the call has no activity to start from.
	 */
	protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
			// Go to android market
			Log.w(TAG, "GO TO ANDROID MARKET");

			final String appPackageName = "com.jalvelia.android.view";

			Uri marketUri = Uri.parse("market://details?id="+appPackageName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);

			activityInit.startActivity(marketIntent);
		}
	};
}
