/*
 * Builds an authenticated PUT request to the API's user/email path that sends one new_email
 * parameter and counts status 202 as success. A caller fills comBasicParameters first.
 * constructUrl, addParams and getMethod supply the URL, body and verb. readExpectedResponse parses
 * the inherited response string into comBasicResponse, and handleCustomError turns the inherited
 * responseCode into an exception.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComChangeEmail extends GenericComObject {
	private final static String TAG = "ComChangeEmail";

	/**
	 * Holds the new address; addParams reads its email with no null check.
	 */
	public ComBasicParametersChangeEmail comBasicParameters;
	/**
	 * Stays null until readExpectedResponse runs; getMetaStatusResponse depends on it being set.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	/**
	 * Status treated as success, 202 unless setExpectedResponseCode changes it.
	 */
	public int expectedResponseCode = 202;

	public ComChangeEmail(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersChangeEmail();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.PUT;
	}

	@Override
	public String constructUrl() {
		// Stores and returns the base plus user/email, so a base of B gives Buser/email; the base
		// therefore has to end with its own separator.
		url = npGlobal.getApi_url() + "user/email";

		Log.d(TAG, "Change email URL " + url);

		return url;

	}

	@SuppressWarnings("unused")
	@Override
	public void addParams(RestClient client) {
		client.addParam("new_email", comBasicParameters.getEmail());
	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Replaces any earlier parsed response with one freshly deserialized by Gson from the
		// inherited response text.
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Dereferences the response and its meta with no checks, so it may only be called after a
		// body that contains meta has been parsed. It returns the meta's upgrade entry.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws EmailAlreadyTakenException,
			InvalidEmailException, InternalErrorException {

		// Every branch throws. 409 becomes EmailAlreadyTakenException, 400 becomes
		// InvalidEmailException, and any other code becomes InternalErrorException.
		if (responseCode == 409) {
			throw new EmailAlreadyTakenException(context, null);
		} else if (responseCode == 400) {
			throw new InvalidEmailException(context, null);
		} else {
			throw new InternalErrorException(context, null);
		}

	}

	@SuppressWarnings("unused")
	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	public ComBasicParametersChangeEmail getComBasicParameters() {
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
			ComBasicParametersChangeEmail comBasicParameters) {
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
	 * Caller-supplied input whose single email field becomes the new_email parameter.
	 */
	public class ComBasicParametersChangeEmail {
		public String email;

		public String getEmail() {
			return this.email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

	}

	@SuppressWarnings("unused")
	public class ComBasicResponseForgottenPassword extends ComBasicResponse {

	}

}
