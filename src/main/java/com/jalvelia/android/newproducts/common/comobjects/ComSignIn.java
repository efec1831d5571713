/*
 * Signs a user in with a PUT to user/signin that carries an email, plus the password under the key
 * password_enc, and is not marked as needing authentication. The body is parsed into
 * AccountResponses.ClientUserNewSessionResponse, not the FormattedResponse used by the settings
 * requests. getMetaStatusResponse reads that parsed body's meta upgrade status, so parsing has to
 * happen first. Status 200 is reported as expected; handleCustomError raises InvalidEmailException
 * for a 400 and InternalErrorException for any other code.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AccountResponses;

public class ComSignIn extends GenericComObject {


    private static final String TAG = "ComSignIn";


    /**
     * Created eagerly, so callers set email and password on it before the request parameters are
     * built.
     */
    public ComBasicParametersSignIn comBasicParameters = new ComBasicParametersSignIn();
    /**
     * Null until readExpectedResponse parses a body; it holds the session response type, not
     * FormattedResponse.
     */
    public AccountResponses.ClientUserNewSessionResponse comBasicResponse = null;
    public RequestMethod restMethod = RequestMethod.PUT;
    public String url;
    /**
     * Read by both getExpectedResponseCode and getExpectedReturnCode.
     */
    public int expectedResponseCode = 200;


    public ComSignIn(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @Override
    public void addParams(RestClient restClient) {
        // Both values are added without null checks, so they need to be set beforehand. The
        // password is sent under the name password_enc exactly as stored, with no transformation
        // here.
        restClient.addParam("email",comBasicParameters.getEmail());
        restClient.addParam("password_enc",comBasicParameters.getPassword());
    }

    @Override
    public boolean isAuthenticatedRequest() { return false; }

    @Override
    public RequestMethod getMethod() { return restMethod; }


    @Override
    public void readExpectedResponse() {
        // Maps the body to the session response type with Gson and overwrites any earlier result.
        comBasicResponse = gson.fromJson(response,AccountResponses.ClientUserNewSessionResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() { return comBasicResponse.getMeta().getUpgrade(); }

    @Override
    public void handleCustomError() throws InternalErrorException, InvalidEmailException  {
        // A 400 is treated as a bad email; every other code becomes InternalErrorException. Both
        // exceptions get the inherited context and null.
        if (responseCode == 400)
            throw new InvalidEmailException(context,null);
        else
            throw new InternalErrorException(context,null);
    }

    @Override
    public String constructUrl() {
        // Concatenated with no separator, so a base ending in "/" gives ".../user/signin"; the
        // result is cached in url.
        url = npGlobal.getApi_url()+"user/signin";

        Log.d(TAG,"Signin URL " +url);
        return url;
    }


    public AccountResponses.ClientUserNewSessionResponse getComBasicResponse() {
        return comBasicResponse;
    }

    public void setComBasicResponse(AccountResponses.ClientUserNewSessionResponse comBasicResponse) {
        this.comBasicResponse = comBasicResponse;
    }

    public ComBasicParametersSignIn getComBasicParameters() {
        return comBasicParameters;
    }

    public void setComBasicParameters(ComBasicParametersSignIn comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRestMethod() {
        return restMethod;
    }

    /**
     * Not an override: it returns the same field as getExpectedResponseCode, so
     * setExpectedResponseCode changes both.
     */
    public int getExpectedReturnCode() {
        return expectedResponseCode;
    }






    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getExpectedResponseCode() {
        return expectedResponseCode;
    }

    public void setRestMethod(RequestMethod restMethod) {
        this.restMethod = restMethod;
    }

    public void setExpectedResponseCode(int expectedResponseCode) {
        this.expectedResponseCode = expectedResponseCode;
    }


    /**
     * Non-static inner holder for the sign-in fields. addParams reads only its email and password.
     */
    public class ComBasicParametersSignIn {

        public String email;
        public String password;
        public String user_map_position_latitude;
        public String user_map_position_longitude;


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

        public String getUser_map_position_latitude() {
            return user_map_position_latitude;
        }

        public void setUser_map_position_latitude(String user_map_position_latitude) {
            this.user_map_position_latitude = user_map_position_latitude;
        }

        public String getUser_map_position_longitude() {
            return user_map_position_longitude;
        }

        public void setUser_map_position_longitude(String user_map_position_longitude) {
            this.user_map_position_longitude = user_map_position_longitude;
        }


    }

}
