/*
 * Pairs ResultSet paging fields with a results list of ClientUserSavedAd, accessed as getAds and
 * setAds.
 */
package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ClientResultSetUserSavedAds extends ResultSet {
    public List<ClientUserSavedAd> results;

    public List<ClientUserSavedAd> getAds() {
        return this.results;
    }

    public void setAds(List<ClientUserSavedAd> ads) {
        this.results = ads;
    }
}
