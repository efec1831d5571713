/*
 * Collects the parameters of one search in a mutable bean: keywords, a location given as text or
 * through the usePhoneLocation flag, locale, language and country codes, sort order, a facets
 * flag, and optional filters for color, price, year, mileage, kilometers, rooms, bedrooms,
 * bathrooms, rent or buy, property type and subtype, and contract terms. Every setter stores its
 * argument unchanged and every getter returns it, with no parsing, validation or cross-field
 * checks. Unset String fields read as null, and both boolean flags read as false.
 */
package com.jalvelia.android.newproducts.common.search;

public class Search {
    private String keywords;

    private String location_string;

    /**
     * The explicit false matches the Java default for boolean, so dropping the initializer would
     * not change behaviour.
     */
    private boolean usePhoneLocation = false;//default is false

    /**
     * locale_code and device_locale_code are separate fields; setting one leaves the other
     * untouched.
     */
    private String locale_code;
    private String language_code;
    private String country_code;
    /**
     * Stored apart from country_code; nothing here copies one into the other or compares them.
     */
    private String user_country_code;
    private String language_boost;

    private boolean need_facets;
    private String order_by;
    private String color;
    /**
     * Numeric bounds are kept as Strings and never parsed here, so a min above its max, such as
     * minprice "500" with maxprice "100", is stored unchanged.
     */
    private String minprice;
    private String maxprice;
    /**
     * year is independent of minyear and maxyear; setting one does not adjust the others.
     */
    private String year;
    private String minyear;
    private String maxyear;
    /**
     * Mileage and kilometer bounds are two separate pairs, with no conversion between them.
     */
    private String minmileage;
    private String maxmileage;
    private String minkilometer;
    private String maxkilometer;
    private String rent_buy_code;
    private String property_type_code;
    private String mintotalrooms;
    private String maxtotalrooms;
    private String minbedrooms;
    private String maxbedrooms;
    private String minbathrooms;
    private String maxbathrooms;
    private String contract_period_code;
    private String contract_type_code;
    /**
     * Held as a String, while the response classes carry cjid as an int.
     */
    private String forced_location_cjid;
    private String device_locale_code;

    /**
     * Set independently of property_type_code; neither setter touches the other field.
     */
    private String property_sub_type_code;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLocation_string() {
        return location_string;
    }

    public void setLocation_string(String location_string) {
        this.location_string = location_string;
    }

    /**
     * Setting this flag does not clear location_string, so both can be present at once.
     */
    public boolean isUsePhoneLocation() {
        return usePhoneLocation;
    }

    public void setUsePhoneLocation(boolean usePhoneLocation) {
        this.usePhoneLocation = usePhoneLocation;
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

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getUser_country_code() {
        return user_country_code;
    }

    public void setUser_country_code(String user_country_code) {
        this.user_country_code = user_country_code;
    }

    public String getLanguage_boost() {
        return language_boost;
    }

    public void setLanguage_boost(String language_boost) {
        this.language_boost = language_boost;
    }

    public boolean isNeed_facets() {
        return need_facets;
    }

    public void setNeed_facets(boolean need_facets) {
        this.need_facets = need_facets;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    public String getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(String maxprice) {
        this.maxprice = maxprice;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * The accessors for minyear and maxyear use the camel-case names MinYear and MaxYear, unlike
     * the all-lowercase names of the other bounds.
     */
    public String getMinYear() {
        return minyear;
    }

    public void setMinYear(String minyear) {
        this.minyear = minyear;
    }

    public String getMaxYear() {
        return maxyear;
    }

    public void setMaxYear(String maxyear) {
        this.maxyear = maxyear;
    }

    public String getMinmileage() {
        return minmileage;
    }

    public void setMinmileage(String minmileage) {
        this.minmileage = minmileage;
    }

    public String getMaxmileage() {
        return maxmileage;
    }

    public void setMaxmileage(String maxmileage) {
        this.maxmileage = maxmileage;
    }

    public String getMinkilometer() {
        return minkilometer;
    }

    public void setMinkilometer(String minkilometer) {
        this.minkilometer = minkilometer;
    }

    public String getMaxkilometer() {
        return maxkilometer;
    }

    public void setMaxkilometer(String maxkilometer) {
        this.maxkilometer = maxkilometer;
    }

    public String getRent_buy_code() {
        return rent_buy_code;
    }

    public void setRent_buy_code(String rent_buy_code) {
        this.rent_buy_code = rent_buy_code;
    }

    public String getProperty_type_code() {
        return property_type_code;
    }

    public void setProperty_type_code(String property_type_code) {
        this.property_type_code = property_type_code;
    }

    public String getMintotalrooms() {
        return mintotalrooms;
    }

    public void setMintotalrooms(String mintotalrooms) {
        this.mintotalrooms = mintotalrooms;
    }

    public String getMaxtotalrooms() {
        return maxtotalrooms;
    }

    public void setMaxtotalrooms(String maxtotalrooms) {
        this.maxtotalrooms = maxtotalrooms;
    }

    public String getMinbedrooms() {
        return minbedrooms;
    }

    public void setMinbedrooms(String minbedrooms) {
        this.minbedrooms = minbedrooms;
    }

    public String getMaxbedrooms() {
        return maxbedrooms;
    }

    public void setMaxbedrooms(String maxbedrooms) {
        this.maxbedrooms = maxbedrooms;
    }

    public String getMinbathrooms() {
        return minbathrooms;
    }

    public void setMinbathrooms(String minbathrooms) {
        this.minbathrooms = minbathrooms;
    }

    public String getMaxbathrooms() {
        return maxbathrooms;
    }

    public void setMaxbathrooms(String maxbathrooms) {
        this.maxbathrooms = maxbathrooms;
    }

    public String getContract_period_code() {
        return contract_period_code;
    }

    public void setContract_period_code(String contract_period_code) {
        this.contract_period_code = contract_period_code;
    }

    public String getContract_type_code() {
        return contract_type_code;
    }

    public void setContract_type_code(String contract_type_code) {
        this.contract_type_code = contract_type_code;
    }

    public String getForced_location_cjid() {
        return forced_location_cjid;
    }

    public void setForced_location_cjid(String forced_location_cjid) {
        this.forced_location_cjid = forced_location_cjid;
    }

    public String getDevice_locale_code() {
        return device_locale_code;
    }

    public void setDevice_locale_code(String device_locale_code) {
        this.device_locale_code = device_locale_code;
    }

    public String getProperty_sub_type_code() {
        return property_sub_type_code;
    }

    public void setProperty_sub_type_code(String property_sub_type_code) {
        this.property_sub_type_code = property_sub_type_code;
    }

    /**
     * setRent_buy_code does not restrict its argument to these two codes.
     */
    public final static String REALESTATE_RENT_CODE = "R";
    public final static String REALESTATE_BUY_CODE = "B";
}
