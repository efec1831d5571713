/*
 * Bundles the parameters for creating a user account with its response and the status strings that
 * call can report. Along with the two holders it keeps its own CommonUser field, which is separate
 * from the user nested in the response. The holders are inner-class instances created with this
 * object, while the user field starts null.
 */
package com.jalvelia.android.common.comobjects.user;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.ComStatusCode;
import com.jalvelia.android.common.user.CommonUser;

public class ComCommonRegister extends ComStatusCode {

    private static final String TAG = "ComCreateUserAccount";

    /**
     * Created eagerly; replacements must be made with outer.new on an existing ComCommonRegister.
     */
    public ComBasicParametersCreateUser comBasicParameters = new ComBasicParametersCreateUser();
    public ComBasicResponseCreateUser comBasicResponse = new ComBasicResponseCreateUser();
    /**
     * Set only through setUser or direct assignment; it is not filled from
     * comBasicResponse.response.user by anything here.
     */
    public CommonUser user;

    /**
     * Status strings for account creation; only CREATEUSER_SUCCESS holds "OK", and
     * PASSWORD_TOO_SHORT, EMAIL_EXISTS and EMAIL_NOT_VALID are specific to this call.
     */
    public static final String CREATEUSER_SUCCESS = "OK";
    public static final String CREATEUSER_MISSING_ENTRY = "MISSING_ENTRY";
    public static final String CREATEUSER_PASSWORD_TOO_SHORT = "PASSWORD_TOO_SHORT";
    public static final String CREATEUSER_CHECK_HIGHLIGHTED = "CHECK_HIGHLIGHTED";
    public static final String CREATEUSER_MULTIPLE_ERRORS = "MULTIPLE_ERRORS";
    public static final String CREATEUSER_FIELD_REQUIRED = "FIELD_REQUIRED";
    public static final String CREATEUSER_EMAIL_EXISTS = "EMAIL_EXISTS";
    public static final String CREATEUSER_EMAIL_NOT_VALID = "EMAIL_NOT_VALID";
    public static final String CREATEUSER_ACCESS_DENIED = "ACCESS_DENIED";
    public static final String CREATEUSER_INVALID_API_RETURN_CODE = "INVALID_API_RETURN_CODE";
    public static final String CREATEUSER_NO_SET_FIELDS_SPECIFIED = "NO_SET_FIELDS_SPECIFIED";

    public ComBasicResponseCreateUser getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(ComBasicResponseCreateUser comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersCreateUser getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersCreateUser comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public CommonUser getUser(){
        return user;
    }

    public void setUser(CommonUser user){
        this.user = user;
    }


    /**
     * Holds only the device code and id; no email or password fields exist among these parameters.
     */
    public class ComBasicParametersCreateUser {

        public String device_code;
        public String device_id;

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
    }

    /**
     * Extends ComBasicResponse with a nested structure that is null until setResponse is called.
     */
    public class ComBasicResponseCreateUser extends ComBasicResponse {

        public ComBasicResponseStructure response;

        public ComBasicResponseStructure getResponse() {
            return response;
        }

        public void setResponse(ComBasicResponseStructure response) {
            this.response = response;
        }

        /**
         * Same shape as the login payload: the created user and an authentication token.
         */
        public class ComBasicResponseStructure{
            public CommonUser user;
            public String user_authentication_token;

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
}
