/*
 * Builds an authenticated DELETE request for a saved ad whose id goes into the URL path, with no
 * body parameters and 202 counted as success. The caller sets ad_cjid, constructUrl puts it into
 * user/ad/<id>, and readExpectedResponse parses the inherited response into comBasicResponse for
 * getMetaStatusResponse to read. Failures go through handleCustomError, which maps the inherited
 * responseCode to an exception.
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

public class ComDeleteSavedAd extends GenericComObject {

	private final static String TAG = "ComDeleteSavedAd";
	public ComBasicParametersDeleteSavedAd comBasicParameters;
	/**
	 * Null until readExpectedResponse parses a body.
	 */
	public FormattedResponse comBasicResponse;

	public String url;
	public RequestMethod restMethod;
	public int expectedResponseCode = 202;

	public ComDeleteSavedAd(NPGlobal npGlobal) {
		super(npGlobal);
		this.comBasicParameters = new ComBasicParametersDeleteSavedAd();
		this.comBasicResponse = null;
		this.restMethod = RequestMethod.DELETE;
	}

	@Override
	public String constructUrl() {
		// Builds the URL as base plus user/ad/ followed by the id, so ad_cjid x9 with base B gives
		// Buser/ad/x9, and a null id becomes the text null.
		url = npGlobal.getApi_url() + "user/ad/%s";
		url = String.format(url, getComBasicParameters().getAd_cjid());

		Log.d(TAG, "Delete ad URL: " + url);

		return url;
	}

	/**
	 * Sends nothing; the ad id is carried only in the URL path.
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
		// No null checks here, so call it only after a body with meta has been parsed.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@SuppressWarnings("unused")
	@Override
	public void handleCustomError() throws InternalErrorException,
			NotFoundException {
		// Every branch throws. 404 and 410 both become NotFoundException, and all other codes
		// become InternalErrorException.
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

	public ComBasicParametersDeleteSavedAd getComBasicParameters() {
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
			ComBasicParametersDeleteSavedAd comBasicParameters) {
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
	 * Its single id is consumed only by constructUrl.
	 */
	public class ComBasicParametersDeleteSavedAd {
		public String ad_cjid;

		public String getAd_cjid() {
			return ad_cjid;
		}

		public void setAd_cjid(String ad_cjid) {
			this.ad_cjid = ad_cjid;
		}

		public ComBasicParametersDeleteSavedAd() {

		}

	}

}
