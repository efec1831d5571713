/*
 * Holds the app's user settings and account credentials as one ORMLite-mapped row of the
 * user_preferences table: login data, tokens for connected services, display, locale and alert
 * settings, and the push registration state. Field initializers give the values of a fresh row,
 * and eraseAll() sets most fields to its own sign-out values on the in-memory object. The integer
 * and string constants name the values stored in push_status, alerts_mode, alerts_frequency and
 * default_display.
 */
package com.jalvelia.android.newproducts.common.dataobjects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_preferences")
public class UserPreferences {
    /**
     * Values for push_status; a new row starts at NOT_INITIALIZED, and eraseAll sets UNREGISTERED.
     */
    public static final int PUSH_STATUS_NOT_INITIALIZED = 0;
    public static final int PUSH_STATUS_REGISTERED = 1;
    public static final int PUSH_STATUS_UNREGISTERED = 2;

    /**
     * Values stored in alerts_mode.
     */
    public static final int ALERTS_MODE_PUSH = 0;
    public static final int ALERTS_MODE_EMAIL = 1;
    public static final int ALERTS_MODE_PUSH_AND_EMAIL = 2;

    /**
     * alerts_frequency holds one of these one-letter strings.
     */
    public static final String ALERTS_FREQUENCY_DAILY = "d";
    public static final String ALERTS_FREQUENCY_WEEKLY = "w";


    /**
     * Consecutive codes 0, 1 and 2 for default_display, each derived by adding one to the
     * previous.
     */
    public static final int DEFAULT_DISPLAY_LIST = 0;
    public static final int DEFAULT_DISPLAY_MOSAIC = DEFAULT_DISPLAY_LIST + 1;
    public static final int DEFAULT_DISPLAY_IMAGES = DEFAULT_DISPLAY_MOSAIC + 1;


    /**
     * Primary key of the table; there is no setter in this class, so a new instance carries the
     * int default 0.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String registrationId;
    @DatabaseField
    private int app_version = 1;
    @DatabaseField
    private boolean country_loaded = false;
    @DatabaseField
    private String login = "";
    @DatabaseField
    private String password = "";
    @DatabaseField
    private int max_users = 25;
    @DatabaseField
    private boolean auto_expand_map = true;
    /**
     * locale_code and user_country_code start as en_US and US; eraseAll resets only locale_code.
     */
    @DatabaseField
    private String locale_code = "en_US";
    @DatabaseField
    private String user_country_code = "US";
    @DatabaseField
    private int default_display = DEFAULT_DISPLAY_LIST;


    /**
     * A plain int with no named constants in this class; 0 is its starting value.
     */
    @DatabaseField
    private int default_measurement_format = 0;

    //Connectors

    @DatabaseField
    private int uid = -1;
    /**
     * The token fields start as null and access_expires as -1.
     */
    @DatabaseField
    private String api_access_token = null;
    @DatabaseField
    private String access_token = null;
    @DatabaseField
    private long access_expires = -1;
    @DatabaseField
    private String google_oAuth_token = null;
    @DatabaseField
    private String google_oAuth_token_secret = null;
    @DatabaseField
    private int description_size = 60;
    @DatabaseField
    private boolean alerts_active = true;
    @DatabaseField
    private String alerts_frequency = ALERTS_FREQUENCY_DAILY;

    @DatabaseField
    private int push_status = PUSH_STATUS_NOT_INITIALIZED;

    @DatabaseField
    private int alerts_mode = ALERTS_MODE_PUSH;


    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMax_users() {
        return max_users;
    }

    public void setMax_users(int max_users) {
        this.max_users = max_users;
    }

    public boolean isAuto_expand_map() {
        return auto_expand_map;
    }

    public void setAuto_expand_map(boolean auto_expand_map) {
        this.auto_expand_map = auto_expand_map;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getAccess_expires() {
        return access_expires;
    }

    public void setAccess_expires(long access_expires) {
        this.access_expires = access_expires;
    }

    public String getGoogle_oAuth_token() {
        return google_oAuth_token;
    }

    public void setGoogle_oAuth_token(String google_oAuth_token) {
        this.google_oAuth_token = google_oAuth_token;
    }

    public String getGoogle_oAuth_token_secret() {
        return google_oAuth_token_secret;
    }

    public void setGoogle_oAuth_token_secret(String google_oAuth_token_secret) {
        this.google_oAuth_token_secret = google_oAuth_token_secret;
    }

    /**
     * Resets account and alert fields to fixed values, several differing from the initializers:
     * max_users becomes 50 instead of 25, uid 0 instead of -1, access_expires 0 instead of -1,
     * tokens empty strings instead of null, and alerts_mode PUSH_AND_EMAIL instead of PUSH.
     */
    public void eraseAll() {
        this.login = "";
        this.password = "";
        this.max_users = 50;
        this.auto_expand_map = true;
        this.uid = 0;
        this.api_access_token = "";
        // UNREGISTERED rather than NOT_INITIALIZED, so a reset row reads as unregistered, not as
        // never initialized.
        this.push_status = PUSH_STATUS_UNREGISTERED;
        this.google_oAuth_token = "";
        this.access_token = "";
        this.access_expires = 0;
        this.locale_code = "en_US";
        this.default_display = DEFAULT_DISPLAY_LIST;
        this.alerts_active = true;
        this.alerts_frequency = ALERTS_FREQUENCY_DAILY;
        // Left untouched here: registrationId, google_oAuth_token_secret, user_country_code,
        // app_version, country_loaded, description_size and default_measurement_format. The method
        // only changes fields and performs no database write.
        this.alerts_mode = ALERTS_MODE_PUSH_AND_EMAIL;

    }

    public int getPush_status() {
        return push_status;
    }

    public void setPush_status(int push_status) {
        this.push_status = push_status;
    }

    public int getDefault_measurement_format() {
        return default_measurement_format;
    }

    public void setDefault_measurement_format(int default_measurement_format) {
        this.default_measurement_format = default_measurement_format;
    }

    public String getApi_access_token() {
        return api_access_token;
    }

    public void setApi_access_token(String api_access_token) {
        this.api_access_token = api_access_token;
    }

    public String getLocale_code() {
        return locale_code;
    }

    public void setLocale_code(String locale_code) {
        this.locale_code = locale_code;
    }

    public int getDefault_display() {
        return default_display;
    }

    public void setDefault_display(int default_display) {
        this.default_display = default_display;
    }

    public int getDescription_size() {
        return description_size;
    }

    public void setDescription_size(int description_size) {
        this.description_size = description_size;
    }

    public boolean isAlerts_active() {
        return alerts_active;
    }

    public void setAlerts_active(boolean alerts_active) {
        this.alerts_active = alerts_active;
    }

    public String getAlerts_frequency() {
        return alerts_frequency;
    }

    public void setAlerts_frequency(String alerts_frequency) {
        this.alerts_frequency = alerts_frequency;
    }

    public String getUser_country_code() {
        return user_country_code;
    }

    public void setUser_country_code(String user_country_code) {
        this.user_country_code = user_country_code;
    }

    public int getAlerts_mode() {
        return alerts_mode;
    }

    public void setAlerts_mode(int alerts_mode) {
        this.alerts_mode = alerts_mode;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public boolean isCountry_loaded() {
        return country_loaded;
    }

    public void setCountry_loaded(boolean country_loaded) {
        this.country_loaded = country_loaded;
    }
}
