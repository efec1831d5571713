/*
 * Bundles the parameters for an email-and-password sign-in with its response and the status
 * strings it can report. The response nests a LoginResponse that holds a CommonUser and an
 * authentication token, and it is null until setResponse is called. The parameter and response
 * holders are created with this object, and as inner classes each one is tied to an enclosing
 * ComCommonLogin.
 */
package com.jalvelia.android.common.comobjects.user;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.ComStatusCode;
import com.jalvelia.android.common.user.CommonUser;

public class ComCommonLogin extends ComStatusCode {

    private static final String TAG = "ComLogin";
    /**
     * Both holders exist from construction, so a caller can fill parameters straight away;
     * replacements must be created through an outer instance with outer.new.
     */
    public ComBasicParametersLogin comBasicParameters = new ComBasicParametersLogin();
    public ComBasicResponseLogin comBasicResponse = new ComBasicResponseLogin();

    /**
     * Possible status values for a sign-in; only COMLOGIN_SUCCESS holds "OK", and several strings
     * match those used by the other user calls.
     */
    public static final String COMLOGIN_SUCCESS = "OK";
    public static final String COMLOGIN_MULTIPLE_ERRORS = "MULTIPLE_ERRORS";
    public static final String COMLOGIN_ACCESS_DENIED = "ACCESS_DENIED";
    public static final String COMLOGIN_INVALID_EMAIL_OR_PASSWORD = "INVALID_EMAIL_OR_PASSWORD";
    public static final String COMLOGIN_CHECK_HIGHLIGHTED = "CHECK_HIGHLIGHTED";
    public static final String COMLOGIN_FIELD_REQUIRED = "FIELD_REQUIRED";
    public static final String COMLOGIN_MISSING_ENTRY = "MISSING_ENTRY";

    public ComBasicResponseLogin getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(ComBasicResponseLogin comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersLogin getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersLogin comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    /**
     * Extends ComBasicResponse with one nested payload; getResponse returns null until a response
     * has been set.
     */
    public class ComBasicResponseLogin extends ComBasicResponse {
        public LoginResponse response;

        public LoginResponse getResponse() {
            return response;
        }

        public void setResponse(LoginResponse response) {
            this.response = response;
        }

        /**
         * Payload of a successful sign-in: the signed-in user and the token that later calls such
         * as logout take as user_authentication_token.
         */
        public class LoginResponse {
            public CommonUser user;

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

            public String user_authentication_token;
        }

    }

    /**
     * Email and password live in fields named signin_user_email and signin_user_password, while
     * their accessors are named getEmail, setEmail, getPassword and setPassword.
     */
    public class ComBasicParametersLogin {
        public String device_code;
        public String device_id;
        public String signin_user_email;
        public String signin_user_password;
        /**
         * Both want_ flags start as the string "1" and have no accessors, so they keep that value
         * unless a caller assigns the public fields directly.
         */
        public String want_profiles = "1";
        public String want_profiles_want_profile_photos_want_photo_want_formats = "1";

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
         * Reads and writes signin_user_email, so code keyed on field names sees a different name
         * than these accessors suggest.
         */
        public String getEmail() {
            return signin_user_email;
        }

        public void setEmail(String email) {
            this.signin_user_email = email;
        }

        /**
         * Reads and writes signin_user_password under the shorter accessor name.
         */
        public String getPassword() {
            return signin_user_password;
        }

        public void setPassword(String password) {
            this.signin_user_password = password;
        }
    }

}
