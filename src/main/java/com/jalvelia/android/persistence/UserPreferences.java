package com.jalvelia.android.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represents the User preferences database table
 */
@DatabaseTable(tableName = "user_preferences")
public class UserPreferences {
    /**
     * Constant value to define that all ads should be displayed in list mode
     */
    public static final int DEFAULT_DISPLAY_LIST = 0;
    /**
     * Constant value to define that all ads should be displayed in mosaic mode
     */
    public static final int DEFAULT_DISPLAY_MOSAIC = 1;
    /**
     * Constant value to define that all ads should be displayed in image mode
     */
    public static final int DEFAULT_DISPLAY_IMAGES = 2;

    // Push Status
    /**
     * Push notifications state is not yet known
     */
    public static final int PUSH_STATUS_NOT_INITIALIZED = 0;
    /**
     * Push notifications are in registered state
     */
    public static final int PUSH_STATUS_REGISTERED = 1;
    /**
     * Push notifications are in unregistered state
     */
    public static final int PUSH_STATUS_UNREGISTERED = 2;

    /**
     * Constant value to read or set user preferences to receive job alert in daily frequency
     */
    public static final String ALERTS_FREQUENCY_DAILY = "d";
    /**
     * Constant value to read or set user preferences to receive job alert in weekly frequency
     */
    public static final String ALERTS_FREQUENCY_WEEKLY = "w";

    /**
     * User preference for job alert notifications by push notifications
     */
    public static final int ALERTS_MODE_PUSH = 0;
    /**
     * User preference for job alert notifications by email
     */
    public static final int ALERTS_MODE_EMAIL = 1;
    /**
     * User preference for job alert notifications by both push notifications and email
     */
    public static final int ALERTS_MODE_PUSH_AND_EMAIL = 2;
    /**
     * Instance identifier in database
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Null on a new instance. The upgrade in SQLiteManager copies it only from tables at version 5
     * or later.
     */
    @DatabaseField
    private String registrationId;
    /**
     * The default 1 matches the fallback the upgrade uses when the old table has no app_version.
     */
    @DatabaseField
    private int app_version = 1;
    /**
     * Not carried over by the upgrade, so it is false again after every schema change.
     */
    @DatabaseField
    private boolean country_loaded = false;
    /**
     * User login
     */
    @DatabaseField
    private String login = "";
    /**
     * User password
     */
    @DatabaseField
    private String password = "";
    /**
     * Max number of last users displayed when login field is clicked
     */
    @DatabaseField
    private int max_users = 25;
    /**
     * Indicate whether the map should automatically expand when starting a search
     */
    @DatabaseField
    private boolean auto_expand_map = true;
    /**
     * Preference indicating the language which should be used to display ads
     */
    @DatabaseField
    private String locale_code = "en_US";

    /**
     * The upgrade overwrites "US" with the stored value from version 5 on, even when that value is
     * null.
     */
    @DatabaseField
    private String user_country_code = "US";

    /**
     * Default user display mode for search
     */
    @DatabaseField
    private int default_display = 0;

    /**
     * User default measurement format (imperial, SI)
     */
    @DatabaseField
    private int default_measurement_format = 0;
    /**
     * Last user id used to sign-in
     */
    @DatabaseField
    private int uid = -1;
    /**
     * Api access token for the logged user
     */
    @DatabaseField
    private String api_access_token = null;
    /**
     * Null on a new instance, but eraseAll sets it to "". Code checking for a missing token must
     * handle both.
     */
    @DatabaseField
    private String access_token = null;
    /**
     * -1 on a new instance and 0 after eraseAll. The upgrade does not copy it.
     */
    @DatabaseField
    private long access_expires = -1;
    /**
     * Copied by the upgrade only from tables at version 19 or later.
     */
    @DatabaseField
    private String google_oAuth_token = null;
    /**
     * Neither copied by the upgrade nor reset by eraseAll.
     */
    @DatabaseField
    private String google_oAuth_token_secret = null;
    /**
     * User preference on description size for ads
     */
    @DatabaseField
    private int description_size = 60;
    /**
     * User preference on enabling job alert notifications
     */
    @DatabaseField
    private boolean alerts_active = true;
    /**
     * User preference on frequency of job alert notifications
     */
    @DatabaseField
    private String alerts_frequency = "d";

