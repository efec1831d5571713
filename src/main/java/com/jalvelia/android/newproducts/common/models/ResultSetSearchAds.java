/*
 * Holds a search result's adverts, suggested locations, meta and facets on top of ResultSet's
 * paging fields. Its constructor zeroes the counters before Gson fills any fields.
 */
package com.jalvelia.android.newproducts.common.models;

import java.util.List;

/**
 * Object represents a result an api call and all the properties included.
 * This particular object represents a result posted for an advert search.
 */
public class ResultSetSearchAds extends ResultSet {

    /**
     * Transient, so Gson neither reads nor writes it; it holds a list only after setResults is
     * called.
     */
    public transient List<AdOnline> results;
    public List<Location> suggested_locations;
    public MetaSolrResponse meta;
    public ResultSetFacets facets;

    /**
     * Starts six counters at 0, so counts missing from the response read 0 instead of null.
     * found_total_worldwide, the status strings and facets stay null, and the explicit nulls below
     * only repeat the field defaults.
     */
    public ResultSetSearchAds() {
        super();
        this.setFetched_from(0);
        this.setFetched_to(0);
        this.setFetched_total(0);
        this.setFound_total(0);
        this.setNext_offset(0);
        this.setPrevious_offset(0);
        this.setResults(null);
        this.setMeta(null);
        this.setSuggested_locations(null);
    }

    public void setResults(List<AdOnline> results) {
        this.results = results;
    }
    public void setMeta(MetaSolrResponse meta) {this.meta = meta;}
    public MetaSolrResponse getMeta() {
        return this.meta;
    }
    public List<AdOnline> getResults() {
        return this.results;
    }
    public List<Location> getSuggested_locations() {
        return suggested_locations;
    }
    public void setSuggested_locations(List<Location> suggested_locations) {
        this.suggested_locations = suggested_locations;
    }
    public ResultSetFacets getFacets() {
        return this.facets;
    }
    public void setFacets(ResultSetFacets facets) {
        this.facets = facets;
    }
}
