/*
 * Sets up shared application state on a CJGlobal and defines a background task for connected
 * startup. globalInit builds the user, universe code and DataManager only when none exists yet,
 * then refreshes the tablet flag on every call, so calling it again does not replace stored
 * objects. InitConnectedTask depends on that order, because its onPreExecute reads preferences
 * through the DataManager that globalInit installed.
 */
package com.jalvelia.android.persistence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import com.jalvelia.android.common.utils.DeviceUtils;

public class CJInit {
	
	private static final String TAG = "CJInit";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;
	
	private boolean checkPlayServices(Activity activity) {
        return true;
    }
	
	   /**
	    * Opens the store listing through the context of the dialog whose button was pressed.
	    */
	   protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface di, int id) {
			   Log.w(TAG, "GO TO ANDROID MARKET");

			   Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android");

			   // The intent is started through the Dialog's context, so this listener must be
			   // attached to a Dialog; any other DialogInterface makes the cast throw
			   // ClassCastException.
			   Intent goMarket = new Intent(Intent.ACTION_VIEW, marketUri );

			   ((Dialog) di).getContext().startActivity( goMarket );
		   }
	   };

	private String deviceId;
	private Activity activityInit;
	private Context contextInit;

	
	public void globalInit(CJGlobal cjGlobal,  Context context) {
		Log.d(TAG, "[INIT] Global init");
		// A non-null DataManager means initialisation already ran, so the user, universe code and
		// storage are kept as they are.
		if ( (cjGlobal.getDataManager() == null) ) {
			Log.d(TAG, "[init] Data manager null");
			cjGlobal.setUniverseCode("1");
			cjGlobal.setUser(new ClientUser());
			DataManager dataManager = new DataManager(context, cjGlobal.getUser_2(), "", LocalStorageConfig.SQL_SOCIAL_PREFERENCES_TABLE, LocalStorageConfig.SQL_VERSION_NUMBER);
			cjGlobal.setDataManager(dataManager);
		}
		
		cjGlobal.setTablet(DeviceUtils.isTabletDevice(context));
	}

	public class InitConnectedTask extends AsyncTask<Void, Void, Void> {
		private boolean problemOccured = false;
		private CJGlobal cjGlobal;
		private Context context;
		private Activity act;
		private UserPreferences userPreferences;

		public InitConnectedTask(CJGlobal cjGlobal, Context context, Activity act) {
			this.cjGlobal = cjGlobal;
			this.context = context;
			this.act = act;
		}

		/**
		 * Runs on the UI thread before doInBackground; a missing DataManager or a failing read is
		 * caught and recorded in problemOccured instead of stopping the task.
		 */
		@Override
		protected void onPreExecute() {
			try
			{
				userPreferences = cjGlobal.getDataManager().getPreferences();
			} catch(Exception e)
			{
				Log.e(TAG, "Fatal error in MMHome couldn't load NPGlobals");
				problemOccured = true;
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Thread.currentThread().setName(this.getClass().getName().toString() + "-"+ TAG);
			
			return null;
		
		}

	} //----------------------  END INIT TASK --------------------------

}
