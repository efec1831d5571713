/*
 * Describes a saved search alert as public fields with getters and setters over them. Only the two
 * text setters do any work: they trim the text and collapse each run of whitespace into one space
 * before storing it. Every other setter stores its argument unchanged. Because the fields are
 * public, code that writes them directly skips that normalization.
 */
package com.jalvelia.android.newproducts.common.models;

public class UserAlert {


    /**
     * -1 stands for an id not yet set; location_cjid below has no initializer and starts at 0
     * instead.
     */
    public int cjid = -1;
    public int[] creation_datetime;
    public int user_cjid = -1;
    public String search;
    public String location_string;
    public int location_cjid;
    public boolean is_active;
    public String rent_buy_code;
    public String is_new;
    public String contract_period_code;
    public String contract_type_code;
    public String location_name;
    public String property_type_code;
    public String property_sub_type_code;

    public int getCjid() {
        return cjid;
    }

    public void setCjid(int cjid) {
        this.cjid = cjid;
    }

    public int[] getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(int[] creation_datetime) {
        this.creation_datetime = creation_datetime;
    }

    public int getUser_cjid() {
        return user_cjid;
    }

    public void setUser_cjid(int user_cjid) {
        this.user_cjid = user_cjid;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        // Trims both ends, then replaces each run of whitespace (spaces, tabs, newlines) with one
        // space, so "  two \t rooms " is stored as "two rooms". A null argument throws
        // NullPointerException at trim().
        this.search = search.trim().replaceAll("\\s+", " ");;
    }

    /**
     * Exposes the location_string field under the name location_search.
     */
    public String getLocation_search() {
        return location_string;
    }

    public void setLocation_search(String location_search) {

        // Same normalization as setSearch, so " North   side " is stored as "North side"; a null
        // argument throws NullPointerException.
        this.location_string = location_search.trim().replaceAll("\\s+", " ");;
    }

    public int getLocation_cjid() {
        return location_cjid;
    }

    public void setLocation_cjid(int location_cjid) {
        this.location_cjid = location_cjid;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public String getRent_buy_code() {
        return rent_buy_code;
    }

    public void setRent_buy_code(String rent_buy_code) {
        this.rent_buy_code = rent_buy_code;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getContract_period_code() {
        return contract_period_code;
    }

    public void setContract_period_code(String contract_period_code) {
        this.contract_period_code = contract_period_code;
    }

    public String getContract_type_code() {
        return contract_type_code;
    }

    public void setContract_type_code(String contract_type_code) {
        this.contract_type_code = contract_type_code;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getProperty_type_code() {
        return property_type_code;
    }

    public void setProperty_type_code(String property_type_code) {
        this.property_type_code = property_type_code;
    }

    public String getProperty_sub_type_code() {
        return property_sub_type_code;
    }

    public void setProperty_sub_type_code(String property_sub_type_code) {
        this.property_sub_type_code = property_sub_type_code;
    }
}
