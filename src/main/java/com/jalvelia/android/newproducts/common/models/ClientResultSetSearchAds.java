package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ClientResultSetSearchAds extends ResultSetSearchAds {
    /**
     * This hides the inherited results field, which is transient so that Gson fills this one.
     * getResults still returns the parent's list, which stays null.
     */
    private List<ClientAdOnline> results;

    public List<ClientAdOnline> getClientAds() {
        return results;
    }

    public void setClientAds(List<ClientAdOnline> results) {
        this.results = results;
    }
}
