/*
 * Updates one alert on the server. constructUrl puts alert_cjid into the user/alerts/%s path,
 * addParams sends is_new, and sendRequest issues an authenticated PUT. A 202 reply is expected and
 * parsed into a FormattedResponse. Unexpected codes are left to the shared checks in
 * GenericComObject.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComUpdateAlert extends GenericComObject {
	
	private static final String TAG = "ComUpdateAlert"; 

	public class ComBasicParametersUpdateAlert{
		/**
		 * Sent as a string and passed to addParam as given.
		 */
		public String is_new;
		public String alert_cjid;

		public String getIs_new() {
			return is_new;
		}

		public void setIs_new(String is_new) {
			this.is_new = is_new;
		}

		public String getAlert_cjid() {
			return alert_cjid;
		}

		public void setAlert_cjid(String alert_cjid) {
			this.alert_cjid = alert_cjid;
		}

	}

	public class ComBasicResponseForgottenPassword extends ComBasicResponse {
	}
	
	public ComBasicParametersUpdateAlert comBasicParameters = new ComBasicParametersUpdateAlert();
	public FormattedResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.PUT;
	/**
	 * 202 is the expected code, but sendRequest also treats any code at or below 210, such as 200,
	 * as success and parses the body.
	 */
	public int expectedResponseCode = 202;

	public ComUpdateAlert(NPGlobal npGlobal)
	{
		super(npGlobal);
	}
	
	@Override
	public String constructUrl() {
		// Example: with alert_cjid "a1" the path ends in user/alerts/a1. An unset id becomes the
		// text "null" through String.format.
		url = npGlobal.getApi_url() + "user/alerts/%s";
		url = String.format(url, getComBasicParameters().getAlert_cjid());
		Log.d(TAG, "Update alert URL " + url);

		return url;
	}
	
	@Override
	public void addParams(RestClient request) {
		// is_new is the only parameter sent.
		request.addParam("is_new", comBasicParameters.getIs_new());
	}
	
	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response,
				FormattedResponse.class);
	}

	/**
	 * Empty, so a code like 404 ends with no error in basicError and no parsed comBasicResponse.
	 * Only 401, 426, 500 and 503 become errors, through the shared checks.
	 */
	@Override
	public void handleCustomError(){
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// true selects the authenticated header set in sendRequest.
		return true;
	}

	@Override
	public RequestMethod getMethod() {
		return restMethod;
	}
	
	public ComBasicParametersUpdateAlert getComBasicParameters() {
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
	
	public void setComBasicParameters(ComBasicParametersUpdateAlert comBasicParameters) {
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
	 * Precondition: comBasicResponse must be parsed first, or this dereferences null.
	 */
	@Override
	public MetaStatus getMetaStatusResponse() {
		return comBasicResponse.getMeta().getUpgrade();
	}

}
