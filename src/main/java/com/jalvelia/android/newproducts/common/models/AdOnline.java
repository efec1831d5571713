/*
 * Holds one advert record as plain public fields, each with a get/set pair that only reads or
 * writes that one field, so no accessor checks, converts or links values. Under Gson's default
 * naming, and with no annotations here, each field fills from the JSON key spelled the same way,
 * so renaming a field changes which key it reads. Unrelated groups of fields sit side by side
 * (mileage and year, rooms and floor area, company, salary and contract), so a record may fill
 * only some of them and the rest keep 0 or null. ClientAdOnline extends it with photo objects, and
 * ClientResultSetSearchAds and ClientUserSavedAd carry that subclass.
 */
package com.jalvelia.android.newproducts.common.models;

public class AdOnline {
    /**
     * Kept apart from ad_text: neither setter derives one from the other, so code that changes the
     * text must write both itself.
     */
    public String ad_text_highlight;
    public String ad_text;
    /**
     * mileage, travelled_distance and kilometer are three independent ints, and setting one leaves
     * the others unchanged. Only travelled_distance has a unit code next to it, so mileage and
     * kilometer carry no unit of their own.
     */
    public int mileage;
    public int travelled_distance;
    public String travelled_distance_unit_code;
    public String price_period_code;
    public String price_currency_code;
    /**
     * A String, while photo_cjid is an int, so the two identifiers can't be compared without
     * converting one of them.
     */
    public String location_cjid;
    /**
     * Independent of location_cjid: nothing here checks that the single id matches an entry of
     * this array. The array is null when the key is absent and may also be empty.
     */
    public Location[] locations;
    public int photo_cjid;
    public String photo_url;
    /**
     * Held as a String array rather than numbers, with no length fixed here, so callers must check
     * the length and parse each element before using it.
     */
    public String[] lat_long;
    public Site site;
    /**
     * creation_unixtime, creation_unixtime_display and creationtime are three separate ints, and
     * no accessor derives one from another.
     */
    public int creation_unixtime;
    public String title;
    public int price;
    public String md5;
    /**
     * Formatted text stored apart from price. Setting price never updates it, so a change to the
     * number needs display_price written too. year/display_year, floor_area/display_floor_area,
     * duration/display_duration and salary/display_salary follow the same rule.
     */
    public String display_price;
    public Model model;
    public int year;
    /**
     * An int left unset by the JSON stays 0, so a bathrooms, total_rooms, bedrooms or floor_area
     * value of 0 can mean either none or missing.
     */
    public int bathrooms;
    public int total_rooms;
    public int floor_area;
    public String property_type_code;
    public int bedrooms;
    /**
     * The has_ fields (has_year, has_mileage, has_phone_number, has_big_photo) are Strings, not
     * booleans, so callers compare text, and null means the key was absent.
     */
    public String has_year;
    public String has_mileage;
    public String has_phone_number;
    public String phone_number;
    public int kilometer;
    public int creation_unixtime_display;
    public int creationtime;
    public String keywords;
    public String frontend_url;
    /**
     * company, salary and contract are nested objects that stay null when the JSON omits them, so
     * readers must null-check before going into them.
     */
    public Company company;
    public Salary salary;
    public Contract contract;
    /**
     * Unit text for duration, held apart from both duration and display_duration.
     */
    public String duration_unit_code;
    public int duration;
    public String display_salary;
    public String preview_url;
    public String url;
    public String big_photo_url;
    public String has_big_photo;
    public String display_year;
    public String display_floor_area;
    public String display_duration;
    public String country_code;


    public String getAd_text_highlight() {
        return this.ad_text_highlight;
    }

    public void setAd_text_highlight(String ad_text_highlight) {
        this.ad_text_highlight = ad_text_highlight;
    }

    public String getAd_text() {
        return this.ad_text;
    }

    public void setAd_text(String ad_text) {
        this.ad_text = ad_text;
    }

