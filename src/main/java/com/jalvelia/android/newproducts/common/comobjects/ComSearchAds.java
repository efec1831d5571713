/*
 * Runs an ad search. constructUrl points at the "search" endpoint under the base API URL, and
 * addParams turns each non-null field of the nested ComBasicParametersSearchUsers into a request
 * parameter. The request is a GET that counts 200 as success. Once the body arrives,
 * readExpectedResponse parses it with gson as ClientResultSetSearchAds and stores it inside
 * comBasicResponse, and getMetaStatusResponse reads the upgrade status from there. The parameter
 * object carries price, year, mileage, housing and job filters side by side, and only the fields
 * that are set reach the server. handleCustomError does nothing, so no status-specific exceptions
 * are raised here.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientResultSetSearchAds;
import com.jalvelia.android.newproducts.common.models.ResultSetSearchAds;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.SearchResponses;

import java.util.HashMap;

public class ComSearchAds extends GenericComObject {

	private static final String TAG = "ComSearchAds";

	/**
	 * Mutable search criteria read by addParams when the request is built. Changes such as a new
	 * offset or an extra filter must be made before that point to be sent.
	 */
	public ComBasicParametersSearchUsers comBasicParameters = new ComBasicParametersSearchUsers();
	/**
	 * Created up front with two null arguments so readExpectedResponse can call setResponse on it
	 * directly. If setComBasicResponse replaces it with null, that call throws.
	 */
	public SearchResponses.ClientSearchResultSet comBasicResponse = new SearchResponses.ClientSearchResultSet(null,null);

	public String url;
	public RequestMethod restMethod = RequestMethod.GET;
	/**
	 * Success status for this GET. getExpectedResponseCode returns this field, so
	 * setExpectedResponseCode can change it.
	 */
	public int expectedResponseCode = 200;

	public HashMap<String, String> searchExtraArgs = new HashMap<String, String>();

	public ComSearchAds(NPGlobal context) {
		super(context);
	}

	/*----------- Hooks -----------*/

	@Override
	public String constructUrl() {
        // Joined to the base URL from NPGlobal with no separator, so the base must end in a slash
        // for the path to end in "/search".
        url = npGlobal.getApi_url()+"search";
		Log.d(TAG, "Search URL "+url);
		return url;
	}

	@Override
	public void addParams(RestClient request){
        // Each criterion is sent only when non-null, so the server sees just the filters the
        // caller set. An empty string is not null and is still sent.
        if(comBasicParameters.getSearch()!=null)
			request.addParam("search", comBasicParameters.getSearch());
        if(comBasicParameters.getLocation_string()!=null)
			request.addParam("location_string", comBasicParameters.getLocation_string());
        if(comBasicParameters.getForced_location_cjid()!=null)
			request.addParam("forced_location_cjid", comBasicParameters.getForced_location_cjid());
        if(comBasicParameters.getCountry_code()!=null)
			request.addParam("country_code", comBasicParameters.getCountry_code());
        // The field is language_code, but the parameter name sent is "device_language_code".
        // Renaming either side changes what the server receives.
        if(comBasicParameters.getLanguage_code()!=null)
			request.addParam("device_language_code", comBasicParameters.getLanguage_code());
		if(comBasicParameters.getDevice_locale_code()!=null)
			request.addParam("device_locale_code", comBasicParameters.getDevice_locale_code());
        // offset and limit are Integer, so the null check must come before Integer.toString
        // unboxes them. With the defaults, offset is null and skipped, while limit is sent as
        // "12".
        if(comBasicParameters.getOffset()!=null)
			request.addParam("offset", Integer.toString(comBasicParameters.getOffset()));
        if(comBasicParameters.getLimit()!=null)
			request.addParam("limit", Integer.toString(comBasicParameters.getLimit()));
        if(comBasicParameters.getOrder_by()!=null)
			request.addParam("order_by", comBasicParameters.getOrder_by());

		// constructing the upper and lower bounds for the filters
		if(comBasicParameters.getMinprice()!=null)
			request.addParam("minprice", comBasicParameters.getMinprice());
		if(comBasicParameters.getMaxprice()!=null)
			request.addParam("maxprice", comBasicParameters.getMaxprice());
		// The color field goes out under the key "color_code", not "color".
		if(comBasicParameters.getColor()!=null)
			request.addParam("color_code", comBasicParameters.getColor());
		if(comBasicParameters.getYear()!=null)
			request.addParam("year", comBasicParameters.getYear());
		// getMinYear and getMaxYear read the fields minyear and maxyear, which are sent as
		// "minyear" and "maxyear".
		if(comBasicParameters.getMinYear()!=null)
			request.addParam("minyear", comBasicParameters.getMinYear());
		if(comBasicParameters.getMaxYear()!=null)
			request.addParam("maxyear", comBasicParameters.getMaxYear());
		if(comBasicParameters.getMinmileage()!=null)
			request.addParam("minmileage", comBasicParameters.getMinmileage());
		if(comBasicParameters.getMaxmileage()!=null)
			request.addParam("maxmileage", comBasicParameters.getMaxmileage());
		if(comBasicParameters.getMinkilometer()!=null)
			request.addParam("minkilometer", comBasicParameters.getMinkilometer());
		if(comBasicParameters.getMaxkilometer()!=null)
			request.addParam("maxkilometer", comBasicParameters.getMaxkilometer());
		if(comBasicParameters.getRent_buy_code()!=null)
			request.addParam("rent_buy_code", comBasicParameters.getRent_buy_code());
		if(comBasicParameters.getProperty_type_code()!=null)
			request.addParam("property_type_code", comBasicParameters.getProperty_type_code());
		if(comBasicParameters.getProperty_sub_type_code()!=null)
			request.addParam("property_sub_type_code", comBasicParameters.getProperty_sub_type_code());
		// Room, bedroom and bathroom bounds are Strings passed through unchanged. No numeric check
		// is made here, and no check that the min is at most the max.
		if(comBasicParameters.getMintotalrooms()!=null)
			request.addParam("mintotalrooms", comBasicParameters.getMintotalrooms());
		if(comBasicParameters.getMaxtotalrooms()!=null)
			request.addParam("maxtotalrooms", comBasicParameters.getMaxtotalrooms());
		if(comBasicParameters.getMinbedrooms()!=null)
			request.addParam("minbedrooms", comBasicParameters.getMinbedrooms());
		if(comBasicParameters.getMaxbedrooms()!=null)
			request.addParam("maxbedrooms", comBasicParameters.getMaxbedrooms());
		if(comBasicParameters.getMinbathrooms()!=null)
			request.addParam("minbathrooms", comBasicParameters.getMinbathrooms());
		if(comBasicParameters.getMaxbathrooms()!=null)
			request.addParam("maxbathrooms", comBasicParameters.getMaxbathrooms());

		// Job filters are appended last among the field-based parameters. The parameter order only
		// matters if RestClient keeps insertion order.
		if(comBasicParameters.getContract_period_code()!=null)
			request.addParam("contract_period_code", comBasicParameters.getContract_period_code());
		if(comBasicParameters.getContract_type_code()!=null)
			request.addParam("contract_type_code", comBasicParameters.getContract_type_code());

		// Facets are requested only when need_facets is true (its default) and the universe code
		// from NPGlobal equals "5". Writing "5".equals(...) keeps a null universe code from
		// throwing. The facet field is fixed to property_type_code. For example, need_facets true
		// with universe code "3" sends no facet parameter.
		if(comBasicParameters.isNeed_facets() && "5".equals(npGlobal.getUniverseCode()))
			request.addParam("facet","property_type_code");
	}

	@Override
	public RequestMethod getMethod(){
		return restMethod;
	}

	@Override
	public void readExpectedResponse() {
		// Parses the inherited raw response string into ClientResultSetSearchAds and hands it to
		// the existing comBasicResponse rather than replacing that object. Code already holding a
		// reference to comBasicResponse therefore sees the new result.
		comBasicResponse.setResponse(gson.fromJson(response, ClientResultSetSearchAds.class));

	}

	@Override
	public MetaStatus getMetaStatusResponse(){
		// Reads the upgrade status through comBasicResponse.getMeta() with no null checks, so it
		// is meant to be called after readExpectedResponse has filled the result.
		return comBasicResponse.getMeta().getUpgrade();
	}

	@Override
	public void handleCustomError(){
		// NOOP -- no custom error handling for this request.
	}

	@Override
	public boolean isAuthenticatedRequest() {
		return true;
	}

	/*-----------Getters and setters----------*/
	public SearchResponses.ClientSearchResultSet getComBasicResponse() {
		return comBasicResponse;
	}

	public void setComBasicResponse(SearchResponses.ClientSearchResultSet comBasicResponse) {
		this.comBasicResponse = comBasicResponse;
	}

	public ComBasicParametersSearchUsers getComBasicParameters() {
		return comBasicParameters;
	}

	public void setComBasicParameters(ComBasicParametersSearchUsers comBasicParameters) {
		this.comBasicParameters = comBasicParameters;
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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRestMethod(RequestMethod restMethod) {
		this.restMethod = restMethod;
	}

	public void setExpectedResponseCode(int expectedResponseCode) {
		this.expectedResponseCode = expectedResponseCode;
	}

	public HashMap<String, String> getSearchExtraArgs() {
		return searchExtraArgs;
	}

	public void setSearchExtraArgs(HashMap<String, String> searchExtraArgs) {
		this.searchExtraArgs = searchExtraArgs;
	}

	/*-----------Input parameters----------*/
	public class ComBasicParametersSearchUsers {
		/**
		 * The enclosing class is a non-static inner class, so instances are created through a
		 * ComSearchAds, as in search.new ComBasicParametersSearchUsers(). Filters are Strings sent
		 * verbatim, and null means "not set".
		 */
		public String search;

		// Price, year and mileage filters
		public String minprice;
		public String maxprice;
		public String color;
		public String year;
		public String minyear;
		public String maxyear;
		public String minmileage;
		public String maxmileage;
		public String minkilometer;
		public String maxkilometer;

		// Filters for housing
		public String mintotalrooms;
		public String maxtotalrooms;
		public String minbedrooms;
		public String maxbedrooms;
		public String minbathrooms;
		public String maxbathrooms;
		public String property_type_code;
		public String property_sub_type_code;

		// Filters for jobs
		public String contract_type_code;
		public String contract_period_code;

		// Common Filters
		public String location_string;
		public String forced_location_cjid;

		public String rent_buy_code;

		public String country_code;
		public String language_code;

		/**
		 * Null by default, so no offset parameter is sent until one is set.
		 */
		public Integer offset;
		/**
		 * Default page size of 12. It is sent on every request unless set to null.
		 */
		public Integer limit = 12;
		public String order_by;

		//country and language
		public String android_locale_code;
		public String user_country_code;

		//device_locale_code
		public String device_locale_code;

		// facet request
		public boolean need_facets = true;

		/*----------- Getters and setters -------------*/
		public String getSearch() {
			return search;
		}
		public void setSearch(String search) {
			this.search = search;
		}
		public String getLocation_string() {
			return location_string;
		}
		public void setLocation_string(String location_string) {
			this.location_string = location_string;
		}
		public String getForced_location_cjid() {
			return forced_location_cjid;
		}
		public void setForced_location_cjid(String forced_location_cjid) {
			this.forced_location_cjid = forced_location_cjid;
		}
		public String getCountry_code() {
			return country_code;
		}
		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}
		public String getLanguage_code() {
			return language_code;
		}
		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}
		public Integer getOffset() {
			return offset;
		}
		public void setOffset(Integer offset) {
			this.offset = offset;
		}
		public Integer getLimit() {
			return limit;
		}
		public void setLimit(Integer limit) {
			this.limit = limit;
		}
		public String getOrder_by() {
			return order_by;
		}
		public void setOrder_by(String order_by) {
			this.order_by = order_by;
		}
		public boolean isNeed_facets() {
			// Named with the "is" prefix because it is a primitive boolean; addParams calls it
			// before checking the universe code.
			return need_facets;
		}
		public void setNeed_facets(boolean need_facets) {
			this.need_facets = need_facets;
		}

		/*------------ for bounds for filters..-----------*/
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		public String getMaxprice() {
			return maxprice;
		}
		public void setMaxprice(String maxprice) {
			this.maxprice = maxprice;
		}
		public String getMinprice() {
			return minprice;
		}
		public void setMinprice(String minprice) {
			this.minprice = minprice;
		}
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public String getMinYear() {
			// Getter name uses MinYear while the field is minyear. The same holds for getMaxYear
			// and maxyear below.
			return minyear;
		}
		public void setMinYear(String minyear) {
			this.minyear = minyear;
		}
		public String getMaxYear() {
			return maxyear;
		}
		public void setMaxYear(String maxyear) {
			this.maxyear = maxyear;
		}
		public String getMinmileage() {
			return minmileage;
		}
		public void setMinmileage(String minmileage) {
			this.minmileage = minmileage;
		}
		public String getMaxmileage() {
			return maxmileage;
		}
		public void setMaxmileage(String maxmileage) {
			this.maxmileage = maxmileage;
		}
		public String getMinkilometer() {
			return minkilometer;
		}
		public void setMinkilometer(String minkilometer) {
			this.minkilometer = minkilometer;
		}
		public String getMaxkilometer() {
			return maxkilometer;
		}
		public void setMaxkilometer(String maxkilometer) {
			this.maxkilometer = maxkilometer;
		}


		public String getRent_buy_code() {
			return rent_buy_code;
		}
		public void setRent_buy_code(String rent_buy_code) {
			this.rent_buy_code = rent_buy_code;
		}

		public String getUser_country_code() {
			return user_country_code;
		}

		public void setUser_country_code(String user_country_code) {
			this.user_country_code = user_country_code;
		}

		public String getAndroid_locale_code() {
			return android_locale_code;
		}
		public void setAndroid_locale_code(String android_locale_code) {
			this.android_locale_code = android_locale_code;
		}

		public String getProperty_type_code() {
			return property_type_code;
		}
		public void setProperty_type_code(String property_type_code) {
			this.property_type_code = property_type_code;
		}

		public String getMintotalrooms() {
			return mintotalrooms;
		}
		public void setMintotalrooms(String mintotalrooms) {
			this.mintotalrooms = mintotalrooms;
		}
		public String getMaxtotalrooms() {
			return maxtotalrooms;
		}
		public void setMaxtotalrooms(String maxtotalrooms) {
			this.maxtotalrooms = maxtotalrooms;
		}
		public String getMinbedrooms() {
			return minbedrooms;
		}
		public void setMinbedrooms(String minbedrooms) {
			this.minbedrooms = minbedrooms;
		}
		public String getMaxbedrooms() {
			return maxbedrooms;
		}
		public void setMaxbedrooms(String maxbedrooms) {
			this.maxbedrooms = maxbedrooms;
		}
		public String getMinbathrooms() {
			return minbathrooms;
		}
		public void setMinbathrooms(String minbathrooms) {
			this.minbathrooms = minbathrooms;
		}
		public String getMaxbathrooms() {
			return maxbathrooms;
		}
		public void setMaxbathrooms(String maxbathrooms) {
			this.maxbathrooms = maxbathrooms;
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
		public String getDevice_locale_code() {
			return device_locale_code;
		}
		public void setDevice_locale_code(String device_locale_code) {
			this.device_locale_code = device_locale_code;
		}

		public String getProperty_sub_type_code() {
			return property_sub_type_code;
		}

		public void setProperty_sub_type_code(String property_sub_type_code) {
			this.property_sub_type_code = property_sub_type_code;
		}
	}

	/**
	 * A ComBasicResponse subclass that carries a ResultSetSearchAds as its response. As a
	 * non-static inner class, each instance is tied to a ComSearchAds.
	 */
	public class ComBasicResponseSearchUsers extends ComBasicResponse {
		public ResultSetSearchAds response;
		public ResultSetSearchAds getResponse() {
			return response;
		}
		public void setResponse(ResultSetSearchAds response) {
			this.response = response;
		}
	}
}
