/*
 * Builds an authenticated PUT request to user/password that sends new_password_enc and
 * current_password_enc and counts 202 as success. The caller fills both values in
 * comBasicParameters, after which constructUrl, addParams and getMethod describe the request.
 * readExpectedResponse parses the inherited response text into comBasicResponse, and
 * getMetaStatusResponse reads the meta from that result. handleCustomError maps the inherited
 * responseCode to one of three exceptions.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComChangePassword extends GenericComObject {
	private final static String TAG = "ComChangePassword";
	/**
	 * Set both values before addParams runs; neither is checked for null.
	 */
	public ComBasicParametersChangePassword comBasicParameters;
	/**
	 * Null until readExpectedResponse runs, and getMetaStatusResponse relies on it.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	/**
	 * Success status, 202 by default and changeable through setExpectedResponseCode.
	 */
	public int expectedResponseCode = 202;

	public ComChangePassword(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersChangePassword();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.PUT;
	}

	@Override
	public String constructUrl() {
		// Stores and returns base plus user/password, for example Buser/password for base B; the
		// base supplies the separator.
		url = npGlobal.getApi_url() + "user/password";

		Log.d(TAG, "Change password URL " + url);

		return url;

	}

	@SuppressWarnings("unused")
	@Override
	public void addParams(RestClient client) {
		// Both values are always added, unlike ComChangeName, which skips null fields. The keys
		// new_password_enc and current_password_enc are the names sent on the wire.
		client.addParam("new_password_enc",
				comBasicParameters.getNew_password_enc());
		client.addParam("current_password_enc",
				comBasicParameters.getCurrent_password_enc());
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
		// Dereferences without checks, so it needs a parsed body containing meta; it returns
		// meta's upgrade entry.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InvalidCredentialsException,
			InternalErrorException, InvalidEmailException {

		// Every path throws. 400 gives InvalidCredentialsException, 403 gives
		// InvalidEmailException, and any other code gives InternalErrorException.
		if (responseCode == 400) {
			throw new InvalidCredentialsException(context, null);
		} else if (responseCode == 403) {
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

	public ComBasicParametersChangePassword getComBasicParameters() {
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
			ComBasicParametersChangePassword comBasicParameters) {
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
	 * Holds the current and new values exactly as they will be sent; nothing in this class
	 * transforms them.
	 */
	public class ComBasicParametersChangePassword {
		public String current_password_enc;
		public String new_password_enc;

		public ComBasicParametersChangePassword() {

		}

		public String getCurrent_password_enc() {
			return current_password_enc;
		}

		public void setCurrent_password_enc(String current_password_enc) {
			this.current_password_enc = current_password_enc;
		}

		public String getNew_password_enc() {
			return new_password_enc;
		}

		public void setNew_password_enc(String new_password_enc) {
			this.new_password_enc = new_password_enc;
		}

	}

	public class ComBasicResponseForgottenPassword extends ComBasicResponse {

	}
}
