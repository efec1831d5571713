/*
 * Fetches alerts with an authenticated GET to user/alerts, expecting status 200, and parses the
 * reply into a holder object created once with the instance. No parameters are added, so the
 * request carries only the URL from constructUrl. readExpectedResponse fills both the alert result
 * set and the meta block of that holder. getMetaStatusResponse reads the upgrade status from that
 * meta, so it reflects a reply only after readExpectedResponse has run. Other status codes are
 * mapped to exceptions by handleCustomError.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientResultSetUserAlerts;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AlertsResponses;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComGetAlerts extends GenericComObject {

    private static final String TAG = "ComGetAlerts";

    public ComGetAlerts(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @SuppressWarnings("WeakerAccess")
    public class ComBasicParametersGetAlerts {

        public String only_active;

        public String getOnly_active() {
            return only_active;
        }

        public void setOnly_active(String only_active) {
            this.only_active = only_active;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ComGetAlerts.ComBasicParametersGetAlerts comBasicParameters = new ComGetAlerts.ComBasicParametersGetAlerts();
    /**
     * Built with both constructor arguments null, so an object exists to be filled before any
     * reply is read.
     */
    @SuppressWarnings("WeakerAccess")
    public AlertsResponses.ClientResultSetAlertsResponse comBasicResponse = new AlertsResponses.ClientResultSetAlertsResponse(null, null);
    public String url;
    public RequestMethod restMethod = RequestMethod.GET;
    public int expectedResponseCode = 200;

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url();
        // Appended directly to the base, so the base must end in '/' for 'user/alerts' to form its
        // own path segment.
        url += "user/alerts";
        Log.d(TAG, "get alerts URL: " + url);
        return url;
    }

    /**
     * Adds nothing, so the request is exactly the URL returned by constructUrl.
     */
    @Override
    public void addParams(RestClient restClient) {
    }

    @Override
    public RequestMethod getMethod() {
        return this.restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // The parsed result set and the reply's meta are handed to the holder. The holder object
        // itself is kept, so references taken earlier still point at it.
        comBasicResponse.setResponse(gson.fromJson(this.response, ClientResultSetUserAlerts.class));
        // The same reply text is parsed a second time, as FormattedResponse, only to take its meta
        // block, which getMetaStatusResponse then reads.
        comBasicResponse.meta = gson.fromJson(this.response, FormattedResponse.class).getMeta();
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        return comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return true;
    }

    @Override
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // Always throws: only 404 becomes NotFoundException, and every other code, such as 400 or
        // 500, becomes InternalErrorException.
        if (responseCode == 404)
            throw new NotFoundException(context, null);
        else
            throw new InternalErrorException(context, null);
    }

    public ComGetAlerts.ComBasicParametersGetAlerts getComBasicParameters() {
        return comBasicParameters;
    }

    public AlertsResponses.ClientResultSetAlertsResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComGetAlerts.ComBasicParametersGetAlerts comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    /**
     * Replacing the holder means readExpectedResponse fills the new one, so references taken
     * earlier from getComBasicResponse stop seeing new results.
     */
    public void setComBasicResponse(AlertsResponses.ClientResultSetAlertsResponse comBasicResponse) {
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
