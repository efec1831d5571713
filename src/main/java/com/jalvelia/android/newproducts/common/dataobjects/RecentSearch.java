/*
 * Describes one row of the recent_searches table, mapped by ORMLite annotations, holding a
 * search's text, location, creation time and contract and property filters. The SQL_ constants
 * repeat the column names, which ORMLite takes from the field names since no columnName is given,
 * for use in queries.
 */
package com.jalvelia.android.newproducts.common.dataobjects;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "recent_searches")
public class RecentSearch {
    /**
     * These strings must stay equal to the field names below, or queries built with them will name
     * columns that do not exist.
     */
    public static String SQL_SEARCH_FIELD = "search_text";
    public static String SQL_LOCATION_FIELD = "location_text";
    public static String SQL_CREATION_DATE_FIELD = "creation_date";
    public static String SQL_CONTRACT_PERIOD = "contract_period";
    public static String SQL_CONTRACT_TYPE = "contract_type";
    public static String SQL_PROPERTY_TYPE = "property_type";
    public static String SQL_PROPERTY_SUB_TYPE = "property_sub_type";

    @DatabaseField
    public String location_text;
    @DatabaseField
    public String search_text;
    /**
     * DATE_LONG stores the date as epoch milliseconds; a new instance is stamped with the time it
     * was constructed.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date creation_date = new Date();
    /**
     * The filter fields start as an empty string rather than null.
     */
    @DatabaseField
    public String contract_period = "";
    @DatabaseField
    public String contract_type = "";
    @DatabaseField
    public String property_type = "";
    @DatabaseField
    public String property_sub_type = "";


    public String getSearch_text() {
        return search_text;
    }

    /**
     * Trims and collapses each run of whitespace to one space, so "  red   car " is stored as "red
     * car"; a null argument throws NullPointerException.
     */
    public void setSearch_text(String search_text) {
        this.search_text = search_text.trim().replaceAll("\\s+", " ");
    }

    public String getLocation_text() {
        return location_text;
    }

    /**
     * Same normalization as setSearch_text, with the same failure on null.
     */
    public void setLocation_text(String location_text) {
        this.location_text = location_text.trim().replaceAll("\\s+", " ");
    }

    public Date getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(Date creation_date) {
        this.creation_date = creation_date;
    }

    public String getContract_period() {
        return contract_period;
    }

    public void setContract_period(String contract_period) {
        this.contract_period = contract_period;
    }

    public String getContract_type() {
        return contract_type;
    }

    public void setContract_type(String contract_type) {
        this.contract_type = contract_type;
    }

    public String getProperty_type() {
        return property_type;
    }

    public void setProperty_type(String property_type) {
        this.property_type = property_type;
    }

    public String getProperty_sub_type() {
        return property_sub_type;
    }

    public void setProperty_sub_type(String property_sub_type) {
        this.property_sub_type = property_sub_type;
    }
}
