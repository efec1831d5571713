package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ClientResultSetSearchAds extends ResultSetSearchAds {
    /**
     * This hides the inherited results field. getResults still returns the parent's list, which
     * starts null.
     */
    private List<ClientAdOnline> results;

    public List<ClientAdOnline> getClientAds() {
        return results;
    }

    public void setClientAds(List<ClientAdOnline> results) {
        this.results = results;
    }
}
