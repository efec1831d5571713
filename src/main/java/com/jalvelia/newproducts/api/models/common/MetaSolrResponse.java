package com.jalvelia.newproducts.api.models.common;

import java.util.List;

/**
 * This class is the respresentation of the 'meta' object within solr response
 *
 */
public class MetaSolrResponse {

    /**
     * Null until set. A null list and an empty list are distinct states that callers must both
     * handle.
     */
    public List<Location> resolved_query_locations;

    public List<Location> getResolved_query_locations() {
        return resolved_query_locations;
    }

    public void setResolved_query_locations(List<Location> resolved_query_locations) {
        this.resolved_query_locations=resolved_query_locations;
    }
}
