/*
 * Extends the base application class with app-wide state: analytics trackers created on demand and
 * cached per kind, an ad shared between screens, an ad waiting to be saved, a first-launch flag,
 * and lookups from contract filter codes to localized labels. The labels come two ways: maps built
 * by initFiltersMaps, which stay null until it runs, and the getContractTypeStr and
 * getContractPeriodStr methods, which read resources directly and work without it. Other classes
 * reach this state by casting getApplication(), as IntegrityChecker does.
 */
package com.jalvelia.android.global;

import com.jalvelia.android.R;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/** Add App global features to base (new products) application model **/
public class CJGlobal extends NPGlobal {

    //region Define specific tracker for google analytics
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
    }

    /**
     * Filled on demand by getTracker, which reads and writes it under the instance lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker the first time a kind is requested and returns the cached one after that;
     * synchronized so two threads asking at once cannot both create one. Any id other than
     * APP_TRACKER uses the global_tracker config, and a null id takes that branch and is cached
     * under the null key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
    //endregion

    // Used to share an ad between activities
    private AdOnline currentDetailAd;

    /**
     * Starts false; in this class only setFirstLaunch changes it.
     */
    private boolean firstLaunch = false;

    // <editor-fold defaultstate="collapsed" desc="Global objects">

    @Override
    public ClientAdOnline getAdToSaved() {
        // Returns the ad stored by setAdToSaved; nothing here clears it, so it stays until it is
        // set again, including to null.
        return adToSaved;
    }

    @Override
    public void setAdToSaved(ClientAdOnline adToSaved) {
        this.adToSaved = adToSaved;
    }

    private ClientAdOnline adToSaved;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Filters management">

    // Maps from filter codes to localized labels
    private Map<String, String> codeToContractType;
    private Map<String, String> codeToContractPeriod;

    /**
     * Builds both maps fresh from string resources on each call and replaces any earlier maps,
     * including ones passed to the setters. The code P appears in both maps with different labels,
     * so callers must pick the right map.
     */
    public void initFiltersMaps() {
        codeToContractPeriod = new HashMap<>();
        codeToContractPeriod.put("F", getString(R.string.CONTRACT_PERIOD_F));
        codeToContractPeriod.put("P", getString(R.string.CONTRACT_PERIOD_P));

        codeToContractType = new HashMap<>();
        codeToContractType.put("C", getString(R.string.CONTRACT_TYPE_C));
        codeToContractType.put("I", getString(R.string.CONTRACT_TYPE_I));
        codeToContractType.put("P", getString(R.string.CONTRACT_TYPE_P));
        codeToContractType.put("T", getString(R.string.CONTRACT_TYPE_T));
        codeToContractType.put("V", getString(R.string.CONTRACT_TYPE_V));
    }

    /**
     * Reads resources directly rather than the maps, so it works before initFiltersMaps runs. An
     * unknown code such as X gives the SUPPORT_NONE label, and a null code throws
     * NullPointerException.
     */
    public String getContractTypeStr(String code) {
        String retVal = null;
        if (code.equals("C")) {
            retVal = getString(R.string.CONTRACT_TYPE_C);
        } else if (code.equals("I")) {
            retVal = getString(R.string.CONTRACT_TYPE_I);
        } else if (code.equals("P")) {
            retVal = getString(R.string.CONTRACT_TYPE_P);
        } else if (code.equals("T")) {
            retVal = getString(R.string.CONTRACT_TYPE_T);
        } else if (code.equals("V")) {
            retVal = getString(R.string.CONTRACT_TYPE_V);
        } else {
            retVal = getString(R.string.SUPPORT_NONE);
        }
        return retVal;
    }

    /**
     * Same pattern for periods: only F and P have their own labels, and any other code, such as C,
     * gives SUPPORT_NONE.
     */
    public String getContractPeriodStr(String code) {
        String retVal = null;
        if (code.equals("F")) {
            retVal = getString(R.string.CONTRACT_PERIOD_F);
        } else if (code.equals("P")) {
            retVal = getString(R.string.CONTRACT_PERIOD_P);
        } else {
            retVal = getString(R.string.SUPPORT_NONE);
        }
        return retVal;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters/Setters">
    public AdOnline getCurrentDetailAd() {
        return currentDetailAd;
    }

    public void setCurrentDetailAd(AdOnline currentDetailAd) {
        this.currentDetailAd = currentDetailAd;
    }

    /**
     * Returns the map held in the field itself, so a caller's changes are seen by later callers
     * until initFiltersMaps replaces it.
     */
    public Map<String, String> getCodeToContractType() {
        return codeToContractType;
    }

    /**
     * Replaces the whole map, and a later initFiltersMaps call overwrites it again.
     */
    public void setCodeToContractType(Map<String, String> codeToContractType) {
        this.codeToContractType = codeToContractType;
    }

    public Map<String, String> getCodeToContractPeriod() {
        return codeToContractPeriod;
    }

    public void setCodeToContractPeriod(Map<String, String> codeToContractPeriod) {
        this.codeToContractPeriod = codeToContractPeriod;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    // </editor-fold>
}
