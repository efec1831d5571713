/*
 * Signs the user out by sending an authenticated DELETE to the API's user/signout endpoint and
 * parsing the reply into a FormattedResponse. sendRequest calls constructUrl and adds the full
 * authenticated header set. It sends no parameters. It then reads the body, or turns an unexpected
 * code into a stored error.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComSignOut extends GenericComObject {
	
	private static final String TAG = "ComSignOut"; 


	public class ComBasicParametersSignOut {
		public String user_mmid;

		public String getUser_mmid() {
			return user_mmid;
		}

		public void setUser_mmid(String user_mmid) {
			this.user_mmid = user_mmid;
		}

	}

	public class ComBasicResponseSignOut extends ComBasicResponse {
	}

	/**
	 * constructUrl reads user_mmid from here and passes it to String.format.
	 */
	public ComBasicParametersSignOut comBasicParameters = new ComBasicParametersSignOut();

	/**
	 * Null until a body with a success code (the expected 200, or any code at most 210) has been
	 * parsed.
	 */
	public FormattedResponse comBasicResponse = null;

	public String url;

	/**
	 * Read through getMethod, so the request is a DELETE unless setRestMethod changes it.
	 */
	public RequestMethod restMethod = RequestMethod.DELETE;

	public int expectedResponseCode = 200;
	
	
	public ComSignOut(NPGlobal npGlobal)
	{
		super(npGlobal);
	}
	
	@Override
	public String constructUrl()
	{
		url = npGlobal.getApi_url() + "user/signout";
		url = String.format(url, getComBasicParameters().getUser_mmid());
		Log.d(TAG, "URL " + url);
		return url;
		
	}
	
	
	/**
	 * Empty: the request carries no body parameters.
	 */
	@Override
	public void addParams(RestClient request) {
	}

	@Override
	public void readExpectedResponse() {
			comBasicResponse = gson.fromJson(response,FormattedResponse.class);
	}
	
	/**
	 * Runs for every unexpected code that checkErrors did not map, such as 404. sendRequest stores
	 * the thrown error as basicError.
	 */
	@Override
	public void handleCustomError() throws InternalErrorException {
		throw new InternalErrorException(context, null);
	}

	/**
	 * true makes sendRequest add the Accept, Authorization and Content-Type headers as well.
	 */
	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}

	public FormattedResponse getComBasicResponse() {
		return comBasicResponse;
	}

	public void setComBasicResponse(FormattedResponse comBasicResponse) {
		this.comBasicResponse = comBasicResponse;
	}

	public ComBasicParametersSignOut getComBasicParameters() {
		return comBasicParameters;
	}

	public void setComBasicParameters(ComBasicParametersSignOut comBasicParameters) {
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
	 * Precondition: comBasicResponse must be parsed first, or this dereferences null.
	 */
	@Override
	public MetaStatus getMetaStatusResponse() {
		return comBasicResponse.getMeta().getUpgrade();
	}

}
