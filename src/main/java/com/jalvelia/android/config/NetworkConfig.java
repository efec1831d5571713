/*
 * Collects the REST base URLs and the path segments joined to them to build request URLs, plus the
 * response format and device codes sent to the API.
 */
package com.jalvelia.android.config;

public class NetworkConfig {

    public static final String ROOT_USER_REST_API_URL = "https://user-api.jobs.example/";
    public static final String ROOT_SEARCH_REST_API_URL = "https://search-api.jobs.example/";

    public static final String USER_AGENT_API_VERSION = "2.1";


    // <editor-fold defaultstate="collapsed" desc="Client API Entry point URLs">

    public static final String REST_DIR_USER_URL = "orm/front/user/";

    /**
     * These two segments have the same values as REST_GET and REST_SET below, so changing one pair
     * does not change the other.
     */
    public static final String REST_DIR_USER_GET_USER_URL = "get/";
    public static final String REST_DIR_USER_SET_USER_URL = "set/";

    public static final String REST_DIR_USER_SAVE_ADS_URL = "save_ad/";
    public static final String REST_DIR_USER_LIST_SAVED_ADS_URL = "list_saved_ads/";
    public static final String REST_DIR_USER_DELETE_SAVED_ADS_URL = "delete_saved_ad/";

    public static final String REST_DIR_USER_SET_ALERT_URL = "set_alert/";
    public static final String REST_DIR_USER_LIST_ALERTS_URL = "list_alerts/";
    public static final String REST_DIR_USER_DELETE_ALERT_URL = "delete_alert/";

    public static final String REST_DIR_USER_REGISTER_URL = "register/";
    public static final String REST_DIR_USER_LOGIN_URL = "signin/";
    public static final String REST_DIR_USER_CHANGE_PASSWORD_URL = "change_password/";
    public static final String REST_DIR_USER_CHANGE_EMAIL_URL = "change_email/";
    public static final String REST_DIR_USER_FORGOT_PASSWORD_URL = "forgot_password/";

    // </editor-fold>

    public static final String REST_GET = "get/";

    public static final String REST_SET = "set/";

    public static final String REST_DIR_AD_URL = "ad/";

    public static final String REST_DIR_AD_SEARCH_URL = "search/";

    public static final String REST_DIR_AD_GET_ADS_URL = "get_ads/";

    /**
     * Same value as REST_GET and REST_DIR_USER_GET_USER_URL, but a separate constant.
     */
    public static final String REST_DIR_AD_GET_URL = "get/";

    /**
     * REST_SERVER_FORMAT and REST_JSON both hold json as separate constants.
     */
    public static final String REST_SERVER_FORMAT = "json";

    public static final String REST_JSON = "json";

    public static final String REST_DEVICE_CODE = "android";
}
