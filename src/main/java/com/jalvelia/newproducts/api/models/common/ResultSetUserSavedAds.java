package com.jalvelia.newproducts.api.models.common;

import java.util.List;

/**
 * This class is a specialized version of the ResultSet class. It holds User Saved Ads results
 *
 */
public class ResultSetUserSavedAds extends ResultSet {

    public List<UserSavedAd> ads;
    public MetaSolrResponse meta;
    
    /**
     * Counters start at 0. found_total_worldwide, ads and meta all remain null after construction.
     */
    public ResultSetUserSavedAds(){
        setFetched_from(0);
        setFetched_to(0);
        setFetched_total(0);
        setFound_total(0);
        setNext_offset(0);
        setPrevious_offset(0);
        setAds(null);
        setMeta(meta);
    }

    public List<UserSavedAd> getAds() {
        return ads;
    }

    public void setAds(List<UserSavedAd> ads) {
        this.ads=ads;
    }

    public MetaSolrResponse getMeta() {
        return meta;
    }

    public void setMeta(MetaSolrResponse meta) {
        this.meta=meta;
    }
}
