/*
 * Saves a search alert for the signed-in user by filling the hooks of GenericComObject.
 * constructUrl builds the "user/alerts" endpoint, and addParams copies the fields of the nested
 * ComBasicParametersSaveAlert into the request. The request is a POST that expects status 201.
 * After the call, readExpectedResponse parses the inherited response text with gson into
 * comBasicResponse, and getMetaStatusResponse then reads from it, so parsing must happen before
 * the meta status is asked for. Error statuses become typed exceptions in handleCustomError.
 * Callers fill comBasicParameters before the request is built.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.AlertsResponses;

public class ComSaveAlert extends GenericComObject {

	private static final String TAG = "ComSaveAlert";

	/**
	 * Holds the alert criteria. addParams reads it each time it runs, so the values present when
	 * the request is built are the ones sent.
	 */
	public ComBasicParametersSaveAlert comBasicParameters = new ComBasicParametersSaveAlert();
	/**
	 * Starts as null and is set only by readExpectedResponse or setComBasicResponse.
	 * getMetaStatusResponse dereferences it, so calling that first throws a NullPointerException.
	 */
	public AlertsResponses.ClientUserSaveAlertResponse comBasicResponse = null;

	/**
	 * Written by constructUrl each time it runs, so it stays null until then unless setUrl was
	 * called.
	 */
	public String url;
	public RequestMethod restMethod = RequestMethod.POST;
	public int expectedResponseCode = 201; // we specifically are looking for 201.

	public ComSaveAlert(NPGlobal context) {
		super(context);
	}

	/*----------- Hooks -----------*/

	@Override
	public String constructUrl() {
		// Appends the path to the base API URL from NPGlobal with no separator, so the base must
		// end in a slash: a base ending in "api/" gives "api/user/alerts".
		url = npGlobal.getApi_url() + "user/alerts";
		Log.d(TAG, "save alert URL: " + url);
		return url;
	}

	@Override
	public void addParams(RestClient request){
		// These four are passed to addParam without a null check, unlike the codes below, so they
		// go out whatever their value.
		request.addParam("search", comBasicParameters.getSearch());
		request.addParam("location_input", comBasicParameters.getLocation_input());
		request.addParam("location_cjid", comBasicParameters.getLocation_cjid());
        request.addParam("location_name_full", comBasicParameters.getLocation_name_full());

		// condition required as these may not be present in all cases.
		if(comBasicParameters.getContract_type_code()!= null)
			request.addParam("contract_type_code", comBasicParameters.getContract_type_code());
		if(comBasicParameters.getContract_period_code()!= null)
			request.addParam("contract_period_code", comBasicParameters.getContract_period_code());
		if(comBasicParameters.getRent_buy_code()!= null)
			request.addParam("rent_buy_code", comBasicParameters.getRent_buy_code());
		if(comBasicParameters.getProperty_type_code()!= null)
			request.addParam("property_type_code", comBasicParameters.getProperty_type_code());
		if(comBasicParameters.getProperty_sub_type_code()!= null)
			request.addParam("property_sub_type_code", comBasicParameters.getProperty_sub_type_code());
	}

	@Override
	public RequestMethod getMethod(){
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		comBasicResponse = gson.fromJson(response, AlertsResponses.ClientUserSaveAlertResponse.class);
	}

	@Override
	public MetaStatus getMetaStatusResponse(){
		// Chains getMeta().getUpgrade() with no null checks, so it needs readExpectedResponse to
		// have run and the parsed JSON to include meta.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError() throws InternalErrorException, NotFoundException, AlertAlreadyExistsException{
		// Always throws. 409 maps to AlertAlreadyExistsException and 404 to NotFoundException. Any
		// other code, such as 500 or 400, maps to InternalErrorException. Each exception gets the
		// inherited context and null as its second argument.
		if(responseCode==409)
			throw new AlertAlreadyExistsException(context, null);
		else if(responseCode==404)
			throw new NotFoundException(context, null);
		else
			throw new InternalErrorException(context, null);
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	/*-----------Getters and setters----------*/
	public ComBasicParametersSaveAlert getComBasicParameters() {
		return comBasicParameters;
	}

	public AlertsResponses.ClientUserSaveAlertResponse getComBasicResponse() {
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
		// Returns the field rather than a constant, so setExpectedResponseCode can change which
		// status counts as success.
		return expectedResponseCode;
	}

	public void setComBasicParameters(ComBasicParametersSaveAlert comBasicParameters) {
		this.comBasicParameters = comBasicParameters;
	}

	public void setComBasicResponse(AlertsResponses.ClientUserSaveAlertResponse comBasicResponse) {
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

	/*-----------Input parameters----------*/
	public class ComBasicParametersSaveAlert {
		/**
		 * The enclosing class is a non-static inner class, so instances belong to a ComSaveAlert
		 * and are made through one, as in alert.new ComBasicParametersSaveAlert(). All fields are
		 * Strings that default to null. The five code fields are left out of the request while
		 * null.
		 */
		public String search;
		public String location_input;
		public String location_cjid;
        public String location_name_full;

		public String rent_buy_code;
		public String contract_type_code;
		public String contract_period_code;
		public String property_type_code;
		public String property_sub_type_code;

		/*----------- Getters and setters -------------*/
		public String getSearch() {
			return search;
		}

		public void setSearch(String search) {
			this.search = search;
		}

		public String getLocation_input() {
			return location_input;
		}

		public void setLocation_input(String location_input) {
			this.location_input = location_input;
		}

		public String getLocation_cjid() {
			return location_cjid;
		}

		public void setLocation_cjid(String location_cjid) {
			this.location_cjid = location_cjid;
		}

		public String getLocation_name_full() {
			return location_name_full;
		}

		public void setLocation_name_full(String location_name_full) {
			this.location_name_full = location_name_full;
		}

		public String getRent_buy_code() {
			return rent_buy_code;
		}

		public void setRent_buy_code(String rent_buy_code) {
			this.rent_buy_code = rent_buy_code;
		}

		public String getContract_type_code() {
			return contract_type_code;
		}

		public void setContract_type_code(String contract_type_code) {
			this.contract_type_code = contract_type_code;
		}

		public String getContract_period_code() {
			return contract_period_code;
		}

		public void setContract_period_code(String contract_period_code) {
			this.contract_period_code = contract_period_code;
		}
		public String getProperty_type_code() {
			return property_type_code;
		}
		public void setProperty_type_code(String property_type_code) {
			this.property_type_code = property_type_code;
		}
		public String getProperty_sub_type_code() {
			return property_sub_type_code;
		}
		public void setProperty_sub_type_code(String property_sub_type_code) {
			this.property_sub_type_code = property_sub_type_code;
		}
	}
}
