/*
 * Holds the paging counters and status text that every result set shares; each subclass adds its
 * own results field. All seven counters are boxed Integers and both status fields are Strings, so
 * each starts null and stays null until set. Getters return values exactly as stored.
 */
package com.jalvelia.android.newproducts.common.models;

/**
 * Object represents a result an api call and all the properties included.
 */
public abstract class ResultSet {
    /**
     * Boxed rather than int, so an absent value reads as null, and unboxing it into an int throws
     * NullPointerException. ResultSetSearchAds zeroes six of these in its constructor;
     * found_total_worldwide stays null there.
     */
    private Integer found_total, found_total_worldwide,
            fetched_total, fetched_from,
            fetched_to, previous_offset, next_offset;
    private String status_msg, result_status;

    /**
     * Sets nothing; subclass constructors and Gson instances pass through it with every field
     * null.
     */
    public ResultSet() { }

    public Integer getFound_total() {
        return found_total;
    }

    public void setFound_total(Integer found_total) {
        this.found_total = found_total;
    }

    public Integer getFound_total_worldwide() {
        return found_total_worldwide;
    }

    public void setFound_total_worldwide(Integer found_total_worldwide) {
        this.found_total_worldwide = found_total_worldwide;
    }

    public Integer getFetched_total() {
        return fetched_total;
    }

    public void setFetched_total(Integer fetched_total) {
        this.fetched_total = fetched_total;
    }

    public Integer getFetched_from() {
        return fetched_from;
    }

    public void setFetched_from(Integer fetched_from) {
        this.fetched_from = fetched_from;
    }

    public Integer getFetched_to() {
        return fetched_to;
    }

    public void setFetched_to(Integer fetched_to) {
        this.fetched_to = fetched_to;
    }

    public Integer getPrevious_offset() {
        return previous_offset;
    }

    public void setPrevious_offset(Integer previous_offset) {
        this.previous_offset = previous_offset;
    }

    public Integer getNext_offset() {
        return next_offset;
    }

    public void setNext_offset(Integer next_offset) {
        this.next_offset = next_offset;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    public String getResult_status() {
        return result_status;
    }

    public void setResult_status(String result_status) {
        this.result_status = result_status;
    }
}