    /**
     * Value of push notification status for the logged in user
     */
    @DatabaseField
    private int push_status = 0;

    /**
     * User preference on job alert notification mode
     */
    @DatabaseField
    private int alerts_mode = 0;

    /**
     * Returns the registration id of the user
     *
     * @return id
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Sets the registration id of the user
     *
     * @param registrationId new value
     */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * Returns the user login
     *
     * @return the user login
     */
    public String getLogin() {
        return login;
    }

    /**
     * Sets the user login
     *
     * @param login user login
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Returns the password for the user
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password for the user
     *
     * @param password user password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the number of last users we should show in the autocomplete view on login screen
     *
     * @return max number of last users
     */
    public int getMax_users() {
        return max_users;
    }

    /**
     * Sets the number of last users we should show in the autocomplete view on login screen
     *
     * @param max_users max number of last users to display
     */
    public void setMax_users(int max_users) {
        // No bounds are enforced. The initial value is 25, and eraseAll sets it to 50.
        this.max_users = max_users;
    }

    /**
     * Indicate whether the map should automatically expand when starting a search
     *
     * @return true if the map should automatically expand when starting a search
     */
    public boolean isAuto_expand_map() {
        return auto_expand_map;
    }

    /**
     * Sets the auto expansion preference for the map
     *
     * @param auto_expand_map the map auto expandable preference
     */
    public void setAuto_expand_map(boolean auto_expand_map) {
        this.auto_expand_map = auto_expand_map;
    }

    /**
     * Returns the user identifier on server side
     *
     * @return the user identifier on server side
     */
    public int getUid() {
        return uid;
    }

    /**
     * Sets the user identifier on server side
     *
     * @param uid the current user identifier
     */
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

    public void setGoogle_oAuth_token_secret(String secret) {
        this.google_oAuth_token_secret = secret;
    }

    /**
     * Resets the stored values to their defaults
     */
    public void eraseAll() {
        // Changes are made in memory only. The row must be saved through the DAO to persist them.
        // Several reset values differ from the field initializers: max_users 50 vs 25, uid 0 vs
        // -1, access_expires 0 vs -1, and tokens "" vs null. registrationId, app_version,
        // country_loaded, user_country_code, default_measurement_format, description_size and the
        // OAuth secret are left untouched.
        login = "";
        password = "";
        max_users = 50;
        auto_expand_map = true;
        uid = 0;
        api_access_token = "";
        // Reset to PUSH_STATUS_UNREGISTERED (2), not to the initial PUSH_STATUS_NOT_INITIALIZED
        // (0).
        push_status = PUSH_STATUS_UNREGISTERED;
        google_oAuth_token = "";
        access_token = "";
        access_expires = 0;
        locale_code = "en_US";
        default_display = DEFAULT_DISPLAY_LIST;
        alerts_active = true;
        alerts_frequency = "d";
        // Reset to ALERTS_MODE_PUSH_AND_EMAIL (2), whereas a new instance starts at
        // ALERTS_MODE_PUSH (0).
        alerts_mode = ALERTS_MODE_PUSH_AND_EMAIL;
    }

    public int getPush_status() {
        return push_status;
    }

    /**
     * Expected to be one of the PUSH_STATUS_* constants, 0 to 2. No range check is made.
     */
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

    /**
     * Sets the user access token for the API
     *
     * @param api_access_token access token
     */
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
        // Expected to be one of the DEFAULT_DISPLAY_* constants, 0 to 2. No range check is made.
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

    /**
     * Any string is accepted. The values the constants define are "d" and "w".
     */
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

    /**
     * Expected to be one of the ALERTS_MODE_* constants, 0 to 2. No range check is made.
     */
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
