/*
 * Registers the device's push token with an unauthenticated PUT to "user/push_token", sending a
 * device type and a token. The caller sets both on comBasicParameters before the request runs, and
 * addParams copies them onto the RestClient with no checks. A reply, expected with status 202, is
 * parsed into a FormattedResponse whose meta block gives the upgrade status. Because
 * handleCustomError is empty, error statuses throw nothing from here.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComPushToken extends GenericComObject{

    private static final String TAG = "ComPushToken";

    /**
     * Both fields start null; unlike ComLogCall, addParams does not skip unset values.
     */
    public class ComBasicParametersPushToken {

        public String device_type;
        public String device_token;


        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getDevice_token() {
            return device_token;
        }

        public void setDevice_token(String device_token) {
            this.device_token = device_token;
        }
    }

    public ComBasicParametersPushToken comBasicParameters = new ComBasicParametersPushToken();
    /**
     * Stays null until readExpectedResponse parses a reply.
     */
    public FormattedResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.PUT;
    public int expectedResponseCode = 202;

    public ComPushToken(NPGlobal n) {
        super(n);
    }


    @Override
    public String constructUrl() {
        // Recorded in url so getUrl returns the last address built.
        url = npGlobal.getApi_url()+"user/push_token";
        Log.d(TAG, "Push token URL " +url);
        return url;
    }

    @Override
    public void addParams(RestClient r) {
        // Both keys are always added, set or not, so a null token is handed to addParam as null.
        r.addParam("device_type", comBasicParameters.getDevice_type());
        r.addParam("device_token", comBasicParameters.getDevice_token());
    }

    @Override
    public RequestMethod getMethod() {
        return restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Replaces the stored response on each parse; malformed JSON makes Gson throw.
        comBasicResponse = gson.fromJson(response, FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // A parsed response must exist first, otherwise comBasicResponse is still null.
        return comBasicResponse.getMeta().getUpgrade();
    }

    /**
     * Empty, so errors on this call are not turned into exceptions.
     */
    @Override
    public void handleCustomError() {
    }

    @Override
    public boolean isAuthenticatedRequest() {
        // The token is sent without a session.
        return false;
    }

    public ComBasicParametersPushToken getComBasicParameters() {
        return comBasicParameters;
    }

    public FormattedResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComBasicParametersPushToken comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(FormattedResponse comBasicResponse) {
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
