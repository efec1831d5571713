/*
 * Holds one ad as a plain data object: every field is public and each has a getter and setter that
 * only read or assign it, with no checks or conversion. It nests a Photo and two Location objects,
 * and ResultSetSearchAds and UserSavedAd both carry it.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.List;

public class AdOnline {
    /**
     * Accessor names repeat these field names with their underscores, so renaming a field means
     * renaming its getter and setter too to keep each pair matched.
     */
    public String md5;
    public String title;
    public String site;

    public String frontend_url;
    /**
     * Kept as a String rather than a number, so callers must parse it before comparing or sorting
     * ads by time.
     */
    public String creation_unixtime;
    /**
     * A boxed Double, so it can be null when no price is set, unlike the int fields below, which
     * default to 0.
     */
    public Double price;
    public String price_currency_code;
    public float score;
    public String ad_text;    
    /**
     * The setter stores the caller's list reference, so later changes to that list also show up
     * here.
     */
    public List<String> ad_text_highlight;
    public int year;
    public int mileage;
    /**
     * Stored independently of mileage; nothing here converts between the two or keeps them in
     * step.
     */
    public int kilometer;
    public int make_cjid;
    public int category_cjid;
    public int model_cjid;
    public Photo photo;
    public Location location;
    
    /**
     * A second Location, separate from location; no code here derives one from the other.
     */
    public Location location_from_keyword;
        
    
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5=md5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site=site;
    }

    public String getFrontend_url() {
        return frontend_url;
    }

    public void setFrontend_url(String frontend_url) {
        this.frontend_url=frontend_url;
    }

    public String getCreation_unixtime() {
        return creation_unixtime;
    }

    public void setCreation_unixtime(String creation_unixtime) {
        this.creation_unixtime=creation_unixtime;
    }

    public Location getLocation_from_keyword() {
        return location_from_keyword;
    }

    public void setLocation_from_keyword(Location location_from_keyword) {
        this.location_from_keyword=location_from_keyword;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price=price;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code=price_currency_code;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score=score;
    }

    public String getAd_text() {
        return ad_text;
    }

    public void setAd_text(String ad_text) {
        this.ad_text=ad_text;
    }
    
    public List<String> getAd_text_highlight() {
        return ad_text_highlight;
    }
    
    public void setAd_text_highlight(List<String> ad_text_highlight) {
        this.ad_text_highlight=ad_text_highlight;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year=year;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage=mileage;
    }

    public int getKilometer() {
        return kilometer;
    }

    public void setKilometer(int kilometer) {
        this.kilometer=kilometer;
    }

    public int getMake_cjid() {
        return make_cjid;
    }

    public void setMake_cjid(int make_cjid) {
        this.make_cjid=make_cjid;
    }

    public int getCategory_cjid() {
        return category_cjid;
    }

    public void setCategory_cjid(int category_cjid) {
        this.category_cjid=category_cjid;
    }

    public int getModel_cjid() {
        return model_cjid;
    }

    public void setModel_cjid(int model_cjid) {
        this.model_cjid=model_cjid;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo=photo;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location=location;
    }
}
