/*
 * Bundles the parameters for a logout with its response and two status strings. The parameters
 * carry the device code and id together with the authentication token and user_cjid, and the
 * response adds nothing to ComBasicResponse. Both holders are inner-class instances created with
 * this object.
 */
package com.jalvelia.android.common.comobjects.user;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.ComStatusCode;

public class ComCommonLogout extends ComStatusCode {

    private static final String TAG = "ComLogout";

    /**
     * Both exist from construction; a replacement must be created through an enclosing instance
     * with outer.new.
     */
    public ComBasicParametersLogout comBasicParameters = new ComBasicParametersLogout();
    public ComBasicResponseLogout comBasicResponse = new ComBasicResponseLogout();

    /**
     * Only two outcomes are named for logout: "OK" and "ACCESS_DENIED".
     */
    public static final String COMLOGOUT_SUCCESS = "OK";
    public static final String COMLOGOUT_ACCESS_DENIED = "ACCESS_DENIED";

    public ComBasicResponseLogout getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(ComBasicResponseLogout comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersLogout getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersLogout comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    /**
     * All four fields are public strings that start null, so any field not set stays null.
     */
    public class ComBasicParametersLogout {
        public String device_code;
        public String device_id;
        public String user_authentication_token;
        public String user_cjid;

        public String getUser_cjid() {
            return user_cjid;
        }

        public void setUser_cjid(String user_cjid) {
            this.user_cjid = user_cjid;
        }

        /**
         * Takes the same token that the login, Facebook login and register responses carry as
         * user_authentication_token.
         */
        public String getUser_authentication_token() {
            return user_authentication_token;
        }

        public void setUser_authentication_token(String user_authentication_token) {
            this.user_authentication_token = user_authentication_token;
        }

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
     * Empty subclass that gives the logout response its own type.
     */
    public class ComBasicResponseLogout extends ComBasicResponse {
    }
}
