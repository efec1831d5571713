package com.jalvelia.newproducts.api.models.common;

import java.util.List;

/**
 * This class is a specialized version of the ResultSet class. It holds User Alerts results
 *
 */
public class ResultSetUserAlerts extends ResultSet{
    
    public List<UserAlert> results;
    
    /**
     * Counters start at 0. results stays null until set, so there is no list to iterate until
     * then.
     */
    public ResultSetUserAlerts(){
        setFetched_from(0);
        setFetched_to(0);
        setFetched_total(0);
        setFound_total(0);
        setNext_offset(0);
        setPrevious_offset(0);
        setResults(null);
    }

    public List<UserAlert> getResults() {
        return results;
    }

    public void setResults(List<UserAlert> results) {
        this.results=results;
    }
}
