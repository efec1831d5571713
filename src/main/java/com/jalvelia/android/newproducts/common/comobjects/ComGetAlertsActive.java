/*
 * Requests the user/alerts_active endpoint with an unauthenticated GET that expects status 200 and
 * sends no parameters. It parses the reply into UserResponses.ClientUserGetAlertsActiveResponse.
 * comBasicResponse stays null until readExpectedResponse runs, so getMetaStatusResponse must come
 * after it. handleCustomError has an empty body, so this hook throws nothing for any status.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

public class ComGetAlertsActive extends GenericComObject {

    private static final String TAG = "ComGetAlertsActive";

    public ComGetAlertsActive(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @SuppressWarnings("all")
    public class ComBasicResponseForgottenPassword extends ComBasicResponse {

    }

    /**
     * Has no fields, matching the empty addParams below.
     */
    public class ComBasicParametersGetAlertsActive {

    }

    @SuppressWarnings("WeakerAccess")
    public ComBasicParametersGetAlertsActive comBasicParameters = new ComBasicParametersGetAlertsActive();
    public UserResponses.ClientUserGetAlertsActiveResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.GET;
    public int expectedResponseCode = 200;

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url();
        // Joined to the base without a separator, so the base needs a trailing '/'.
        url += "user/alerts_active";
        Log.d(TAG, "Get alerts active URL " + url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
    }

    @Override
    public RequestMethod getMethod() {
        return this.restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Assigns a fresh object on each call, so a reference obtained earlier keeps the previous
        // reply.
        comBasicResponse = gson.fromJson(this.response, UserResponses.ClientUserGetAlertsActiveResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Throws NullPointerException if called while comBasicResponse is still null.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public void handleCustomError() {

    }

    @Override
    public boolean isAuthenticatedRequest() {
        return false;
    }

    public ComBasicParametersGetAlertsActive getComBasicParameters() {
        return comBasicParameters;
    }

    public UserResponses.ClientUserGetAlertsActiveResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComBasicParametersGetAlertsActive comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(UserResponses.ClientUserGetAlertsActiveResponse comBasicResponse) {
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
