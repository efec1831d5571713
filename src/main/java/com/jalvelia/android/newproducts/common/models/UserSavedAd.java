/*
 * Holds one ad the user has saved: ids, a comment, a title, a count and an optional AdOnline
 * reference. These are exposed both as public fields and through plain getters and setters that
 * store values unchanged.
 */
package com.jalvelia.android.newproducts.common.models;

public class UserSavedAd {

    /**
     * Both int ids start at -1 until set, while ad_cjid below is a String with no default and
     * stays null.
     */
    public int cjid = -1;
    public int[] creation_datetime;
    public int user_cjid = -1;
    public String ad_md5;
    public String comment;
    public String ad_cjid;
    public AdOnline ad_online;
    /**
     * An Integer rather than an int, so it is null until set, and unboxing it while null throws
     * NullPointerException.
     */
    public Integer rcount;
    public String ad_title;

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

    public String getAd_md5() {
        return ad_md5;
    }

    public void setAd_md5(String ad_md5) {
        this.ad_md5 = ad_md5;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public AdOnline getAd_online() {
        return ad_online;
    }

    public void setAd_online(AdOnline ad_online) {
        this.ad_online = ad_online;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getAd_cjid() {
        return ad_cjid;
    }

    public void setAd_cjid(String ad_cjid) {
        this.ad_cjid = ad_cjid;
    }

    public Integer getRcount() {
        return rcount;
    }

    public void setRcount(Integer rcount) {
        this.rcount = rcount;
    }



}
