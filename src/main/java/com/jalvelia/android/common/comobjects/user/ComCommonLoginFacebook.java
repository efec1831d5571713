/*
 * Bundles the parameters for a sign-in with a Facebook id and access token, its response, and the
 * status strings it can report. The response nests a LoginFacebookResponse holding a password
 * string, a CommonUser and an authentication token, and it stays null until setResponse is called.
 * Both holders are inner-class instances created with this object, so replacements need an
 * enclosing ComCommonLoginFacebook.
 */
package com.jalvelia.android.common.comobjects.user;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.ComStatusCode;
import com.jalvelia.android.common.user.CommonUser;

public class ComCommonLoginFacebook extends ComStatusCode {

    private static final String TAG = "ComLoginFacebookFacebook";

    /**
     * Created eagerly so parameters can be filled before the call; a replacement must be made with
     * outer.new.
     */
    public ComBasicParametersLoginFacebook comBasicParameters = new ComBasicParametersLoginFacebook();
    public ComBasicResponseLoginFacebook comBasicResponse = new ComBasicResponseLoginFacebook();

    /**
     * Status strings for this call; only COMLOGINFACEBOOK_SUCCESS is "OK", and two values name
     * Facebook-specific failures.
     */
    public static final String COMLOGINFACEBOOK_SUCCESS = "OK";

    public static final String COMLOGINFACEBOOK_MULTIPLE_ERRORS = "MULTIPLE_ERRORS";
    public static final String COMLOGINFACEBOOK_ACCESS_DENIED = "ACCESS_DENIED";
    public static final String COMLOGINFACEBOOK_FIELD_REQUIRED = "FIELD_REQUIRED";
    public static final String COMLOGINFACEBOOK_FACEBOOK_API_ERROR = "FACEBOOK_API_ERROR";
    public static final String COMLOGINFACEBOOK_MISSING_ENTRY = "MISSING_ENTRY";
    public static final String COMLOGINFACEBOOK_INVALID_FACEBOOK_ACCESS_TOKEN = "INVALID_FACEBOOK_ACCESS_TOKEN";


    public ComBasicResponseLoginFacebook getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(ComBasicResponseLoginFacebook comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersLoginFacebook getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersLoginFacebook comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }


    /**
     * Extends ComBasicResponse with a single nested payload that is null until set.
     */
    public class ComBasicResponseLoginFacebook extends ComBasicResponse {

        public LoginFacebookResponse response;

        public LoginFacebookResponse getResponse() {
            return response;
        }

        public void setResponse(LoginFacebookResponse response) {
            this.response = response;
        }

        /**
         * Unlike the plain login payload, this one also carries user_password next to the user and
         * the authentication token.
         */
        public class LoginFacebookResponse {

            public String user_password;
            public CommonUser user;
            public String user_authentication_token;

            public String getUser_password() {
                return user_password;
            }

            public void setUser_password(String user_password) {
                this.user_password = user_password;
            }

            public CommonUser getUser() {
                return user;
            }

            public void setUser(CommonUser user) {
                this.user = user;
            }

            public String getUser_authentication_token() {
                return user_authentication_token;
            }

            public void setUser_authentication_token(String user_authentication_token) {
                this.user_authentication_token = user_authentication_token;
            }
        }
    }

    /**
     * Holds device code and id plus the Facebook id and access token; the three want_ flags are
     * ints here, not the strings used by ComCommonLogin.
     */
    public class ComBasicParametersLoginFacebook {

        public String device_code;
        public String device_id;
        /**
         * Stored as an int, so it can hold only values from -2147483648 to 2147483647.
         */
        public int signin_user_facebook_id;
        public String signin_user_facebook_access_token;
        /**
         * All three flags start at 1 and have no accessors, so they keep that value unless the
         * public fields are assigned directly.
         */
        public int want_profiles = 1;
        public int want_profiles_want_photos = 1;
        public int want_profiles_want_photos_want_formats = 1;

        public String getDevice_code() {
            return device_code;
        }

        public void setDevice_code(String device_code) {
            this.device_code = device_code;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * Accessors for the Facebook id and token keep the field names, unlike getEmail in
         * ComCommonLogin.
         */
        public int getSignin_user_facebook_id() {
            return signin_user_facebook_id;
        }

        public void setSignin_user_facebook_id(int signin_user_facebook_id) {
            this.signin_user_facebook_id = signin_user_facebook_id;
        }

        public String getSignin_user_facebook_access_token() {
            return signin_user_facebook_access_token;
        }

        public void setSignin_user_facebook_access_token(String signin_user_facebook_access_token) {
            this.signin_user_facebook_access_token = signin_user_facebook_access_token;
        }

    }
}
