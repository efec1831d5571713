/*
 * Holds one user alert; the two string setters normalize whitespace, while every other accessor
 * only reads or assigns.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.Date;

/**
 * This class represents an User Alert entity
 *
 */
public class UserAlert {
    
    /**
     * Starts at -1, as does user_cjid, while location_cjid starts at 0.
     */
    public int cjid=-1;
    public Date creation_datetime;
    public int user_cjid=-1;
    public String search;
    public String location_string;
    public int location_cjid;
    public boolean is_active;

    public int getCjid() {
        return cjid;
    }

    public void setCjid(int cjid) {
        this.cjid=cjid;
    }

    public Date getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(Date creation_datetime) {
        this.creation_datetime=creation_datetime;
    }

    public int getUser_cjid() {
        return user_cjid;
    }

    public void setUser_cjid(int user_cjid) {
        this.user_cjid=user_cjid;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        // Trims both ends and collapses each run of whitespace to one space, so "  red   car "
        // becomes "red car"; a null argument throws NullPointerException from trim().
        this.search=search.trim().replaceAll("\\s+"," ");
    }

    /**
     * Named location_search but reads the location_string field; assigning that public field
     * directly skips the normalization done in the setter.
     */
    public String getLocation_search() {
        return location_string;
    }

    public void setLocation_search(String location_search) {
        this.location_string=location_search.trim().replaceAll("\\s+"," ");
    }

    public int getLocation_cjid() {
        return location_cjid;
    }

    public void setLocation_cjid(int location_cjid) {
        this.location_cjid=location_cjid;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active=is_active;
    }
}
