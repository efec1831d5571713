/*
 * Holds one user's profile and preference data as plain mutable state with no logic of its own.
 * Every field is public and also has a getter and setter over the same storage, so direct writes
 * and setter calls are interchangeable. Accessor names keep the fields' underscores, such as
 * getFacebook_id and isAre_alerts_active.
 */
package com.jalvelia.android.common.user;

import com.jalvelia.android.common.dataobjects.CommonLocale;

import java.util.Date;

public class CommonUser {

	// We work on those datas
	public String cjid;
	public String firstname;
	public String lastname;
	public String gender;
	public String email;
	public String password;
	/**
	 * Starts at -1 instead of Java's default 0, and keeps that value until setFacebook_id is
	 * called.
	 */
	public int facebook_id = -1;
	public Date birth_date;
	/**
	 * Also starts at -1 and is never derived from birth_date; the two are set independently.
	 */
	public int age = -1;
	public Date creation_datetime;
	public String locale_code;
	public String language_code;
	/**
	 * Kept apart from locale_code and language_code: setting one does not update the others.
	 */
	public CommonLocale locale;
	
	// New preferences infos
	public String email_new;
	public Date last_modification_datetime;
	public String prefs_mail_format;
	public String prefs_mail_format_new;
	public boolean are_alerts_active;
	/**
	 * Starts as an empty string rather than null, so calling equals on it cannot throw before it
	 * is set; the letters match CommonUserPreferences.ALERTS_FREQUENCY_DAILY and
	 * ALERTS_FREQUENCY_WEEKLY.
	 */
	public String alerts_frequency = "";	// d: daily; w: weekly	
	
	public String getCjid() {
		return cjid;
	}
	public void setCjid(String cjid) {
		this.cjid = cjid;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getFacebook_id() {
		return facebook_id;
	}
	public void setFacebook_id(int facebook_id) {
		this.facebook_id = facebook_id;
	}
	public Date getBirth_date() {
		return birth_date;
	}
	/**
	 * Stores the Date reference as given, so later changes to that Date object show up in this
	 * user.
	 */
	public void setBirth_date(Date birth_date) {
		this.birth_date = birth_date;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public Date getCreation_datetime() {
		return creation_datetime;
	}
	public void setCreation_datetime(Date creation_datetime) {
		this.creation_datetime = creation_datetime;
	}
	public String getLocale_code() {
		return locale_code;
	}
	public void setLocale_code(String locale_code) {
		this.locale_code = locale_code;
	}
	public String getLanguage_code() {
		return language_code;
	}
	public void setLanguage_code(String language_code) {
		this.language_code = language_code;
	}
	
	public CommonLocale getLocale() {
		return locale;
	}
	public void setLocale(CommonLocale locale) {
		this.locale = locale;
	}
	public String getEmail_new() {
		return email_new;
	}
	public void setEmail_new(String email_new) {
		this.email_new = email_new;
	}
	public Date getLast_modification_datetime() {
		return last_modification_datetime;
	}
	public void setLast_modification_datetime(Date last_modification_datetime) {
		this.last_modification_datetime = last_modification_datetime;
	}
	public String getPrefs_mail_format() {
		return prefs_mail_format;
	}
	public void setPrefs_mail_format(String prefs_mail_format) {
		this.prefs_mail_format = prefs_mail_format;
	}
	public String getPrefs_mail_format_new() {
		return prefs_mail_format_new;
	}
	public void setPrefs_mail_format_new(String prefs_mail_format_new) {
		this.prefs_mail_format_new = prefs_mail_format_new;
	}
	public boolean isAre_alerts_active() {
		return are_alerts_active;
	}
	public void setAre_alerts_active(boolean are_alerts_active) {
		this.are_alerts_active = are_alerts_active;
	}
	public String getAlerts_frequency() {
		return alerts_frequency;
	}
	public void setAlerts_frequency(String alerts_frequency) {
		this.alerts_frequency = alerts_frequency;
	}
	
	
}
