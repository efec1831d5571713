/*
 * Keeps an in-memory list of the user's saved ads fetched from the server through ComGetSavedAds,
 * plus three flags (isLoaded, isLoading, errorHappened) that callers poll to learn whether the
 * list can be used. load() sends the request on an AsyncTask and applies the response in
 * onPostExecute, while loadSynch() does both on the calling thread. Lookups and
 * removeAd(ClientUserSavedAd) check isLoaded first, so they report matches only after a successful
 * load, whereas addAd appends with no state check. reset() empties the list and clears the flags
 * so the next load() fetches again.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.models.SimplePhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SavedAdsManager {
    private static final String TAG = "SavedAdsManager";
    /**
     * Package-private and replaced wholesale by each successful load, so a reference taken earlier
     * from getSavedAds may no longer be the list this manager uses.
     */
    List<ClientUserSavedAd> savedAds = new ArrayList<>();
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private boolean errorHappened = false;

    private NPGlobal global;

    public SavedAdsManager(NPGlobal global) {
        this.global = global;
    }

    public void load() {

        // A successful load is kept until reset() or setLoaded(false); until then this call does
        // nothing, and only loadSynch forces a fresh fetch.
        if (isLoaded == false) {
            isLoading = true;
            isLoaded = false;
            errorHappened = false;
            Log.w(TAG, "[SAVED_ADS_MANAGER] Loading ... !");

            // execute returns at once; the flags change later, when ListSavedAdsTask.onPostExecute
            // runs.
            new ListSavedAdsTask().execute();
        }
    }

    /**
     * Blocks the calling thread for the whole round trip and reloads even when isLoaded is already
     * true.
     */
    public void loadSynch() {
            isLoading = true;
            isLoaded = false;
            errorHappened = false;
            Log.w(TAG, "[SAVED_ADS_MANAGER] Loading synchronously ... !");

            ComGetSavedAds datas = new ComGetSavedAds(global);
            // With a default locale of fr_FR this sends country FR, language fr and locale fr_FR;
            // the asynchronous task does not set these parameters.
            datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
            datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
            datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());

            datas.sendRequest(null);

            try {
                datas.readResponse();
                Log.d(TAG, "[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : " + datas.getComBasicResponse().getResponse().getAds().size());

                // Clearing before reassigning empties the previous list object, so a caller still
                // holding it sees an empty list rather than the old ads.
                savedAds.clear();
                savedAds = datas.getComBasicResponse().getResponse().getAds();

                for (int i = 0; i < savedAds.size(); i++) {
                    savedAds.get(i).getAd_solr_info().setPhoto(new SimplePhoto(savedAds.get(i).getAd_solr_info().getPhoto_url()));
                }

                isLoading = false;
                isLoaded = true;
                errorHappened = false;

            } catch (UpgradeMandatoryException e) {
                // Each failure branch leaves savedAds as it was but sets isLoaded false and
                // errorHappened true, so the lookups then report nothing found.
                Log.e(TAG, "Upgrade is mandatory");
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            } catch (NetworkErrorException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;

            } catch (InvalidCredentialsException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;

            } catch (AndroidException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            }
    }

    public void reset() {
        savedAds.clear();
        isLoaded = false;
        isLoading = false;
        errorHappened = false;
    }

    /**
     * Returns true only when loaded and some saved ad has this md5; before a load, or when an
     * entry's md5 is null (its equals call throws and is caught), the result is false.
     */
    public boolean isSavedAds(String adMd5) {
        boolean result = false;

        if (isLoaded) {
            try {
                for (int i = 0; i < savedAds.size(); i++) {
                    if (savedAds.get(i).getAd_md5().equals(adMd5)) return true;
                }

            } catch (Exception e) {
                Log.w(TAG, "[SAVED_ADS_MANAGER] Error in manager state !");
            }
        } else {
            Log.w(TAG, "[SAVED_ADS_MANAGER] Incorrect manager state !");
        }

        return result;
    }

    /**
     * Same lookup as isSavedAds but returns the matching entry's cjid; -1 means not loaded, no
     * match, or a caught exception.
     */
    public int getSavedAdsCjid(String adMd5) {
        int result = -1;

        if (isLoaded) {
            try {
                for (int i = 0; i < savedAds.size(); i++) {
                    if (savedAds.get(i).getAd_md5().equals(adMd5))
                        return savedAds.get(i).getCjid();
                }
            } catch (Exception e) {
                Log.w(TAG, "[SAVED_ADS_MANAGER] Error in manager state !");
            }
        } else {
            Log.w(TAG, "[SAVED_ADS_MANAGER] Incorrect manager state !");
        }

        return result;
    }

    /**
     * Appends without checking isLoaded or duplicates, so adding the same md5 twice leaves two
     * entries and lookups return the first; the result is always true.
     */
    public boolean addAd(ClientAdOnline ad, int cjid) {
        ClientUserSavedAd newAdd = new ClientUserSavedAd();
        newAdd.setAd_md5(ad.getMd5());
        newAdd.setCjid(cjid);

        // If setting the ad or its title throws, the entry is still added, carrying only md5 and
        // cjid.
        try {
            newAdd.setAd_online(ad);
            newAdd.setAd_title(ad.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        savedAds.add(newAdd);

        return true;
    }

    public boolean removeAd(ClientAdOnline ad) {
        ClientUserSavedAd toRemove = null;

        String adMd5 = ad.getMd5();

        Log.w(TAG, "[SAVED_ADS_MANAGER] Removing :" + adMd5 + " !");

            // With several entries sharing the md5 the last one is kept; with none, null is passed
            // on, the overload's getAd_md5 call throws inside its try, and false is returned.
            for (int i = 0; i < savedAds.size(); i++) {
                if (savedAds.get(i).getAd_md5().equals(ad.getMd5())) {
                    toRemove = savedAds.get(i);
                }
            }

        return removeAd(toRemove);
    }

    public boolean removeAd(ClientUserSavedAd userSavedAd) {
        boolean result = false;

        // Removal is refused before a load and after a failed one, so the list is only edited on
        // top of a server copy.
        if (isLoaded && !errorHappened) {
            try {
                String adMd5 = userSavedAd.getAd_md5();

                Log.w(TAG, "[SAVED_ADS_MANAGER] Removing :" + adMd5 + " !");
                // ArrayList.remove matches by equals; result becomes true even when no element was
                // removed.
                savedAds.remove(userSavedAd);
                Log.d(TAG, "Saved jobs size  " + savedAds.size());
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.w(TAG, "[SAVED_ADS_MANAGER] Incorrect manager state !");
        }

        return result;
    }


    /**
     * doInBackground only builds and sends the request off the main thread; readResponse, the list
     * swap and every flag update run in onPostExecute, on the main thread.
     */
    private class ListSavedAdsTask extends AsyncTask<Void, Void, ComGetSavedAds> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ComGetSavedAds doInBackground(Void... o) {
            ComGetSavedAds datas = new ComGetSavedAds(global);
            datas.sendRequest(null);

            return datas;
        }

        @Override
        protected void onPostExecute(ComGetSavedAds datas) {
            try {
                datas.readResponse();
                Log.d(TAG, "[SAVED_ADS_DISPLAY] Saved ads retreived Ok! count : " + datas.getComBasicResponse().getResponse().getAds().size());

                savedAds.clear();
                savedAds = datas.getComBasicResponse().getResponse().getAds();

                isLoading = false;
                isLoaded = true;
                errorHappened = false;

            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            } catch (NetworkErrorException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;

            } catch (InvalidCredentialsException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;

            } catch (AndroidException e) {
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            }
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isErrorHappened() {
        return errorHappened;
    }

    public void setErrorHappened(boolean errorHappened) {
        this.errorHappened = errorHappened;
    }

    public List<ClientUserSavedAd> getSavedAds() {
        return savedAds;
    }

    public void setSavedAds(List<ClientUserSavedAd> savedAds) {
        this.savedAds = savedAds;
    }
}
