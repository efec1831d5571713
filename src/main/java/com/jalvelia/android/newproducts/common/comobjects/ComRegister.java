/*
 * Creates a new account with an unauthenticated POST to "user/register". It sends the email,
 * password, first and last name, country, device language and locale codes, and an auto-fill flag.
 * The caller fills comBasicParameters, and addParams maps each field to its request key. A 201
 * reply is parsed into an AccountResponses.ClientUserNewSessionResponse. handleCustomError maps
 * 409 to EmailAlreadyTakenException, 400 to InvalidEmailException and every other code to
 * InternalErrorException.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AccountResponses;

public class ComRegister extends GenericComObject {

    private static final String TAG = "ComRegister";

    /**
     * Pairs the shared ComBasicResponse base with a ClientUserNewUserResponse payload, readable
     * through getResponse.
     */
    public class ComBasicResponseRegister extends ComBasicResponse {
        public AccountResponses.ClientUserNewUserResponse response;

        public AccountResponses.ClientUserNewUserResponse getResponse() {
            return response;
        }

        public void setResponse(AccountResponses.ClientUserNewUserResponse response) {
            this.response = response;
        }
    }

    /**
     * Every field except auto_fill starts null; auto_fill defaults to "0", so the flag carries a
     * value unless a caller changes it.
     */
    public class ComBasicParametersRegister {

        public String email;
        public String password;
        public String firstname;
        public String lastname;
        public String country_code;
        public String language_code;
        public String locale_code;
        public String auto_fill = "0";


        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getLanguage_code() {
            return language_code;
        }

        public void setLanguage_code(String language_code) {
            this.language_code = language_code;
        }

        public String getLocale_code() {
            return locale_code;
        }

        public void setLocale_code(String locale_code) {
            this.locale_code = locale_code;
        }

        public String getAuto_fill() {
            return auto_fill;
        }

        public void setAuto_fill(String auto_fill) {
            this.auto_fill = auto_fill;
        }
    }

    public ComBasicParametersRegister comBasicParameters = new ComBasicParametersRegister();
    /**
     * Typed as a new-session response, so a successful registration is read as a session reply; it
     * stays null until parsed.
     */
    public AccountResponses.ClientUserNewSessionResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.POST;
    /**
     * 201 is the status treated as success for this account creation.
     */
    public int expectedResponseCode = 201;

    public ComRegister(NPGlobal n) {
        super(n);
    }


    @Override
    public String constructUrl() {
        // Stored in url so getUrl returns the last address built.
        url = npGlobal.getApi_url() + "user/register";
        Log.d(TAG, "Register url " + url);
        return url;
    }

    @Override
    public void addParams(RestClient r) {
        // All eight keys are added whether set or not. Three request keys differ from the field
        // names: password goes as "password_enc", language_code as "device_language_code" and
        // locale_code as "device_locale_code". Renaming a key here changes what the server
        // receives.
        r.addParam("email", comBasicParameters.getEmail());
        r.addParam("password_enc", comBasicParameters.getPassword());
        r.addParam("firstname", comBasicParameters.getFirstname());
        r.addParam("lastname", comBasicParameters.getLastname());
        r.addParam("country_code", comBasicParameters.getCountry_code());
        r.addParam("device_language_code", comBasicParameters.getLanguage_code());
        r.addParam("device_locale_code", comBasicParameters.getLocale_code());
        r.addParam("auto_fill", comBasicParameters.getAuto_fill());
    }

    @Override
    public RequestMethod getMethod() {
        return restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Replaces any earlier response; malformed JSON makes Gson throw.
        comBasicResponse = gson.fromJson(response, AccountResponses.ClientUserNewSessionResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Needs readExpectedResponse to have run, since comBasicResponse starts null.
        return comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public void handleCustomError() throws InternalErrorException, EmailAlreadyTakenException, InvalidEmailException {
        // The codes are checked in order: 409 gives EmailAlreadyTakenException, 400 gives
        // InvalidEmailException, and 500 or any other code gives InternalErrorException. Every
        // branch throws, so the method never returns normally, and each exception gets the
        // inherited context and null.
        if (responseCode == 409) {
            throw new EmailAlreadyTakenException(context, null);
        } else if (responseCode == 400) {
            throw new InvalidEmailException(context, null);
        } else {
            throw new InternalErrorException(context, null);

        }
    }

    @Override
    public boolean isAuthenticatedRequest() {
        // No session exists yet while registering, so the call goes out unauthenticated.
        return false;
    }

    public ComBasicParametersRegister getComBasicParameters() {
        return comBasicParameters;
    }

    public AccountResponses.ClientUserNewSessionResponse getComBasicResponse() {
        return comBasicResponse;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRestMethod() {
        return restMethod;
    }

    @Override
    public int getExpectedResponseCode() {
        return expectedResponseCode;
    }

    public void setComBasicParameters(ComBasicParametersRegister comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(AccountResponses.ClientUserNewSessionResponse comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRestMethod(RequestMethod restMethod) {
        this.restMethod = restMethod;
    }

    public void setExpectedResponseCode(int expectedResponseCode) {
        this.expectedResponseCode = expectedResponseCode;
    }

}
