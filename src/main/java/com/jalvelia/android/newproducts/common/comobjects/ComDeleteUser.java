/*
 * Builds an authenticated DELETE request on the bare user path, with no URL or body parameters,
 * that counts 202 as success. Nothing has to be set before sending. readExpectedResponse parses
 * the inherited response into comBasicResponse for getMetaStatusResponse, and handleCustomError
 * turns failure codes into NotFoundException or InternalErrorException.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComDeleteUser extends GenericComObject {

	private final static String TAG = "ComDeleteUser";
	public ComBasicParametersDeleteUser comBasicParameters;
	/**
	 * Null until readExpectedResponse parses a body.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	public int expectedResponseCode = 202;

	public ComDeleteUser(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersDeleteUser();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.DELETE;
	}

	@Override
	public String constructUrl() {
		// Stores and returns base plus user, for example Buser for base B; unlike the other delete
		// requests, no id is formatted in.
		url = npGlobal.getApi_url() + "user";

		Log.d(TAG, "Delete alert URL: " + url);

		return url;
	}

	/**
	 * Sends nothing, so the request has neither a body nor path parameters.
	 */
	@Override
	public void addParams(RestClient client) {

	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Replaces comBasicResponse with the Gson parse of the inherited response body.
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Dereferences without checks, so it must follow a successful readExpectedResponse on a
		// body containing meta.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InternalErrorException,
			NotFoundException {
		// Every branch throws: 404 and 410 give NotFoundException, and all other codes give
		// InternalErrorException.
		if (responseCode == 404 || responseCode == 410) {
			throw new NotFoundException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public ComBasicParametersDeleteUser getComBasicParameters() {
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

	public void setComBasicParameters(
			ComBasicParametersDeleteUser comBasicParameters) {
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
	 * Has no members, and neither constructUrl nor addParams reads from it.
	 */
	public class ComBasicParametersDeleteUser {

	}

}
