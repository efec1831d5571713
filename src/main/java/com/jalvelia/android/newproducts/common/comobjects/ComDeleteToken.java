/*
 * Builds an authenticated DELETE request that removes a push token, with the device type and the
 * token both carried as URL path segments and 202 counted as success. The caller fills both fields
 * before constructUrl runs. No body parameters are sent, readExpectedResponse parses the inherited
 * response into comBasicResponse, and handleCustomError maps failure codes to exceptions.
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

public class ComDeleteToken extends GenericComObject {
	private final static String TAG = "ComDeleteToken";
	public ComBasicParametersDeleteToken comBasicParameters;
	/**
	 * Null until readExpectedResponse parses a body.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	public int expectedResponseCode = 202;

	public ComDeleteToken(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersDeleteToken();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.DELETE;
	}

	@Override
	public String constructUrl() {
		// The first %s takes device_type and the second takes device_token, so type android with
		// token t1 and base B gives Buser/push_token/android/t1. Swapping the arguments would swap
		// the path segments, and a null field is formatted as null.
		url = npGlobal.getApi_url() + "user/push_token/%s/%s";
		url = String.format(url, getComBasicParameters().getDevice_type(),
				getComBasicParameters().getDevice_token());

		Log.d(TAG, "Delete token URL: " + url);

		return url;
	}

	/**
	 * Sends nothing; both values are already in the path.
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
		// Overwrites comBasicResponse with the Gson parse of the inherited response text.
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Requires a parsed body that contains meta, since nothing is null-checked.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InternalErrorException,
			NotFoundException {
		// Always throws: 404 and 410 become NotFoundException, and any other code becomes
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

	public ComBasicParametersDeleteToken getComBasicParameters() {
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
			ComBasicParametersDeleteToken comBasicParameters) {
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
	 * Both fields are read only by constructUrl, which uses them in the order type first, token
	 * second.
	 */
	public class ComBasicParametersDeleteToken {
		public String device_type;
		public String device_token;

		public String getDevice_type() {
			return device_type;
		}

		public void setDevice_type(String device_type) {
			this.device_type = device_type;
		}

		public String getDevice_token() {
			return device_token;
		}

		public void setDevice_token(String device_token) {
			this.device_token = device_token;
		}

		public ComBasicParametersDeleteToken() {

		}
	}
}
