/*
 * Maps one row of the OrmLite table "user_preferences", holding login data and display and alert
 * settings for a user. The constants give the stored string and integer codes for alert frequency,
 * measurement unit and default display. The constructor and eraseAll put the same defaults in
 * place, so a fresh object and an erased one read alike apart from uid.
 */
package com.jalvelia.android.common.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * WARNING
 * This class is used with ORMLITE
 * 
 * We should not change the spelling of the variable
 * 
 */

@DatabaseTable(tableName = "user_preferences")
public class CommonUserPreferences {
	
	// The alerts frequency
	public static final String ALERTS_FREQUENCY_DAILY = "d";
	/**
	 * These letters are the values stored in the alerts_frequency column.
	 */
	public static final String ALERTS_FREQUENCY_WEEKLY = "w";	
	
	
	// Set the measurement unit
	public static final int DEFAULT_MEASUREMENT_METERS=0;
	/**
	 * Measurement units are stored as these integers in default_measurement_format.
	 */
	public static final int DEFAULT_MEASUREMENT_MILES=1;
	
	/**
	 * Default display modes are stored as these integers in default_display.
	 */
	public static final int DEFAULT_DISPLAY_LIST = 0;
	public static final int DEFAULT_DISPLAY_MAP = 1;
	public static final int DEFAULT_DISPLAY_PHOTOS = 2;
	
	/**
	 * Primary key whose value the caller supplies, not one generated by the database; it stays 0
	 * until setId, so unsaved objects share key 0.
	 */
	@DatabaseField(id=true)
	private int id;
	
	@DatabaseField
	private String login="";
	
	@DatabaseField
	private String password="";
	
	/**
	 * Defaults to 60 in both the constructor and eraseAll.
	 */
	@DatabaseField
	private int description_size;
	
	@DatabaseField
	private String locale_code="";
	
	@DatabaseField
	private boolean alerts_active;
	
	/**
	 * Has no initializer; the constructor sets it to the daily code.
	 */
	@DatabaseField
	private String alerts_frequency;
	
	@DatabaseField
	private int default_measurement_format;
	
	@DatabaseField
	private int default_display;
	
	@DatabaseField
	private int uid=-1;
	
	/**
	 * OrmLite builds objects through this no-argument constructor, then overwrites these defaults
	 * with the row's column values.
	 */
	public CommonUserPreferences(){
		description_size = 60;
		alerts_active = true;
		alerts_frequency = ALERTS_FREQUENCY_DAILY;
		default_measurement_format = DEFAULT_MEASUREMENT_METERS;
		default_display = DEFAULT_DISPLAY_LIST;
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Resets every field except id, so the same row key can be reused for another user.
	 */
	public void eraseAll(){
		// Each time we save a new user, we should erase all the information
		this.login="";
		this.password="";
		this.uid=0;
		this.description_size = 60;
		this.locale_code="";
		this.alerts_active = true;
		this.alerts_frequency = ALERTS_FREQUENCY_DAILY;
		this.default_measurement_format = DEFAULT_MEASUREMENT_METERS;
		this.default_display = DEFAULT_DISPLAY_LIST;		
	}

	public int getDefault_measurement_format() {
		return default_measurement_format;
	}

	public void setDefault_measurement_format(int default_measurement_format) {
		this.default_measurement_format = default_measurement_format;
	}

	public int getDescription_size() {
		return description_size;
	}

	public void setDescription_size(int description_size) {
		this.description_size = description_size;
	}

	public String getLocale_code() {
		return locale_code;
	}

	public void setLocale_code(String locale_code) {
		this.locale_code = locale_code;
	}

	public boolean isAlerts_active() {
		return alerts_active;
	}

	public void setAlerts_active(boolean alerts_active) {
		this.alerts_active = alerts_active;
	}

	public String getAlerts_frequency() {
		return alerts_frequency;
	}

	public void setAlerts_frequency(String alerts_frequency) {
		this.alerts_frequency = alerts_frequency;
	}

	public int getDefault_display() {
		return default_display;
	}

	public void setDefault_display(int default_display) {
		this.default_display = default_display;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
}
