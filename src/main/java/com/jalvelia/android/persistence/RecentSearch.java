/*
 * ORMLite entity for one saved search in the recent-searches table: text criteria, an optional
 * location id and a creation timestamp. LocalStorageManager queries and deletes by the column-name
 * constants declared here, and its duplicate removal compares every column except creation_date.
 */
package com.jalvelia.android.persistence;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = LocalStorageConfig.SQL_RECENT_TABLE)
public class RecentSearch {
	
	/**
	 * These strings must equal the column names ORMLite derives from the field names below, since
	 * queries refer to columns by them.
	 */
	public static String SQL_CREATION_DATE_FIELD = "creation_date";
	public static String SQL_SEARCH_FIELD = "search_text";
	public static String SQL_LOCATION_FIELD = "location_text";
	public static String SQL_LOCATION_CJID_FIELD = "location_cjid";
	public static String SQL_PROPERTY_TYPE = "property_type";
	public static String SQL_PROPERTY_SUB_TYPE = "property_sub_type";
	public static String SQL_CONTRACT_TYPE = "contract_type";
	public static String SQL_CONTRACT_PERIOD = "contract_period";
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public RecentSearch() {
		super();
	}

	@DatabaseField
	public String search_text;
	
	@DatabaseField
	public String location_text;
	
	@DatabaseField
	public Long location_cjid;
	
	/**
	 * Set to the construction time and stored as epoch milliseconds, which getRecentSearches sorts
	 * on.
	 */
	@DatabaseField(dataType=DataType.DATE_LONG)
	public Date creation_date = new Date();
	
	
	/**
	 * Empty-string defaults mean an unset filter is stored and matched as "" rather than NULL.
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
	public void setSearch_text(String search_text) {
		// Trims and collapses whitespace runs, so "  java   dev " becomes "java dev" and equal
		// searches match on delete; a null argument throws NullPointerException.
		this.search_text = search_text.trim().replaceAll("\\s+", " ");
	}
	public String getLocation_text() {
		return location_text;
	}
	public void setLocation_text(String location_text) {
		this.location_text = location_text.trim().replaceAll("\\s+", " ");
	}
	public Long getLocation_cjid() {
		return location_cjid;
	}
	public void setLocation_cjid(Long location_cjid) {
		this.location_cjid = location_cjid;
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
