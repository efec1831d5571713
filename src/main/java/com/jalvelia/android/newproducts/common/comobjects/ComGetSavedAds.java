/*
 * Fetches saved ads with an authenticated GET to user/ads expecting 200, sending the country code
 * and the device language and locale codes as parameters. addParams reads these through their
 * getters as the request is built, so the caller sets them on comBasicParameters before then. The
 * response holder is created once with the instance. readExpectedResponse places the parsed
 * ClientResultSetUserSavedAds into it, so references taken earlier see the latest result.
 * getMetaStatusResponse reads the upgrade status from that holder's meta, and handleCustomError
 * turns error codes into exceptions.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientResultSetUserSavedAds;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.SavedAdsResponses;

public class ComGetSavedAds extends GenericComObject {

    private static final String TAG = "ComGetSavedAds";

    public ComGetSavedAds(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @SuppressWarnings("all")
    public class ComBasicParametersGetSavedAds {

        public String locale_code;
        public String country_code;
        public String device_language_code;
        public String device_locale_code;

        public String getLocale_code() {
            return locale_code;
        }

        public void setLocale_code(String locale_code) {
            this.locale_code = locale_code;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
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
    public ComGetSavedAds.ComBasicParametersGetSavedAds comBasicParameters = new ComGetSavedAds.ComBasicParametersGetSavedAds();
    /**
     * Built with both constructor arguments null, so readExpectedResponse has an object to fill
     * and callers can hold it before the reply arrives.
     */
    public SavedAdsResponses.ClientResultSetSavedAdsResponse comBasicResponse = new SavedAdsResponses.ClientResultSetSavedAdsResponse(null, null);
    public String url;
    public RequestMethod restMethod = RequestMethod.GET;
    public int expectedResponseCode = 200;

    @Override
    public String constructUrl() {
        url = npGlobal.getApi_url();
        // Appended straight after the base, which must end in '/': a base of 'v1/' gives
        // 'v1/user/ads'.
        url += "user/ads";
        Log.d(TAG, "get alerts URL: " + url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // Each value is sent under its field name, and a field left unset is passed on as null.
        restClient.addParam("country_code", comBasicParameters.getCountry_code());
        restClient.addParam("device_language_code", comBasicParameters.getDevice_language_code());
        restClient.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());
    }

    @Override
    public RequestMethod getMethod() {
        return this.restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Swaps only the result set inside the existing holder, so the object returned by
        // getComBasicResponse stays the same across replies.
        comBasicResponse.setResponse(gson.fromJson(this.response, ClientResultSetUserSavedAds.class));
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Reads the meta held by comBasicResponse, so a holder passed to setComBasicResponse is
        // used from then on.
        return comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return true;
    }

    @Override
    public void handleCustomError() throws InternalErrorException, NotFoundException {
        // Always throws: 404 gives NotFoundException, and any other code, e.g. 401 or 500, gives
        // InternalErrorException.
        if (responseCode == 404)
            throw new NotFoundException(context, null);
        else
            throw new InternalErrorException(context, null);
    }

    public ComGetSavedAds.ComBasicParametersGetSavedAds getComBasicParameters() {
        return comBasicParameters;
    }

    public SavedAdsResponses.ClientResultSetSavedAdsResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComGetSavedAds.ComBasicParametersGetSavedAds comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    /**
     * After a replacement, readExpectedResponse fills the new holder, and references to the old
     * one stop seeing updates.
     */
    public void setComBasicResponse(SavedAdsResponses.ClientResultSetSavedAdsResponse comBasicResponse) {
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
