/*
 * Base class for the request objects. sendRequest builds the URL, picks one of two header sets and
 * adds the subclass parameters. It then runs the call through RestClient with the shared HTTP
 * client and routes the response code. The expected code, or any code at most 210, goes to
 * readExpectedResponse. Other codes pass through checkUpgradeCodeNotExpected, checkErrors and
 * handleCustomError in that order. Failures are not thrown to the caller but kept in basicError,
 * which readResponse rethrows, so callers run sendRequest and then readResponse.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InternalErrorException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;
import com.jalvelia.android.newproducts.common.responses.FormattedResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public abstract class GenericComObject implements InterfaceComObject {
	protected static final String TAG = "GenericComObject";
	
	/**
	 * Copied from NPGlobal once, at construction.
	 */
	public String device_code;
	public String device_id;
	public String user_agent;
    public String authentication_user_id;
    public String authentication_token;
	
	/**
	 * Raw body of the last call. responseCode keeps its previous value, 0 on a new object, if the
	 * call threw before a response arrived.
	 */
	public String response;
	public boolean is_upgrade_recommended = false;
	public FormattedResponse formattedResponse = null;
	/**
	 * Holds the failure of a request. While it is set, sendRequest skips response handling and
	 * readResponse rethrows it.
	 */
	public AndroidException basicError = null;
	protected Context context;
	public Class<?> networkErrorActivity = null;
	public Class<?> credentialsErrorActivity = null;
	protected int responseCode;
	/**
	 * Static, so the Gson from the most recent constructor call is shared by all instances.
	 */
	public static Gson gson;
	NPGlobal npGlobal;
	
	public GenericComObject(NPGlobal npGlobal) {
		this.setDevice_code("android");
		this.setDevice_id(npGlobal.getDeviceId_2());
		this.setUser_agent(npGlobal.getUserAgent());
		this.setAuthentication_token(npGlobal.getAuthenticationToken());
		this.setAuthentication_user_id(npGlobal.getAuthenticationUserCjid());
		this.setNetworkErrorActivity(npGlobal.getNoNetworkActivity());
		this.credentialsErrorActivity = npGlobal.getNoNetworkActivity();
		this.npGlobal = npGlobal;
		GenericComObject.gson = npGlobal.getGson();
	}
	/**
	 * Leaves npGlobal, the device fields and the error activities unset.
	 */
	public GenericComObject() {

	}
	
	public void constructHeaderNotAuthenticated(RestClient request) {
		request.addHeader("Accept-Charset", "UTF-8");
		request.addHeader("device_id", this.getDevice_id());
		request.addHeader("device_code", this.getDevice_code());
		request.addHeader("User-Agent", this.getUser_agent());
	}

	/**
	 * Sends the same four headers as the unauthenticated set, plus Accept, Authorization and
	 * Content-Type.
	 */
	public void constructHeaderAuthenticated(RestClient request) {
		request.addHeader("Accept-Charset", "UTF-8");
		request.addHeader("device_id", this.getDevice_id());
		request.addHeader("device_code", this.getDevice_code());
		request.addHeader("User-Agent", this.getUser_agent());
		request.addHeader("Accept", "application/json");
		request.addHeader("Authorization", "Basic user:pass");
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");

	}


	/**
	 * The context argument is used for the errors built here. Subclass handleCustomError methods
	 * use the context field, which only setContext fills.
	 */
	public void sendRequest(Context context) {
		String url = constructUrl();
		RestClient restClient = new RestClient(url);
		if (!this.isAuthenticatedRequest()) {
			constructHeaderNotAuthenticated(restClient);
			Log.d(TAG, "[REQUEST] Not Authenticated : " + url);
		} else {
			constructHeaderAuthenticated(restClient);
			Log.d(TAG, "[REQUEST] Authenticated " + url);
		}
		
		addParams(restClient);

		try {
			// Any exception from the call, including one raised by an unset npGlobal, is caught
			// below and recorded as a network error.
			restClient.execute(this.getMethod(),npGlobal.getHttpClient(),npGlobal.getLocalContext());
			response = restClient.getResponse();
			responseCode = restClient.getResponseCode();
			System.out.println("$$$$$$$$$$");
			if(response != null)
			{
				System.out.println(response);
				System.out.println("%%%%%%%%%%%");
				System.out.println(responseCode);
			}
			System.out.println("^^^^^^^^");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "[REQUEST] Network Error ");
			setBasicError(new NetworkErrorException(context,networkErrorActivity));
		}
		
		// Worked cases with expected 200: codes 200 and 204 take the else branch and are parsed,
		// while 404 and 2000 go to the error checks. After a network exception on a new object the
		// code is 0, which also takes the else branch, where the stored error ends the call.
		if (responseCode != this.getExpectedResponseCode() && responseCode > 210) {

			Log.d(TAG, "[REQUEST] ExpectedResponseCode " + this.getExpectedResponseCode() + ", got " + responseCode);
			
			// A network error already recorded takes precedence over handling the code.
			if(getBasicError() != null)
				return;
			
			try {
				// Order matters: a 426 is reported as a mandatory upgrade before checkErrors or
				// the subclass handler see the code.
				checkUpgradeCodeNotExpected();
				checkErrors(responseCode, context);
				handleCustomError();
			}
			catch(AndroidException e)
			{
				// The exception's own execute runs before the error is stored.
				e.execute();
				Log.d(TAG, "[REQUEST] Exception : " + e.getLocalizedMessage());
				setBasicError(e);
			}
			catch(Exception e)
			{
				// Any exception that is not an AndroidException becomes an InternalErrorException.
				e.printStackTrace();				
				setBasicError(new InternalErrorException(context, null));
			}
		}
		else
		{
			Log.d(TAG, "[REQUEST] ExpectedResponseCode OK ");
			if(getBasicError() != null)
				return;
			try {
				// Subclasses parse response into their own result field here. A parse failure
				// becomes an InternalErrorException.
				this.readExpectedResponse();
			}
			catch (Exception e) {
				e.printStackTrace();
				setBasicError(new InternalErrorException(context, null));
			}
		}
	}

	//check the response for a mandatory upgrade code
	public void checkUpgradeCodeNotExpected() throws UpgradeMandatoryException{
		
		// Parsed before the 426 test, so formattedResponse is overwritten on every unexpected
		// code. A body that is not JSON leaves formattedResponse null.
		try {
			formattedResponse = gson.fromJson(response,
					FormattedResponse.class);
		} catch (JsonParseException e) {
			formattedResponse = null;
		}
		if(responseCode == 426){
			throw new UpgradeMandatoryException(null, null);
		}
	}
	
	//Check for upgrade code and change boolean is_upgrade_recommended
	public void checkUpgradeCodeExpected(MetaStatus upgradeMessage) throws UpgradeMandatoryException
	{
		
		// Only these two status strings have an effect. A mandatory status throws instead of
		// setting the flag, and any other status leaves is_upgrade_recommended unchanged.
		if(upgradeMessage.getStatus().equals("UPGRADE_MANDATORY")) {
			throw new UpgradeMandatoryException(null, null);
		}
		else if(upgradeMessage.getStatus().equals("UPGRADE_RECOMMENDED"))
		{
			is_upgrade_recommended = true;
		}
	}

	public void checkErrors(int Code, Context context)
			throws AndroidException {
		// Rethrowing a stored error first keeps an earlier failure ahead of any code mapping.
		if (this.basicError != null) {
			throw this.basicError;
		}
		// Codes 500, 503 and 401 each map to one exception. Any other code returns normally and is
		// left to handleCustomError.
		if (Code == 500) {
			throw new InternalErrorException(context, null);
		}
		if (Code == 503) {
			throw new DatabaseMaintenanceException(context, null);
		}
		if (Code == 401) {
			throw new InvalidCredentialsException(context, this.credentialsErrorActivity);
		}
	}

	/**
	 * Call after sendRequest: it rethrows the stored failure, or returns normally and leaves the
	 * result in the subclass's response field.
	 */
	public void readResponse() throws AndroidException {
		if (this.basicError != null) {
			this.basicError.printStackTrace();
			throw this.basicError;
		}
	}

	// getters && setters
	public String getDevice_code() {
		return device_code;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getAuthentication_user_id() {
		return authentication_user_id;
	}

	public String getAuthentication_token() {
		return authentication_token;
	}

	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setAuthentication_user_id(String authentication_user_id) {
		this.authentication_user_id = authentication_user_id;
	}

	public void setAuthentication_token(String authentication_token) {
		this.authentication_token = authentication_token;
	}

	public String getUser_agent() {
		return user_agent;
	}

	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}

	public String getResponse() {
		return response;
	}

	public boolean isIs_upgrade_recommended() {
		return is_upgrade_recommended;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setIs_upgrade_recommended(boolean is_upgrade_recommended) {
		this.is_upgrade_recommended = is_upgrade_recommended;
	}

	public FormattedResponse getFormattedResponse() {
		return formattedResponse;
	}

	public void setFormattedResponse(FormattedResponse formattedResponse) {
		this.formattedResponse = formattedResponse;
	}

	public AndroidException getBasicError() {
		return basicError;
	}

	/**
	 * Overwrites any earlier error. sendRequest checks this field to stop further handling.
	 */
	public void setBasicError(AndroidException networkError) {
		this.basicError = networkError;
	}

	public Class<?> getNetworkErrorActivity() {
		return networkErrorActivity;
	}

	public void setNetworkErrorActivity(Class<?> networkErrorActivity) {
		this.networkErrorActivity = networkErrorActivity;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
