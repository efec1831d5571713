/*
 * Asks the API's location/by_ip endpoint, by authenticated GET expecting 200 and with no
 * parameters, for a geolocation. It parses the reply into
 * GeolocationResponse.ClientGetGeolocationByIPResponse. comBasicResponse is null until
 * readExpectedResponse runs, so getMetaStatusResponse must be called after it. The error hook is
 * empty and throws nothing.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.GeolocationResponse;

public class ComGetGeolocationByIP extends GenericComObject {

    private static final String TAG = "ComGetGeolocationByIP";

    public ComGetGeolocationByIP(NPGlobal npGlobal) {
        super(npGlobal);
    }

    /**
     * Has no fields; no request inputs exist, which is why addParams is empty.
     */
    public class ComBasicParametersGetGeolocationByIP {

    }

    @SuppressWarnings("WeakerAccess")
    public ComBasicParametersGetGeolocationByIP comBasicParameters = new ComBasicParametersGetGeolocationByIP();
    public GeolocationResponse.ClientGetGeolocationByIPResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.GET;
    public int expectedResponseCode = 200;

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url();
        // The base URL must end in '/', as the path is appended with no separator.
        url += "location/by_ip";
        Log.d(TAG, "Get geolcoation by ip nearest location URL: " + url);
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
        // Assigns a new parsed object on each call, replacing any earlier one.
        comBasicResponse = gson.fromJson(this.response, GeolocationResponse.ClientGetGeolocationByIPResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Throws NullPointerException if comBasicResponse has not yet been set by
        // readExpectedResponse.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return true;
    }

    @Override
    public void handleCustomError() {

    }

    public ComBasicParametersGetGeolocationByIP getComBasicParameters() {
        return comBasicParameters;
    }

    public GeolocationResponse.ClientGetGeolocationByIPResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComBasicParametersGetGeolocationByIP comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(GeolocationResponse.ClientGetGeolocationByIPResponse comBasicResponse) {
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
