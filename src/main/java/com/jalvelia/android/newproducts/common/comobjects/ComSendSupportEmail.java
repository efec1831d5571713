/*
 * Builds an unauthenticated PUT request that sends a support message to the API's
 * contact_us/send_email endpoint by overriding the hooks of GenericComObject. Callers fill the
 * inner parameter holder, and addParams copies its non-null values onto the RestClient.
 * constructUrl builds the address and caches it in url. readExpectedResponse parses the raw body
 * into comBasicResponse, which getMetaStatusResponse then reads, so parsing has to come first.
 * handleCustomError turns a 400 into InvalidParamException and every other code into
 * InternalErrorException.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidParamException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComSendSupportEmail extends GenericComObject {


    private static final String TAG = "ComSendSupportEmail";


    /**
     * Created eagerly as a non-static inner instance, so callers can set fields right after
     * construction. setComBasicParameters replaces the whole holder rather than merging values
     * into it.
     */
    public ComBasicParametersSendSupportEmail comBasicParameters = new ComBasicParametersSendSupportEmail();
    /**
     * Stays null until readExpectedResponse runs; getMetaStatusResponse dereferences it, so
     * calling that first throws NullPointerException.
     */
    public FormattedResponse comBasicResponse = null;
    public RequestMethod restMethod = RequestMethod.PUT;
    public String url;
    /**
     * Reported through getExpectedResponseCode; 200 here, whereas the user alert setters in this
     * package use 202. It can be changed with setExpectedResponseCode.
     */
    public int expectedResponseCode = 200;


    public ComSendSupportEmail(NPGlobal npGlobal) {
        super(npGlobal);
    }

    @Override
    public String constructUrl() {
        // Plain concatenation with no separator, so the base from getApi_url must end in a slash:
        // a base ending in "/v1/" yields ".../v1/contact_us/send_email". The result is also stored
        // in url for getUrl.
        url = npGlobal.getApi_url()+"contact_us/send_email";

        Log.d(TAG,"Send support email URL " +url);
        return url;
    }

    @Override
    public void addParams(RestClient restClient) {
        // Each parameter is added only when non-null, so unset fields are left out of the request
        // instead of being sent empty. If all six are null, nothing is added at all.
        if (comBasicParameters.getSubject() != null) {
            restClient.addParam("subject",comBasicParameters.getSubject());
        }
        if (comBasicParameters.getMessage() != null) {
            restClient.addParam("message",comBasicParameters.getMessage());
        }
        if (comBasicParameters.getCountry_code() != null) {
            restClient.addParam("country_code",comBasicParameters.getCountry_code());
        }
        if (comBasicParameters.getDevice_language_code() != null) {
            restClient.addParam("device_language_code",comBasicParameters.getDevice_language_code());
        }
        if (comBasicParameters.getDevice_locale_code() != null) {
            restClient.addParam("device_locale_code",comBasicParameters.getDevice_locale_code());
        }
        if (comBasicParameters.getEmail() != null) {
            restClient.addParam("email",comBasicParameters.getEmail());
        }

    }

    @Override
    public boolean isAuthenticatedRequest() { return false; }

    @Override
    public RequestMethod getMethod() { return restMethod; }


    @Override
    public void readExpectedResponse() {
        // Maps the whole body to FormattedResponse with Gson and overwrites any earlier parsed
        // result.
        comBasicResponse = gson.fromJson(response,FormattedResponse.class);
    }

    @Override
    public MetaStatus getMetaStatusResponse() { return comBasicResponse.getMeta().getUpgrade(); }

    @Override
    public void handleCustomError() throws InvalidParamException, InternalErrorException {
        // Only 400 is singled out as bad input; any other code ends in InternalErrorException.
        // Both exceptions get the inherited context and a null second argument.
        if (responseCode == 400)
            throw new InvalidParamException(context,null);
        else
            throw new InternalErrorException(context,null);
    }

    public ComBasicParametersSendSupportEmail getComBasicParameters() {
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

    public void setComBasicParameters(ComBasicParametersSendSupportEmail comBasicParameters) {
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
     * A non-static inner holder, so each instance belongs to an enclosing ComSendSupportEmail. All
     * six string fields start null and are sent only once they are set.
     */
    public class ComBasicParametersSendSupportEmail {

        public String subject;
        public String message;
        public String email;
        public String country_code;
        public String device_language_code;
        public String device_locale_code;


        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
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
}
