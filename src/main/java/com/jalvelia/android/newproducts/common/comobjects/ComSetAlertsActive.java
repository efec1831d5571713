/*
 * Sends an authenticated PUT to user/alerts_active carrying one are_alerts_active value and
 * reports 202 as its expected code. Callers set the value on the inner holder, constructUrl builds
 * and caches the address, and addParams forwards the value only when it is present.
 * readExpectedResponse parses the body into comBasicResponse, which getMetaStatusResponse reads
 * afterwards. handleCustomError raises nothing, so this class maps no status code to an exception.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComSetAlertsActive extends GenericComObject {


    private static final String TAG = "ComSetAlertsActive";


    /**
     * Eager inner instance whose are_alerts_active starts null; in that state addParams sends no
     * parameter at all.
     */
    public ComBasicParametersSetAlertsActive comBasicParameters = new ComBasicParametersSetAlertsActive();
    public FormattedResponse comBasicResponse = null;
    public RequestMethod restMethod = RequestMethod.PUT;
    public String url;
    /**
     * 202 is reported through getExpectedResponseCode, unlike the 200 used by sign-in and the
     * support email.
     */
    public int expectedResponseCode = 202;


    public ComSetAlertsActive(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @Override
    public String constructUrl() {
        // Appended straight to the API base, so the base needs a trailing slash; the result is
        // kept in url.
        url = npGlobal.getApi_url()+"user/alerts_active";

        Log.d(TAG,"Set alerts active URL " +url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // The value is a String and is passed through unchanged, so any text is sent, not only
        // true or false; a null value is skipped.
        if (comBasicParameters.getAre_alerts_active() != null)
            restClient.addParam("are_alerts_active",comBasicParameters.getAre_alerts_active());
    }

    @Override
    public boolean isAuthenticatedRequest() { return true; }

    @Override
    public RequestMethod getMethod() { return restMethod; }


    @Override
    public void readExpectedResponse() {
        // Has to run before getMetaStatusResponse, which dereferences comBasicResponse and throws
        // while it is still null.
        comBasicResponse = gson.fromJson(response,FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() { return comBasicResponse.getMeta().getUpgrade(); }

    @Override
    public void handleCustomError()  {
    }

    public ComBasicParametersSetAlertsActive getComBasicParameters() {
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

    public void setComBasicParameters(ComBasicParametersSetAlertsActive comBasicParameters) {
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

    /**
     * Non-static inner holder with a single string field, bound to its enclosing request object.
     */
    public class ComBasicParametersSetAlertsActive {

        public String are_alerts_active;

        public String getAre_alerts_active() {
            return are_alerts_active;
        }

        public void setAre_alerts_active(String are_alerts_active) {
            this.are_alerts_active = are_alerts_active;
        }
    }

    //==================================================================================================
    // Common response object
    //==================================================================================================




    public class ComBasicResponseForgottenPassword extends ComBasicResponse {
    }


}
