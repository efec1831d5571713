/*
 * Types the nested ad_solr_info as ClientAdOnline, so each saved ad holds that subclass.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUserSavedAd extends UserSavedAd {

    ClientAdOnline ad_solr_info;

    public ClientAdOnline getAd_solr_info() {
        return ad_solr_info;
    }

    public void setAd_solr_info(ClientAdOnline ad_solr_info) {
        this.ad_solr_info = ad_solr_info;
    }
}
