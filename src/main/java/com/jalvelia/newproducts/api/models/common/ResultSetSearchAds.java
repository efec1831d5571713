/*
 * Pairs ResultSet paging counters with a list of AdOnline results and a MetaSolrResponse.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.List;

/**
 * This class is a specialized version of the ResultSet class. It holds ads search results
 *
 */
public class ResultSetSearchAds extends ResultSet {

    /**
     * The setter stores the list reference as given.
     */
    public List<AdOnline> ads;
    public MetaSolrResponse meta;
    
    /**
     * Zeroes six counters but leaves found_total_worldwide, ads and meta null, so callers must
     * null-check ads before iterating.
     */
    public ResultSetSearchAds(){
        setFetched_from(0);
        setFetched_to(0);
        setFetched_total(0);
        setFound_total(0);
        setNext_offset(0);
        setPrevious_offset(0);
        setAds(null);
        setMeta(null);
    }

    public List<AdOnline> getAds() {
        return ads;
    }

    public void setAds(List<AdOnline> ads) {
        this.ads=ads;
    }

    public MetaSolrResponse getMeta() {
        return meta;
    }

    public void setMeta(MetaSolrResponse meta) {
        this.meta=meta;
    }
}
