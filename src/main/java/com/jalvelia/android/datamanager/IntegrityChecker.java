/*
 * Checks that the application object and the managers it hands out all exist, and restarts the app
 * through the splash screen when any is missing or reading them throws.
 */
package com.jalvelia.android.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.DataManager;
import com.jalvelia.android.newproducts.common.datamanagers.LocalStorageManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.view.SplashScreen;

/**
 * Trying to avoid crash in simulating onResume checking
 */
public class IntegrityChecker {

    private static final String TAG = "IntegrityChecker";

    /**
     * Need an activity for the global application
     * @param act activity
     * @param c context
     * @return true if OK
     */
    public static boolean checkSystem(Activity act, Context c) {
        boolean retVal = true;
        boolean shouldReload = false;
        try {
            // If the application is not a CJGlobal, the cast throws ClassCastException, and a null
            // act or data manager throws NullPointerException; the catch below handles both by
            // returning false and reloading.
            CJGlobal global = (CJGlobal)act.getApplication();
            DataManager dm = global.getDataManager();
            LocalStorageManager lsm = dm.getLocalStorageManager();
            SearchManager sm = global.getSearchManager();
            AlertsManager am = global.getAlertsManager();
            SavedAdsManager sam = global.getSavedAdsManager();

            if (global == null || sm == null || dm == null || lsm == null
                    || am == null || sam == null) {
                shouldReload = true;
            }
        } catch (Exception e) {
            retVal = false;
            shouldReload = true;
        }

        // A missing manager triggers a reload but still returns true; only an exception makes
        // checkSystem return false.
        if (shouldReload) {
            Log.w(TAG, "[INTEGRITY_CHECK] Failed : reloading JalveliaApp.");
            reloadApp(c);
        } else {
            Log.d(TAG, "[INTEGRITY_CHECK] OK.");
        }

        return retVal;
    }

    /**
     * Starts SplashScreen from the context passed in, not from the activity given to checkSystem.
     */
    public static void reloadApp(Context c) {
        Intent i = new Intent(c, SplashScreen.class);
        c.startActivity(i);
    }

}
