/*
 * Holds one saved ad for a user, with plain accessors that read or assign each field without
 * checks.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.Date;

/**
 * This class represents an User Save Ad entity
 *
 */
public class UserSavedAd {
    
    /**
     * cjid and user_cjid start at -1, so an unset value differs from 0.
     */
    public int cjid=-1;   
    public Date creation_datetime;
    public int user_cjid=-1;
    /**
     * Nothing keeps ad_md5 equal to ad_online.md5 or ad_title equal to ad_online.title; each is
     * set on its own.
     */
    public String ad_md5;
    public String comment;
    /**
     * May stay null while ad_md5 is set, so callers should null-check it before reading the ad.
     */
    public AdOnline ad_online;
    public String ad_title;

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

    public String getAd_md5() {
        return ad_md5;
    }

    public void setAd_md5(String ad_md5) {
        this.ad_md5=ad_md5;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment=comment;
    }

    public AdOnline getAd_online() {
        return ad_online;
    }

    public void setAd_online(AdOnline ad_online) {
        this.ad_online=ad_online;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title=ad_title;
    }
}
