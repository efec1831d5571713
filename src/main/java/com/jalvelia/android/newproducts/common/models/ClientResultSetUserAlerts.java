/*
 * Pairs ResultSet paging and status fields with a public list of ClientUserAlert, null until set.
 */
package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ClientResultSetUserAlerts extends ResultSet {

    public List<ClientUserAlert> results;

    public List<ClientUserAlert> getResults() {
        return results;
    }

    public void setResults(List<ClientUserAlert> results) {
        this.results = results;
    }
}
