/*
 * Builds an authenticated DELETE request for a single alert whose id goes into the URL path, with
 * no body parameters and 202 counted as success. The caller sets alert_cjid before constructUrl
 * runs. readExpectedResponse parses the inherited response into comBasicResponse for
 * getMetaStatusResponse, and handleCustomError turns failure codes into NotFoundException or
 * InternalErrorException.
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

public class ComDeleteAlert extends GenericComObject {
	private final static String TAG = "ComDeleteAlert";
	public ComBasicParametersDeleteAlert comBasicParameters;
	/**
	 * Null until readExpectedResponse parses a body.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	public int expectedResponseCode = 202;

	public ComDeleteAlert(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersDeleteAlert();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.DELETE;
	}

	@Override
	public String constructUrl() {
		// Formats the template with alert_cjid, so an id of a1 with base B yields Buser/alerts/a1.
		// A null id is formatted as the text null.
		url = npGlobal.getApi_url() + "user/alerts/%s"; // varying part is alert
														// id
		url = String.format(url, getComBasicParameters().getAlert_cjid());

		Log.d(TAG, "Delete alert URL: " + url);

		return url;
	}

	/**
	 * Sends nothing because the id travels only in the path built by constructUrl.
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
		// Overwrites comBasicResponse with the Gson parse of the inherited response string.
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// Must follow readExpectedResponse on a body containing meta, because nothing is
		// null-checked.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InternalErrorException,
			NotFoundException {
		// Always throws: 404 and 410 both become NotFoundException, and every other code becomes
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

	public ComBasicParametersDeleteAlert getComBasicParameters() {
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
			ComBasicParametersDeleteAlert comBasicParameters) {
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
	 * Its one field is read only by constructUrl, so setting it after the URL has been built has
	 * no effect on that URL.
	 */
	public class ComBasicParametersDeleteAlert {
		public String alert_cjid;

		public String getAlert_cjid() {
			return alert_cjid;
		}

		public void setAlert_cjid(String alert_cjid) {
			this.alert_cjid = alert_cjid;
		}

		public ComBasicParametersDeleteAlert() {

		}
	}
}
