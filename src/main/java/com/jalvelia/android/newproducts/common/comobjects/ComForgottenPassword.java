/*
 * Builds a request to the API's forgot-password endpoint and reads its reply by filling in hooks
 * that GenericComObject declares. A caller sets the email on comBasicParameters. constructUrl and
 * addParams then supply the address and the single "email" parameter, sent by PUT without
 * authentication and with 202 as the expected status. readExpectedResponse must run before
 * getMetaStatusResponse, because comBasicResponse starts as null and only that method fills it.
 * Error statuses are turned into exceptions by handleCustomError.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComForgottenPassword extends GenericComObject {

    private static final String TAG = "ComForgottenPassword";

    public ComForgottenPassword(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @SuppressWarnings("all")
    public class ComBasicParametersForgottenPassword {

        public String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Adds nothing to ComBasicResponse; the reply is parsed into FormattedResponse instead.
     */
    public class ComBasicResponseForgottenPassword extends ComBasicResponse {

    }

    /**
     * Created up front, so setEmail can be called on a fresh instance without first supplying a
     * parameters holder.
     */
    @SuppressWarnings("WeakerAccess")
    public ComBasicParametersForgottenPassword comBasicParameters = new ComBasicParametersForgottenPassword();
    public FormattedResponse comBasicResponse = null;
    public String url;
    /**
     * getMethod returns this field, so setRestMethod changes the verb the request reports.
     */
    public RequestMethod restMethod = RequestMethod.PUT;
    /**
     * Reported through getExpectedResponseCode; with the default 202, a plain 200 is not the
     * expected status.
     */
    public int expectedResponseCode = 202;

    @Override
    public String constructUrl() {
        // The path is appended with no separator, so getApi_url must end in '/': a base of 'api/'
        // yields 'api/user/forgot_password'.
        url = npGlobal.getApi_url();
        url += "user/forgot_password";
        Log.d(TAG, "URL " + url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // The email is read through the getter at the moment the request is built, so it must be
        // set before then.
        restClient.addParam("email", comBasicParameters.getEmail());
    }

    @Override
    public RequestMethod getMethod() {
        return this.restMethod;
    }

    @Override
    public void readExpectedResponse() {
        // Replaces comBasicResponse with a new FormattedResponse parsed from the raw reply text
        // held in response.
        comBasicResponse = gson.fromJson(this.response, FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() {
        // Returns the meta's upgrade status; throws NullPointerException if readExpectedResponse
        // has not yet filled comBasicResponse.
        return this.comBasicResponse.getMeta().getUpgrade();
    }

    @Override
    public boolean isAuthenticatedRequest() {
        return false;
    }

    @Override
    public void handleCustomError() throws NotFoundException, InternalErrorException, InvalidEmailException {
        // Always throws: 404 gives NotFoundException, 400 gives InvalidEmailException, and any
        // other code, e.g. 500, gives InternalErrorException.
        if (responseCode == 404)
            throw new NotFoundException(context, null);
        else if (responseCode == 400)
            throw new InvalidEmailException(context, null);
        else
            throw new InternalErrorException(context, null);
    }

    public ComBasicParametersForgottenPassword getComBasicParameters() {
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

    public void setComBasicParameters(ComBasicParametersForgottenPassword comBasicParameters) {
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
