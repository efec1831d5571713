/*
 * Sends an authenticated PUT to user/email_alerts_active with an optional are_email_alerts_active
 * string and reports 202 as its expected code. Callers set the value on the inner holder, and
 * addParams forwards it only when it is non-null. constructUrl builds and caches the address, and
 * readExpectedResponse parses the body into comBasicResponse. getMetaStatusResponse reads that
 * parsed body, so it must run after parsing. handleCustomError is empty.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComSetEmailAlertsActive extends GenericComObject {


    private static final String TAG = "ComSetEmailAlertsActive";


    /**
     * Created eagerly; its single field starts null, in which case the request carries no
     * parameter.
     */
    public ComBasicParametersSetEmailAlertsActive comBasicParameters = new ComBasicParametersSetEmailAlertsActive();
    public FormattedResponse comBasicResponse = null;
    public RequestMethod restMethod = RequestMethod.PUT;
    public String url;
    /**
     * 202 is reported through getExpectedResponseCode, matching the other user alert setters.
     */
    public int expectedResponseCode = 202;


    public ComSetEmailAlertsActive(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @Override
    public String constructUrl() {
        // The path is appended with no separator, so the API base must end in a slash. The log
        // text reads "Set alerts active", the same as ComSetAlertsActive, so log lines from the
        // two can't be told apart by message.
        url = npGlobal.getApi_url()+"user/email_alerts_active";

        Log.d(TAG,"Set alerts active URL " +url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // The string is forwarded as-is; a null value means the parameter is left out entirely.
        if (comBasicParameters.getAre_email_alerts_active() != null)
            restClient.addParam("are_email_alerts_active",comBasicParameters.getAre_email_alerts_active());
    }

    @Override
    public boolean isAuthenticatedRequest() { return true; }

    @Override
    public RequestMethod getMethod() { return restMethod; }


    @Override
    public void readExpectedResponse() {
        // Parses the whole body with Gson and replaces any previous result.
        comBasicResponse = gson.fromJson(response,FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() { return comBasicResponse.getMeta().getUpgrade(); }

    @Override
    public void handleCustomError()  {

    }

    public ComSetEmailAlertsActive.ComBasicParametersSetEmailAlertsActive getComBasicParameters() {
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

    public void setComBasicParameters(ComSetEmailAlertsActive.ComBasicParametersSetEmailAlertsActive comBasicParameters) {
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
     * Non-static inner holder with one string field, bound to its enclosing request object.
     */
    public class ComBasicParametersSetEmailAlertsActive {

        public String are_email_alerts_active;

        public String getAre_email_alerts_active() {
            return are_email_alerts_active;
        }

        public void setAre_email_alerts_active(String are_email_alerts_active) {
            this.are_email_alerts_active = are_email_alerts_active;
        }
    }


}
