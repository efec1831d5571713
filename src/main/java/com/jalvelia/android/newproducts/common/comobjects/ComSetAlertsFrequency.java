/*
 * Sends an authenticated PUT to user/alerts_frequency carrying a single frequency_code and reports
 * 202 as its expected code. Callers set the code on the inner holder first, because addParams
 * forwards it without checking for null. constructUrl builds and caches the address, and
 * readExpectedResponse parses the body into comBasicResponse, which getMetaStatusResponse then
 * reads. handleCustomError is empty, so no status code becomes a request-specific exception here.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComSetAlertsFrequency extends GenericComObject {


    private static final String TAG = "ComSetAlertsFrequency";


    /**
     * Qualifying with the outer class name is the same as the short form. The holder is created
     * eagerly so frequency_code can be set straight after construction.
     */
    public ComSetAlertsFrequency.ComBasicParametersSetAlertsFrequency comBasicParameters = new ComSetAlertsFrequency.ComBasicParametersSetAlertsFrequency();
    public FormattedResponse comBasicResponse = null;
    public RequestMethod restMethod = RequestMethod.PUT;
    public String url;
    /**
     * Reported through getExpectedResponseCode and shared with the other user alert setters; it
     * can be changed with setExpectedResponseCode.
     */
    public int expectedResponseCode = 202;


    public ComSetAlertsFrequency(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @Override
    public String constructUrl() {
        // Concatenated with no separator, so a base ending in "/" gives
        // ".../user/alerts_frequency"; the result is also stored in url.
        url = npGlobal.getApi_url()+"user/alerts_frequency";

        Log.d(TAG,"Set alerts frequency URL " +url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // Unlike the alert on/off setters, there is no null check: frequency_code is always passed
        // to addParam, even while it is still null.
        restClient.addParam("frequency_code",comBasicParameters.getFrequency_code());
    }

    @Override
    public boolean isAuthenticatedRequest() { return true; }

    @Override
    public RequestMethod getMethod() { return restMethod; }


    @Override
    public void readExpectedResponse() {
        // Overwrites comBasicResponse; getMetaStatusResponse throws NullPointerException if it
        // runs before this.
        comBasicResponse = gson.fromJson(response,FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() { return comBasicResponse.getMeta().getUpgrade(); }

    @Override
    public void handleCustomError()  {

    }

    public ComSetAlertsFrequency.ComBasicParametersSetAlertsFrequency getComBasicParameters() {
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

    public void setComBasicParameters(ComSetAlertsFrequency.ComBasicParametersSetAlertsFrequency comBasicParameters) {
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
     * Non-static inner holder, so it needs an enclosing ComSetAlertsFrequency; frequency_code
     * starts null.
     */
    public class ComBasicParametersSetAlertsFrequency {

        public String frequency_code;


        public String getFrequency_code() {
            return frequency_code;
        }

        public void setFrequency_code(String frequency_code) {
            this.frequency_code = frequency_code;
        }
    }

    //==================================================================================================
    // Common response object
    //==================================================================================================




    public class ComBasicResponseForgottenPassword extends ComBasicResponse {
    }


}
