/*
 * Groups the parameters and the response of a forgotten-password call with the status strings that
 * call can report. Both holders are inner-class instances created with this object, so their
 * getters return non-null values unless a setter stores null. The status code and upgrade code
 * come from ComStatusCode.
 */
package com.jalvelia.android.common.comobjects.user;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.ComStatusCode;

public class ComCommonForgottenPassword extends ComStatusCode {

    private static final String TAG = "ComForgottenPassword";

    /**
     * Inner classes need an enclosing instance, so any replacement passed to a setter must be
     * built as outer.new ComBasicParametersForgottenPassword() or similar.
     */
    public ComBasicParametersForgottenPassword comBasicParameters = new ComBasicParametersForgottenPassword();
    public ComBasicResponseForgottenPassword comBasicResponse = new ComBasicResponseForgottenPassword();

    /**
     * Possible status values for this call; only FORGOTTENPASSWORD_SUCCESS carries "OK".
     */
    public static final String FORGOTTENPASSWORD_SUCCESS = "OK";
    public static final String FORGOTTENPASSWORD_MAIL_SEND_ERROR = "MAIL_SEND_ERROR";
    public static final String FORGOTTENPASSWORD_USER_PROFILE_NOT_FOUND = "USER_PROFILE_NOT_FOUND";
    public static final String FORGOTTENPASSWORD_INVALID_EMAIL = "INVALID_EMAIL";
    public static final String FORGOTTENPASSWORD_ACCESS_DENIED = "ACCESS_DENIED";

    public ComBasicResponseForgottenPassword getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(ComBasicResponseForgottenPassword comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersForgottenPassword getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersForgottenPassword comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    /**
     * Holds the device code, device id and user email; all three fields are public and start null,
     * so unset values stay null.
     */
    public class ComBasicParametersForgottenPassword{
        public String device_code;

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

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }

        public String device_id;
        public String user_email;
    }

    /**
     * Adds nothing to ComBasicResponse and exists only to give this call's response its own type.
     */
    public class ComBasicResponseForgottenPassword extends ComBasicResponse {
    }
}
