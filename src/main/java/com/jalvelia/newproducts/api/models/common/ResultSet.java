/*
 * Keeps the paging counters shared by the result-set models, while subclasses add the list of
 * items. All fields are private boxed Integers reached only through plain getters and setters, and
 * nothing checks that they agree with each other or with the items held.
 */
package com.jalvelia.newproducts.api.models.common;

/**
 * This class is the representation of a result set. It contains basic infos relative to 
 * page number, items found for a query (or a set of ads) and so on
 *
 */

public abstract class ResultSet {
    
    /**
     * Boxed Integers start as null, and unboxing a null getter result into an int throws
     * NullPointerException.
     */
    private Integer found_total;
    /**
     * The subclasses shown zero the other counters in their constructors but never set this one,
     * so it stays null until assigned.
     */
    private Integer found_total_worldwide;
    private Integer fetched_total;
    private Integer fetched_from;
    private Integer fetched_to;
    private Integer previous_offset;
    private Integer next_offset;
    
    public Integer getFound_total(){
        return found_total;
    }
    public void setFound_total(Integer value){
        this.found_total=value;
    }
    public Integer getFound_total_worldwide(){
        return found_total_worldwide;
    }
    public void setFound_total_worldwide(Integer value){
        this.found_total_worldwide=value;
    }
    public Integer getFetched_total(){
        return fetched_total;
    }
    public void setFetched_total(Integer value){
        this.fetched_total=value;
    }
    public Integer getFetched_from(){
        return fetched_from;
    }
    public void setFetched_from(Integer value){
        this.fetched_from=value;
    }
    public Integer getFetched_to(){
        return fetched_to;
    }
    public void setFetched_to(Integer value){
        this.fetched_to=value;
    }
    public Integer getPrevious_offset(){
        return previous_offset;
    }
    public void setPrevious_offset(Integer value){
        this.previous_offset=value;
    }
    public Integer getNext_offset(){
        return next_offset;
    }
    public void setNext_offset(Integer value){
        this.next_offset=value;
    }
}
