/*
 * Holds one user's account data as private fields behind getters and setters, with no validation,
 * conversion or other logic between them. Dates are kept as int arrays and the three alert
 * switches as strings rather than booleans. Nothing here interprets either form, so any meaning
 * comes from the code that fills and reads the object.
 */
package com.jalvelia.android.newproducts.common.models;

public class User {

    private int[] birth_date;
    private String prefs_mail_format;
    private int[] creation_datetime;
    private String locale_code;
    private String email;
    /**
     * With no initializer this int reads as 0 until setCjid is called.
     */
    private int cjid;

    private String facebook_id;
    private String linked_in;
    private String twitter_in;

    private boolean has_activated_linkedin;
    /**
     * These three switches are Strings, not booleans, so an unset one is null rather than false.
     */
    private String are_alerts_active;
    private String are_email_alerts_active;
    private String are_push_alerts_active;

    private boolean has_activated_twitter;

    private char alerts_frequency;
    private boolean has_saved_ads;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Declared between its accessors; field order has no effect, since every method of the class
     * sees every field.
     */
    private String firstname;

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    private String lastname;

    /**
     * Returns the same array reference the setter stored, so changing its elements changes the
     * user's stored date too.
     */
    public int[] getBirth_date() {
        return birth_date;
    }

    /**
     * Stores the caller's array as is, with no length check and no copy of its elements.
     */
    public void setBirth_date(int[] birth_date) {
        this.birth_date = birth_date;
    }

    public String getPrefs_mail_format() {
        return prefs_mail_format;
    }

    public void setPrefs_mail_format(String prefs_mail_format) {
        this.prefs_mail_format = prefs_mail_format;
    }

    public int[] getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(int[] creation_datetime) {
        this.creation_datetime = creation_datetime;
    }

    public String getLocale_code() {
        return locale_code;
    }

    public void setLocale_code(String locale_code) {
        this.locale_code = locale_code;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getLinked_in() {
        return linked_in;
    }

    public void setLinked_in(String linked_in) {
        this.linked_in = linked_in;
    }

    public String getTwitter_in() {
        return twitter_in;
    }

    public void setTwitter_in(String twitter_in) {
        this.twitter_in = twitter_in;
    }

    public boolean isHas_activated_linkedin() {
        return has_activated_linkedin;
    }

    public void setHas_activated_linkedin(boolean has_activated_linkedin) {
        this.has_activated_linkedin = has_activated_linkedin;
    }

    public boolean isHas_activated_twitter() {
        return has_activated_twitter;
    }

    public void setHas_activated_twitter(boolean has_activated_twitter) {
        this.has_activated_twitter = has_activated_twitter;
    }

    /**
     * Returns a String despite the is prefix, and reads the same field as getAre_alerts_active, so
     * the two getters always give the same value.
     */
    public String isAre_alerts_active() {
        return are_alerts_active;
    }

    public void setAre_alerts_active(String are_alerts_active) {
        this.are_alerts_active = are_alerts_active;
    }

    public char getAlerts_frequency() {
        return alerts_frequency;
    }

    public void setAlerts_frequency(char alerts_frequency) {
        this.alerts_frequency = alerts_frequency;
    }

    public boolean isHas_saved_ads() {
        return has_saved_ads;
    }

    public void setHas_saved_ads(boolean has_saved_ads) {
        this.has_saved_ads = has_saved_ads;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCjid() {
        return cjid;
    }

    public void setCjid(int cjid) {
        this.cjid = cjid;
    }

    public String getAre_email_alerts_active() {
        return are_email_alerts_active;
    }

    public void setAre_email_alerts_active(String are_email_alerts_active) {
        this.are_email_alerts_active = are_email_alerts_active;
    }

    public String getAre_push_alerts_active() {
        return are_push_alerts_active;
    }

    public void setAre_push_alerts_active(String are_push_alerts_active) {
        this.are_push_alerts_active = are_push_alerts_active;
    }

    /**
     * Second getter over are_alerts_active; it matches isAre_alerts_active, which callers may use
     * instead.
     */
    public String getAre_alerts_active() {
        return are_alerts_active;
    }


}
