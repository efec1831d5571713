/*
 * Holds a Model and a resolved query Location as the meta part of a search result.
 * ResultSetSearchAds carries it in its meta field, and both values stay null until set.
 */
package com.jalvelia.android.newproducts.common.models;

public class MetaSolrResponse {

    public Model model;
    public Location resolved_query_location;


    public Location getResolved_query_location() {
        return resolved_query_location;
    }

    public void setResolved_query_location(Location resolved_query_location) {
        this.resolved_query_location = resolved_query_location;
    }

    public Model getModel() {
        return this.model;
    }

    public void setModel(Model model) {
        this.model = model;
    }
}
