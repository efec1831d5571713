/*
 * Sends a token-based sign-in to the API's user/facebook_signin endpoint and keeps the session
 * reply the server returns. The inherited sendRequest drives the work. It calls constructUrl for
 * the address and uses isAuthenticatedRequest to pick the short header set. It then has addParams
 * copy the four fields of comBasicParameters into the request. Afterwards either
 * readExpectedResponse or handleCustomError fills comBasicResponse or records a failure in the
 * shared basicError. Callers fill comBasicParameters before sending and read comBasicResponse only
 * after a successful parse.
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

public class ComSignInFacebook extends GenericComObject {
	
	private static final String TAG = "ComSignInFacebook"; 
	
	/**
	 * Request fields a caller sets before sendRequest. addParams reads them through the getters,
	 * so a field left unset is passed to addParam as null.
	 */
	public class ComBasicParametersSignInFacebook extends ComBasicParameters {
		public String access_token;

		public String country_code;
		/**
		 * Sent under the wire name device_language_code rather than language_code.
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
	 * Created up front so callers can fill fields at once. Replacing it through
	 * setComBasicParameters changes what addParams reads.
	 */
	public ComBasicParametersSignInFacebook comBasicParameters = new ComBasicParametersSignInFacebook();
	/**
	 * Stays null until a 200 body or a missing-fields reply is parsed. getMetaStatusResponse
	 * dereferences it.
	 */
	public AccountResponses.ClientUserNewSessionResponse comBasicResponse = null;
	public String url;
	/**
	 * Returned by getMethod, so sendRequest issues a PUT unless setRestMethod changes it.
	 */
	public RequestMethod restMethod = RequestMethod.PUT;
	public int expectedResponseCode = 200;
	/**
	 * A code whose body still carries session data. Because 2000 differs from 200 and is above
	 * 210, sendRequest routes it to the error branch. There checkErrors does not match it and
	 * handleCustomError parses the body.
	 */
	public int expectedMissingFieldsResponseCode = 2000;
	
	
	public ComSignInFacebook(NPGlobal npGlobal)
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
		// The result is also kept in url, so getUrl returns the last address built.
		url = npGlobal.getApi_url() + "user/facebook_signin";
		Log.d(TAG, "Signin Facebook URL " + url);

		return url;
	}
	
	@Override
	public void readExpectedResponse(){
			comBasicResponse = gson.fromJson(response,AccountResponses.ClientUserNewSessionResponse.class);
	}
	/**
	 * Reached only when the code is neither 200 nor at most 210, and only after checkErrors has
	 * not thrown for 401, 500 or 503. sendRequest catches either throw here and stores an error in
	 * basicError in both cases.
	 */
	@Override
	public void handleCustomError() throws InvalidTokenException, EmailRequiredException {
		// Example: a reply with code 2000 fills comBasicResponse and leaves basicError null, so
		// the caller sees a session and no error.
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
			// Any other code, such as 404, is recorded without throwing. sendRequest then ends
			// with basicError set and comBasicResponse still null.
			setBasicError(new InternalErrorException(context, null));
		}		
		
	}



	/**
	 * false makes sendRequest send only the charset, device and User-Agent headers.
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

	public ComBasicParametersSignInFacebook getComBasicParameters() {
		return comBasicParameters;
	}

	public void setComBasicParameters(ComBasicParametersSignInFacebook comBasicParameters) {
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
	 * Precondition: comBasicResponse must already be parsed. Before that, or after a failed
	 * request, this dereferences null.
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
