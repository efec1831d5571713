/*
 * Plain in-memory holder for a user's profile and alert settings, read and written only through
 * its getters and setters. It carries no ORMLite annotations, so unlike UserPreferences nothing
 * here maps it to a table or column.
 */
package com.jalvelia.android.persistence;

public class User {

    private String firstname;
    private String lastname;
    /**
     * Dates are kept as int arrays, here and in creation_datetime, rather than as date objects.
     */
    private int[] birth_date;
    private String prefs_mail_format;
    private int[] creation_datetime;
    private String facebook_id;
    private String linked_in;
    private String twitter_in;
    private String locale_code;
    private boolean has_activated_linkedin;
    private boolean has_activated_twitter;
    /**
     * These three alert flags are Strings rather than booleans, so callers compare text values,
     * while the activation flags above are real booleans.
     */
    private String  are_alerts_active;
    private String are_email_alerts_active;
    private String are_push_alerts_active;
    /**
     * A single char here, while UserPreferences keeps alert frequency as the String "d" or "w".
     */
    private char   alerts_frequency;
    private boolean has_saved_ads;
    private String email;
    private int cjid;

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

    public int[] getBirth_date() {
        return birth_date;
    }

    /**
     * Keeps the caller's array itself, and the getter hands back that same array, so later changes
     * to it by either side show through this object.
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
     * Despite the is prefix this returns the String field; getAre_alerts_active at the end of the
     * class returns the same field.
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
     * Second accessor for are_alerts_active, returning exactly what isAre_alerts_active returns.
     */
    public String getAre_alerts_active() {
        return are_alerts_active;
    }
}
