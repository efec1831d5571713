/*
 * Sends coordinates and the device's language and locale codes by authenticated GET to
 * location/reverse_geocode, expecting 200. It parses the reply into
 * GeolocationResponse.ClientGetNearestLocationResponse. The caller fills the four string fields of
 * comBasicParameters, and addParams copies each into a request parameter of the same name when the
 * request is built. readExpectedResponse must run before getMetaStatusResponse, because
 * comBasicResponse starts as null. handleCustomError maps other status codes to exceptions,
 * treating 400 rather than 404 as not found.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.GeolocationResponse;

public class ComGetNearestLocation extends GenericComObject {

    private static final String TAG = "ComGetNearestLocation";

    public ComGetNearestLocation(NPGlobal npGlobal) {
        super(npGlobal);
    }

    /**
     * Inner class, so replacements are made through an enclosing ComGetNearestLocation instance.
     * Every value is a string, so the caller picks the number format; e.g. a latitude of "12.5" is
     * sent exactly as written.
     */
    public class ComBasicParametersGetNearestLocation {

        /**
         * Passed through unchanged; no range check on latitude or longitude is made here.
         */
        public String latitude;
        public String longitude;
        public String device_language_code;
        public String device_locale_code;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getDevice_language_code() {
            return device_language_code;
        }

        public void setDevice_language_code(String device_language_code) {
            this.device_language_code = device_language_code;
        }

        public String getDevice_locale_code() {
            return device_locale_code;
        }

        public void setDevice_locale_code(String device_locale_code) {
            this.device_locale_code = device_locale_code;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ComBasicParametersGetNearestLocation comBasicParameters = new ComBasicParametersGetNearestLocation();
    public GeolocationResponse.ClientGetNearestLocationResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.GET;
    public int expectedResponseCode = 200;

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url();
        // Appended with no separator, so getApi_url must end in '/'.
        url += "location/reverse_geocode";
        Log.d(TAG, "get nearest location URL: " + url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // Parameter names match the field names one for one. A field left unset is still read here
        // and passed on as null.
        restClient.addParam("latitude", comBasicParameters.getLatitude());
        restClient.addParam("longitude", comBasicParameters.getLongitude());
        restClient.addParam("device_language_code", comBasicParameters.getDevice_language_code());
        restClient.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());
    }

    @Override
    public RequestMethod getMethod() {
        return this.restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Each call builds a new response object, replacing any earlier one.
        comBasicResponse = gson.fromJson(this.response, GeolocationResponse.ClientGetNearestLocationResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Throws NullPointerException if readExpectedResponse has not run yet.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return true;
    }

    @Override
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // Always throws: 400 maps to NotFoundException, and every other code, 404 included, maps
        // to InternalErrorException.
        if (responseCode == 400)
            throw new NotFoundException(context, null);
        else
            throw new InternalErrorException(context, null);
    }

    public ComBasicParametersGetNearestLocation getComBasicParameters() {
        return comBasicParameters;
    }

    public GeolocationResponse.ClientGetNearestLocationResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComBasicParametersGetNearestLocation comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(GeolocationResponse.ClientGetNearestLocationResponse comBasicResponse) {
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