    public String getCountry_code() {
        return this.country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getMileage() {
        return this.mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public String getTravelled_distance_unit_code() {
        return this.travelled_distance_unit_code;
    }

    public void setTravelled_distance_unit_code(String travelled_distance_unit_code) {
        this.travelled_distance_unit_code = travelled_distance_unit_code;
    }

    public int getTravelled_distance() {
        return this.travelled_distance;
    }

    public void setTravelled_distance(int travelled_distance) {
        this.travelled_distance = travelled_distance;
    }

    public String getPrice_period_code() {
        return this.price_period_code;
    }

    public void setPrice_period_code(String price_period_code) {
        this.price_period_code = price_period_code;
    }

    public String getPrice_currency_code() {
        return this.price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }

    public String getLocation_cjid() {
        return this.location_cjid;
    }

    public void setLocation_cjid(String location_cjid) {
        this.location_cjid = location_cjid;
    }

    /**
     * Returns the stored array itself, not a copy, so writing an element through it changes this
     * advert.
     */
    public Location[] getLocations() {
        return this.locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    public int getPhoto_cjid() {
        return this.photo_cjid;
    }

    public void setPhoto_cjid(int photo_cjid) {
        this.photo_cjid = photo_cjid;
    }

    public String getPhoto_url() {
        return this.photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    /**
     * Returns the stored array itself, so a change made through it shows in this record.
     */
    public String[] getLat_long() {
        return this.lat_long;
    }

    public void setLat_long(String[] lat_long) {
        this.lat_long = lat_long;
    }

    public Site getSite() {
        return this.site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public int getCreation_unixtime() {
        return this.creation_unixtime;
    }

    public void setCreation_unixtime(int creation_unixtime) {
        this.creation_unixtime = creation_unixtime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDisplay_price() {
        return this.display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }

    public Model getModel() {
        return this.model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getBathrooms() {
        return this.bathrooms;
    }

    public void setBathrooms(int bathrooms) {
        this.bathrooms = bathrooms;
    }

    public int getTotal_rooms() {
        return this.total_rooms;
    }

    public void setTotal_rooms(int total_rooms) {
        this.total_rooms = total_rooms;
    }

    public int getFloor_area() {
        return this.floor_area;
    }

    public void setFloor_area(int floor_area) {
        this.floor_area = floor_area;
    }

    public String getProperty_type_code() {
        return this.property_type_code;
    }

    public void setProperty_type_code(String property_type_code) {
        this.property_type_code = property_type_code;
    }

    public int getBedrooms() {
        return this.bedrooms;
    }

    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getHas_year() {
        return this.has_year;
    }

    public void setHas_year(String has_year) {
        this.has_year = has_year;
    }

    public String getHas_mileage() {
        return this.has_mileage;
    }

    public void setHas_mileage(String has_mileage) {
        this.has_mileage = has_mileage;
    }

    public String getHas_phone_number() {
        return this.has_phone_number;
    }

    public void setHas_phone_number(String has_phone_number) {
        this.has_phone_number = has_phone_number;
    }

    public String getPhone_number() {
        return this.phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getKilometer() {
        return this.kilometer;
    }

    public void setKilometer(int kilometer) {
        this.kilometer = kilometer;
    }

    public int getCreation_unixtime_display() {
        return this.creation_unixtime_display;
    }

    public void setCreation_unixtime_display(int creation_unixtime_display) {
        this.creation_unixtime_display = creation_unixtime_display;
    }

    public int getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime(int creationtime) {
        this.creationtime = creationtime;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getFrontend_url() {
        return this.frontend_url;
    }

    public void setFrontend_url(String frontend_url) {
        this.frontend_url = frontend_url;
    }

    public Company getCompany() {
        return this.company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Salary getSalary() {
        return this.salary;
    }

    public void setSalary(Salary salary) {
        this.salary = salary;
    }

    public Contract getContract() {
        return this.contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public String getDuration_unit_code() {
        return this.duration_unit_code;
    }

    public void setDuration_unit_code(String duration_unit_code) {
        this.duration_unit_code = duration_unit_code;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDisplay_salary() {
        return this.display_salary;
    }

    public void setDisplay_salary(String display_salary) {
        this.display_salary = display_salary;
    }

    public String getPreview_url() {
        return this.preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBig_photo_url() {
        return this.big_photo_url;
    }

    public void setBig_photo_url(String big_photo_url) {
        this.big_photo_url = big_photo_url;
    }

    public String getHas_big_photo() {
        return this.has_big_photo;
    }

    public void setHas_big_photo(String has_big_photo) {
        this.has_big_photo = has_big_photo;
    }

    public String getDisplay_year() {
        return this.display_year;
    }

    public void setDisplay_year(String display_year) {
        this.display_year = display_year;
    }

    public String getDisplay_floor_area() {
        return this.display_floor_area;
    }

    public void setDisplay_floor_area(String display_floor_area) {
        this.display_floor_area = display_floor_area;
    }

    public String getDisplay_duration() {
        return this.display_duration;
    }

    public void setDisplay_duration(String display_duration) {
        this.display_duration = display_duration;
    }
}
