/*
 * Builds an authenticated PUT request to user/change_name that carries optional firstname and
 * lastname parameters and counts 202 as success. The caller sets the names on comBasicParameters.
 * constructUrl and addParams turn them into the URL and body, and readExpectedResponse parses the
 * inherited response into comBasicResponse, which getMetaStatusResponse then reads. Failure
 * statuses pass through handleCustomError, which maps the inherited responseCode to an exception.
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

public class ComChangeName extends GenericComObject {
	private final static String TAG = "ComChangeName";
	public ComBasicParametersChangeName comBasicParameters;
	/**
	 * Null until readExpectedResponse parses a body.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	public int expectedResponseCode = 202;

	public ComChangeName(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersChangeName();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.PUT;
	}

	@Override
	public String constructUrl() {
		// Stores and returns base plus user/change_name; with base B the result is
		// Buser/change_name.
		url = npGlobal.getApi_url() + "user/change_name";

		Log.d(TAG, "Change name URL " + url);

		return url;

	}

	@SuppressWarnings("unused")
	@Override
	public void addParams(RestClient client) {
		// Each name is sent only when it is non-null, so a caller can change just one of them. An
		// empty string is not null and is still sent, and if both are null the request has no
		// parameters at all.
		if (comBasicParameters.getFirstname() != null)
			client.addParam("firstname", comBasicParameters.getFirstname());

		if (comBasicParameters.getLastname() != null)
			client.addParam("lastname", comBasicParameters.getLastname());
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
		// Has no null checks, so it must run after readExpectedResponse has parsed a body with
		// meta; it returns meta's upgrade entry.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InvalidParamException,
			InternalErrorException {
		// Always throws: 400 gives InvalidParamException, and every other code gives
		// InternalErrorException.
		if (responseCode == 400) {
			throw new InvalidParamException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}

	}

	@SuppressWarnings("unused")
	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public ComBasicParametersChangeName getComBasicParameters() {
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
			ComBasicParametersChangeName comBasicParameters) {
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
	 * Either name may be left null to leave it out of the request.
	 */
	public class ComBasicParametersChangeName {
		public String firstname;
		public String lastname;

		public ComBasicParametersChangeName() {

		}

		public String getFirstname() {
			return firstname;
		}

		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}

		public String getLastname() {
			return lastname;
		}

		public void setLastname(String lastname) {
			this.lastname = lastname;
		}

	}
}
