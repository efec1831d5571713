/*
 * Fetches the current user with an authenticated GET to the API's "user/cached" endpoint. It
 * supplies the URL, method, parameters and reply handling that the superclass GenericComObject
 * calls on. No parameters are sent, and a reply is parsed into a UserResponses.ClientUserResponse
 * held in comBasicResponse. Errors of any kind are turned into InternalErrorException, and callers
 * read the parsed user through getComBasicResponse after the request has run.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.UserResponses;

public class ComGetUser extends GenericComObject{

	private static final String TAG = "ComGetUser";

	/**
	 * Holds no fields because this request sends no parameters, which is why addParams adds
	 * nothing.
	 */
	public class ComBasicParametersGetUser
	{

		public ComBasicParametersGetUser(){}

	}

    public ComBasicParametersGetUser comBasicParameters = new ComBasicParametersGetUser();
    /**
     * Stays null until readExpectedResponse parses a reply.
     */
    public UserResponses.ClientUserResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.GET;
	public int  expectedResponseCode = 200;

	public ComGetUser(NPGlobal n)
	{
		super(n);
	}


	@Override
	public String constructUrl(){
		// The result is stored in url as well as returned, so getUrl gives the last address built;
		// for example, a base ending in "/" yields base followed by "user/cached".
		url = npGlobal.getApi_url() + "user/cached";
		Log.d(TAG, "Get User URL: " + url);
		return url;
	}

	@Override
	public void addParams(RestClient r){
	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Replaces any earlier parsed response; a body that is not valid JSON makes Gson throw
		// JsonSyntaxException.
		comBasicResponse = gson.fromJson(response, UserResponses.ClientUserResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// This only works after readExpectedResponse has filled comBasicResponse, and it returns
		// the upgrade status from the reply's meta block.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException {
		// No status codes are told apart here: every error becomes an InternalErrorException built
		// from the inherited context and a null second argument.
		throw new InternalErrorException(context, null);
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// The call needs the user's session, unlike ComLogCall and ComPushToken.
		return true;
	}

	public ComBasicParametersGetUser getComBasicParameters() {
		return comBasicParameters;
	}

	public UserResponses.ClientUserResponse getComBasicResponse() {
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

	public void setComBasicParameters(ComBasicParametersGetUser comBasicParameters) {
		this.comBasicParameters = comBasicParameters;
	}

	public void setComBasicResponse(UserResponses.ClientUserResponse comBasicResponse) {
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
