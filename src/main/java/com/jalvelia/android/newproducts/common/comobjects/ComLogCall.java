/*
 * Reports a call event to the API with an unauthenticated PUT to "log/call", carrying an ad hash,
 * phone number, timestamp and state. The caller fills comBasicParameters before the request runs,
 * and addParams copies only the non-null values onto the RestClient. The reply, expected with
 * status 202, is parsed into a FormattedResponse whose meta block supplies the upgrade status.
 * Because handleCustomError is empty, an error status raises no exception from this class.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;

public class ComLogCall extends GenericComObject{

	private static final String TAG = "ComLogCall";

	/**
	 * This is a plain value holder whose fields all start null and stay out of the request until
	 * set. Every value is a string, so the timestamp goes out in whatever format the caller
	 * passes.
	 */
	public class ComBasicParametersLogCall
	{

		public String ad_md5;
		public String phone_number;
		public String timestamp;
		public String state;

		public String getAd_md5() {
			return ad_md5;
		}
		public void setAd_md5(String ad_md5) {
			this.ad_md5 = ad_md5;
		}
		public String getPhone_number() {
			return phone_number;
		}
		public void setPhone_number(String phone_number) {
			this.phone_number = phone_number;
		}
		public String getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
	}

	public ComBasicParametersLogCall comBasicParameters = new ComBasicParametersLogCall();
	/**
	 * Stays null until readExpectedResponse parses a reply.
	 */
	public FormattedResponse comBasicResponse = null;
	public String url;
	public RequestMethod restMethod = RequestMethod.PUT;
	/**
	 * This PUT expects 202 rather than 200 as its success status.
	 */
	public int  expectedResponseCode = 202;

	public ComLogCall(NPGlobal n)
	{
		super(n);
	}


	@Override
	public String constructUrl(){
		// Stored in url so getUrl returns the last address built.
		url = npGlobal.getApi_url()+"log/call";
		Log.d(TAG, "Log call URL " +url);
		return url;
	}

	@Override
	public void addParams(RestClient r){
		// Each null check leaves the key out entirely instead of sending it empty; for example,
		// with only ad_md5 and state set, just those two params are added.
		if(comBasicParameters.getAd_md5()!= null){
			r.addParam("ad_md5", comBasicParameters.getAd_md5());
		}
		if(comBasicParameters.getPhone_number()!= null){
			r.addParam("phone_number", comBasicParameters.getPhone_number());
		}
		if(comBasicParameters.getTimestamp()!= null){
			r.addParam("timestamp", comBasicParameters.getTimestamp());
		}
		if(comBasicParameters.getState()!= null){
			r.addParam("state", comBasicParameters.getState());
		}
	}

	@Override
	public RequestMethod getMethod()
	{
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Overwrites the previous response on each parse; malformed JSON makes Gson throw.
		comBasicResponse = gson.fromJson(response, FormattedResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse() {
		// This assumes a reply has already been parsed, because comBasicResponse is null before
		// that.
		return comBasicResponse.getMeta().getUpgrade();
	}

	/**
	 * Empty, so an error status on this logging call produces no exception for the caller.
	 */
	@Override
	public void handleCustomError(){
	}

	@Override
	public boolean isAuthenticatedRequest() {
		// Sent without authentication, unlike ComGetUser and ComSaveAd.
		return false;
	}

	public ComBasicParametersLogCall getComBasicParameters() {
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

	public void setComBasicParameters(ComBasicParametersLogCall comBasicParameters) {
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


}
