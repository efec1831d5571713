/*
 * Sends a token-based sign-in to the API's user/google_signin endpoint and keeps the parsed
 * session reply. The inherited sendRequest runs the steps in order: constructUrl, the
 * unauthenticated headers, addParams and the network call. It then runs readExpectedResponse on
 * success, or handleCustomError on an unmatched code. Results land in comBasicResponse and
 * failures in basicError, both read by the caller once sendRequest returns.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicParameters;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.EmailRequiredException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AccountResponses;

public class ComSignInGooglePlus extends GenericComObject {
	
	private static final String TAG = "ComSignInGooglePlus"; 
	
	/**
	 * Filled by the caller before sendRequest. Each getter feeds one addParam call, and an unset
	 * field is passed on as null.
	 */
	public class ComBasicParametersSignInGoogle extends ComBasicParameters {
		public String access_token;
		public String country_code;
		/**
		 * Sent as device_language_code on the wire.
		 */
		public String language_code;
		public String device_locale_code;

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getCountry_code() {
			return country_code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		public String getLanguage_code() {
			return language_code;
		}

		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}

		public String getDevice_locale_code() {
			return device_locale_code;
		}

		public void setDevice_locale_code(String device_locale_code) {
			this.device_locale_code = device_locale_code;
		}

	}

	/**
	 * Built at construction so callers can set fields directly. setComBasicParameters swaps the
	 * object addParams reads.
	 */
	public ComBasicParametersSignInGoogle comBasicParameters = new ComBasicParametersSignInGoogle();
	/**
	 * Null until a reply with code 200 or 2000 has been parsed into it.
	 */
	public AccountResponses.ClientUserNewSessionResponse comBasicResponse = null;
	public String url;
	/**
	 * Read through getMethod, so the call is a PUT unless setRestMethod is used first.
	 */
	public RequestMethod restMethod = RequestMethod.PUT;
	public int expectedResponseCode = 200;
	/**
	 * A reply with code 2000 is still parsed into comBasicResponse. sendRequest treats 2000 as
	 * unexpected because it is not 200 and is above 210, so the parse happens in
	 * handleCustomError.
	 */
	public int expectedMissingFieldsResponseCode = 2000;
	
	
	public ComSignInGooglePlus(NPGlobal npGlobal)
	{
		super(npGlobal);
	}
	
	
	
	@Override
	public void addParams(RestClient request)
	{
		request.addParam("access_token", comBasicParameters.getAccess_token());
		request.addParam("country_code", comBasicParameters.getCountry_code());
		request.addParam("device_language_code", comBasicParameters.getLanguage_code());
		request.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());	
		
	}
	@Override
	public String constructUrl()
	{
		// Stored in url as well, which getUrl then returns.
		url = npGlobal.getApi_url() + "user/google_signin";
		Log.d(TAG, "Signin Google URL " + url);

		return url;
	}
	
	@Override
	public void readExpectedResponse(){
		
			comBasicResponse = gson.fromJson(response,AccountResponses.ClientUserNewSessionResponse.class);

	}
	/**
	 * Runs only for codes outside the success range that checkErrors let through. Whatever is
	 * thrown here ends up in basicError through sendRequest's catch blocks.
	 */
	@Override
	public void handleCustomError() throws InvalidTokenException, EmailRequiredException {
		if(expectedMissingFieldsResponseCode == responseCode){
			comBasicResponse = gson.fromJson(response,AccountResponses.ClientUserNewSessionResponse.class);
		}
		else if (responseCode == 400){
			throw new EmailRequiredException(context, null);
		}
		else if (responseCode == 403){
			throw new InvalidTokenException(context, null);
		}
		else{
			// Other codes are stored without a throw, leaving comBasicResponse null.
			setBasicError(new InternalErrorException(context, null));
		}
		
	}



	/**
	 * Unauthenticated, so only the basic headers are sent.
	 */
	@Override
	public boolean isAuthenticatedRequest() {
		return false;
	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}
	
	 

	public AccountResponses.ClientUserNewSessionResponse getComBasicResponse() {
		return comBasicResponse;
	}

	public void setComBasicResponse(AccountResponses.ClientUserNewSessionResponse comBasicResponse) {
		this.comBasicResponse = comBasicResponse;
	}

	public ComBasicParametersSignInGoogle getComBasicParameters() {
		return comBasicParameters;
	}

	public void setComBasicParameters(ComBasicParametersSignInGoogle comBasicParameters) {
		this.comBasicParameters = comBasicParameters;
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
	 * Precondition: call only after comBasicResponse has been parsed, or this dereferences null.
	 */
	@Override
	public MetaStatus getMetaStatusResponse() {
		return comBasicResponse.getMeta().getUpgrade();
	}



	public int getExpectedMissingFieldsResponseCode() {
		return expectedMissingFieldsResponseCode;
	}



	public void setExpectedMissingFieldsResponseCode(
			int expectedMissingFieldsResponseCode) {
		this.expectedMissingFieldsResponseCode = expectedMissingFieldsResponseCode;
	}

}
