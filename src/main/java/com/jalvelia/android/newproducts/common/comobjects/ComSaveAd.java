/*
 * Saves an ad to the user's list with an authenticated POST to "user/ads", sending the ad's title,
 * hash and a comment. The caller sets these on comBasicParameters, and addParams adds all three
 * keys unconditionally. A 201 reply is parsed into a SavedAdsResponses.ClientUserSaveAdResponse.
 * handleCustomError maps 409 to AlertAlreadyExistsException, 404 to NotFoundException and all
 * other codes to InternalErrorException.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.SavedAdsResponses;

public class ComSaveAd extends GenericComObject {

    private static final String TAG = "ComSaveAd";

    /**
     * Fields start null, and addParams sends each key whether or not it was set, so an unset
     * comment still goes out under "comment".
     */
    public class ComBasicParametersSaveAd {

        public String ad_title;
        public String ad_md5;
        public String comment;


        public String getAd_title() {
            return ad_title;
        }

        public void setAd_title(String ad_title) {
            this.ad_title = ad_title;
        }

        public String getAd_md5() {
            return ad_md5;
        }

        public void setAd_md5(String ad_md5) {
            this.ad_md5 = ad_md5;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }


    public ComBasicParametersSaveAd comBasicParameters = new ComBasicParametersSaveAd();
    /**
     * Stays null until a reply is parsed.
     */
    public SavedAdsResponses.ClientUserSaveAdResponse comBasicResponse = null;
    public String url;
    public RequestMethod restMethod = RequestMethod.POST;
    /**
     * 201 is the status treated as success for this POST.
     */
    public int expectedResponseCode = 201;

    public ComSaveAd(NPGlobal n) {
        super(n);
    }


    @Override
    public String constructUrl() {
        // Stored in url so getUrl returns the last address built; only "user/ads" is appended to
        // the NPGlobal base.
        url = npGlobal.getApi_url() + "user/ads";
        Log.d(TAG, "save alert URL: " + url);
        return url;
    }

    @Override
    public void addParams(RestClient r) {
        // The request keys match the field names exactly, so renaming a field needs no change
        // here, but renaming a key changes what the server receives.
        r.addParam("ad_title", comBasicParameters.getAd_title());
        r.addParam("ad_md5", comBasicParameters.getAd_md5());
        r.addParam("comment", comBasicParameters.getComment());
    }

    @Override
    public RequestMethod getMethod() {
        return restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Replaces any earlier response; malformed JSON makes Gson throw.
        comBasicResponse = gson.fromJson(response, SavedAdsResponses.ClientUserSaveAdResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Requires readExpectedResponse to have filled comBasicResponse first.
        return comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public void handleCustomError() throws InternalErrorException, NotFoundException, AlertAlreadyExistsException {
        // The codes are checked in order: 409 gives AlertAlreadyExistsException, 404 gives
        // NotFoundException, and 401 or 500 fall through to InternalErrorException. Every path
        // throws, and each exception is built from the inherited context and null.
        if (responseCode == 409) {
            throw new AlertAlreadyExistsException(context, null);
        } else if (responseCode == 404) {
            throw new NotFoundException(context, null);
        } else {
            throw new InternalErrorException(context, null);
        }
    }

    @Override
    public boolean isAuthenticatedRequest() {
        // This needs the user's session, as ComGetUser does.
        return true;
    }

    public ComBasicParametersSaveAd getComBasicParameters() {
        return comBasicParameters;
    }

    public SavedAdsResponses.ClientUserSaveAdResponse getComBasicResponse() {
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

    public void setComBasicParameters(ComBasicParametersSaveAd comBasicParameters) {
        this.comBasicParameters = comBasicParameters;
    }

    public void setComBasicResponse(SavedAdsResponses.ClientUserSaveAdResponse comBasicResponse) {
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
