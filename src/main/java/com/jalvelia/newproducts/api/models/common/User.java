/*
 * Holds one user's profile, social-link, alert and saved-ad settings in private fields, reached
 * only through getters and setters that read or assign them without checks. Boolean fields use
 * is-prefixed getters that keep the field's underscore name, such as isHas_saved_ads.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.Date;

/**
 * Represents a user object
 *
 */
public class User {

    /**
     * Defaults to 0 when never set, unlike the -1 defaults in Photo, UserAlert and UserSavedAd, so
     * an unset user shows 0 rather than -1.
     */
    private int cjid;
    private String email;
    private String firstname;
    private String lastname;

    /**
     * The Date setters store the caller's object, and Date is mutable, so changing it afterwards
     * changes this user too.
     */
    private Date birth_date;
    private String prefs_mail_format;
    private Date creation_datetime;
    private String locale_code;
    /**
     * linked_in and twitter_in are not tied to has_activated_linkedin and has_activated_twitter;
     * setting either leaves the matching flag as it was.
     */
    private String facebook_id;
    private String linked_in;
    private String twitter_in;
    /**
     * Primitive booleans default to false, so an unset flag reads the same as one set to false.
     */
    private boolean has_activated_linkedin;
    private boolean has_activated_twitter;
    private Date last_modification_datetime;

    private boolean are_alerts_active;
    private char alerts_frequency;
    /**
     * Set on its own; nothing here keeps it in step with any UserSavedAd records.
     */
    private boolean has_saved_ads;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname=firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname=lastname;
    }

    public Date getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(Date birth_date) {
        this.birth_date=birth_date;
    }

    public String getPrefs_mail_format() {
        return prefs_mail_format;
    }

    public void setPrefs_mail_format(String prefs_mail_format) {
        this.prefs_mail_format=prefs_mail_format;
    }

    public Date getCreation_datetime() {
        return creation_datetime;
    }

    public void setCreation_datetime(Date creation_datetime) {
        this.creation_datetime=creation_datetime;
    }

    public String getLocale_code() {
        return locale_code;
    }

    public void setLocale_code(String locale_code) {
        this.locale_code=locale_code;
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
        this.linked_in=linked_in;
    }

    public String getTwitter_in() {
        return twitter_in;
    }

    public void setTwitter_in(String twitter_in) {
        this.twitter_in=twitter_in;
    }

    public boolean isHas_activated_linkedin() {
        return has_activated_linkedin;
    }

    public void setHas_activated_linkedin(boolean has_activated_linkedin) {
        this.has_activated_linkedin=has_activated_linkedin;
    }

    public boolean isHas_activated_twitter() {
        return has_activated_twitter;
    }

    public void setHas_activated_twitter(boolean has_activated_twitter) {
        this.has_activated_twitter=has_activated_twitter;
    }

    /**
     * Nothing updates this when the other setters run, so callers must set it themselves.
     */
    public Date getLast_modification_datetime() {
        return last_modification_datetime;
    }

    public void setLast_modification_datetime(Date last_modification_datetime) {
        this.last_modification_datetime=last_modification_datetime;
    }

    public boolean isAre_alerts_active() {
        return are_alerts_active;
    }

    public void setAre_alerts_active(boolean are_alerts_active) {
        this.are_alerts_active=are_alerts_active;
    }

    public char getAlerts_frequency() {
        return alerts_frequency;
    }

    public void setAlerts_frequency(char alerts_frequency) {
        this.alerts_frequency=alerts_frequency;
    }

    public boolean isHas_saved_ads() {
        return has_saved_ads;
    }

    public void setHas_saved_ads(boolean has_saved_ads) {
        this.has_saved_ads=has_saved_ads;
    }
    
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email=email;
    }

    public int getCjid() {
        return cjid;
    }

    public void setCjid(int cjid) {
        this.cjid=cjid;
    }
}
