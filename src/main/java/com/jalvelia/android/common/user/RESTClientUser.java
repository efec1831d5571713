package com.jalvelia.android.common.user;

import android.util.Log;

import com.jalvelia.android.common.config.CommonNetworkConfig;
import com.jalvelia.android.common.comobjects.user.ComCommonForgottenPassword;
import com.jalvelia.android.common.comobjects.user.ComCommonLogin;
import com.jalvelia.android.common.comobjects.user.ComCommonLoginFacebook;
import com.jalvelia.android.common.comobjects.user.ComCommonLogout;
import com.jalvelia.android.common.comobjects.user.ComCommonRegister;
import com.jalvelia.android.common.network.RESTClientBase;
import com.jalvelia.android.common.network.RESTMethods;
import com.jalvelia.android.common.network.RESTRequestCustom;
import com.jalvelia.android.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * Status codes set on the com objects:
 * 2001 successful, 1001 server not reachable, 3001 other failure.
 */
public class RESTClientUser extends RESTClientBase {

	/**
	 * Empty defaults only; the constructor overwrites every endpoint, so each request uses the URL
	 * given at construction.
	 */
	private String SIGNIN_URL = "";
	private String REGISTER_URL = "";
	private String FORGOTTEN_PASSWORD_URL = "";
	private String LOGOUT_URL = "";
	private String SIGNIN_FACEBOOK_URL = "";
	
	/**
	 * Device code and ID go to the base class and are copied onto every request's parameters
	 * before conversion.
	 */
	public RESTClientUser(String sUserAgent, String signin, String register, String forgottenPassword, String logout, String signinFacebook, String deviceCode, String deviceId) {
		super(sUserAgent, deviceCode, deviceId);
		SIGNIN_URL = signin;
		REGISTER_URL = register;
		FORGOTTEN_PASSWORD_URL = forgottenPassword;
		LOGOUT_URL = logout;
		SIGNIN_FACEBOOK_URL = signinFacebook;
	}

	/**
	 * DO LOGIN
	 * @param datas
	 */
	public void doLogin(ComCommonLogin datas) {
		try {
			RESTRequestCustom request = new RESTRequestCustom(SIGNIN_URL, RESTMethods.HTTP.GET);
			request.setUserAgent(userAgent);
			
			//ADD Device Code and Device ID
			datas.getComBasicParameters().setDevice_code(deviceCode);
			// Set on the caller's parameter object before conversion, so they are sent with the
			// request and stay set on datas afterwards.
			datas.getComBasicParameters().setDevice_id(deviceId);
			
			//CAST COM OBJECT TO REST OBJECT
			objectToRestConverter.convertToRest(datas.getComBasicParameters(), request,"");

							
			// Added after the converted parameters; only login and Facebook login ask for profiles
			// with photos, formats and dating preferences.
			request.addParam("want_profiles", "1");
			request.addParam("want_profiles_want_photos", "1");
			request.addParam("want_profiles_want_photos_want_formats", "1");
			request.addParam("want_profiles_want_dating_preferences", "1");
			
			// execute the request
			request.execute();
			
			//CHECK IF REQUEST HAS BEEN SENT
			if(checkRequestSent(request)) {
				// The value set here is always replaced below, by 3001 or 2001.
				datas.setStatusCode(request.getResponse().getStatusCode());
				Log.d("RESTClient", "Status Code : " + request.getResponse().getStatusCode());
				Log.d("RESTClient", "Entity login : " + request.getResponse().getEntity());

				String responseFormated = request.getResponse().getEntity();
				// A body that is not JSON, or has no numeric "ok", throws here and ends as 3001 in
				// the catch.
				JSONObject checkOk = new JSONObject(responseFormated);
				int ok = checkOk.getInt("ok");
				if (ok > 0) {
					datas.setComBasicResponse(gson.fromJson(responseFormated,
							ComCommonLogin.ComBasicResponseLogin.class));
					// The upgrade code is read from the meta block of the parsed response.
					datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
					Log.d("RESTClient", "Request Sent and Converted Successfully");
				} else {
					// With ok at 0 or below, nothing is parsed with Gson and the existing response
					// object is handed on. A true return from setErrorCodes still ends as 2001
					// unless a later step throws.
					if(!setErrorCodes(ok, checkOk, responseFormated, datas.getComBasicResponse()))
						datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
					else
						datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
				}
				
				//IF CODE NOT SET TO SOMETHING ELSE FROM PARENT, IT IS SUCCESSFUL
				if(datas.getStatusCode()!=CommonNetworkConfig.REST_REQUEST_ERROR)
					datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_INTERNET_OK);
			} else { // IF THE SERVER IS NOT REACHABLE
				// 1001 only when checkRequestSent says the request was not sent; no body is read
				// then.
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
			}
		} catch (Exception e) {
			// REQUEST OR RESPONSE HANDLING FAILED
			Log.d("RESTClient", "Impossible to login : " + e);
			// A null datas fails at the first parameter access and leaves nothing to mark.
			if (datas != null)
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
		}
	}
	
	
	/**
	 * DO FACEBOOK LOGIN
	 * @param datas
	 */
	public void doLoginFacebook(ComCommonLoginFacebook datas) {
		try {
			// Same flow and status codes as doLogin, against the Facebook sign-in endpoint and its
			// response type.
			RESTRequestCustom request = new RESTRequestCustom(SIGNIN_FACEBOOK_URL, RESTMethods.HTTP.GET);
			request.setUserAgent(userAgent);
			
			//ADD Device Code and Device ID
			datas.getComBasicParameters().setDevice_code(deviceCode);
			datas.getComBasicParameters().setDevice_id(deviceId);
			
			//CAST COM OBJECT TO REST OBJECT
			objectToRestConverter.convertToRest(datas.getComBasicParameters(), request,"");

							
			request.addParam("want_profiles", "1");
			request.addParam("want_profiles_want_photos", "1");
			request.addParam("want_profiles_want_photos_want_formats", "1");
			request.addParam("want_profiles_want_dating_preferences", "1");
			
			// execute the request
			request.execute();
			
			//CHECK IF REQUEST HAS BEEN SENT
			if(checkRequestSent(request)) {
				datas.setStatusCode(request.getResponse().getStatusCode());
				Log.d("RESTClient", "Status Code : " + request.getResponse().getStatusCode());
				Log.d("RESTClient", "Entity login : " + request.getResponse().getEntity());

				String responseFormated = request.getResponse().getEntity();
				JSONObject checkOk = new JSONObject(responseFormated);
				int ok = checkOk.getInt("ok");
				if (ok > 0) {
					datas.setComBasicResponse(gson.fromJson(responseFormated,
							ComCommonLoginFacebook.ComBasicResponseLoginFacebook.class));
					datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
					Log.d("RESTClient", "Request Sent and Converted Successfully");
				} else {
					if(!setErrorCodes(ok, checkOk, responseFormated, datas.getComBasicResponse()))
						datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
					else
						datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
				}
				
				//IF CODE NOT SET TO SOMETHING ELSE FROM PARENT, IT IS SUCCESSFUL
				if(datas.getStatusCode()!=CommonNetworkConfig.REST_REQUEST_ERROR)
					datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_INTERNET_OK);
			} else { // IF THE SERVER IS NOT REACHABLE
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
			}
		} catch (Exception e) {
			// REQUEST OR RESPONSE HANDLING FAILED
			Log.d("RESTClient", "Impossible to login : " + e);
			if (datas != null)
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
		}
	}

	/**
	 * Register a new user
	 */
	public void register(ComCommonRegister datas) {
		try {
			// Same flow as doLogin without the profile flags; the user's fields are also sent,
			// each prefixed with set_user_.
			RESTRequestCustom request = new RESTRequestCustom(REGISTER_URL, RESTMethods.HTTP.GET);
			request.setUserAgent(userAgent);
			
			//ADD Device Code and Device ID
			datas.getComBasicParameters().setDevice_code(deviceCode);
			datas.getComBasicParameters().setDevice_id(deviceId);
			
			//CAST COM OBJECT TO REST OBJECT
			objectToRestConverter.convertToRest(datas.getComBasicParameters(), request,"");
			//CAST USER OBJECT
			objectToRestConverter.convertToRest(datas.getUser(), request,"set_user_");
			
			// execute the request
			request.execute();
			
			//CHECK IF REQUEST HAS BEEN SENT
			if(checkRequestSent(request)) {
				datas.setStatusCode(request.getResponse().getStatusCode());
				Log.d("RESTClient", "Status Code : " + request.getResponse().getStatus());
				Log.d("RESTClient", "Entity login : " + request.getResponse().getEntity());
				
				String responseFormated = request.getResponse().getEntity();
				
				// Only register also dumps the whole body to the log in 80-character lines.
				StringUtils.displayHugeString(responseFormated);
				
				JSONObject checkOk = new JSONObject(responseFormated);
				int ok = checkOk.getInt("ok");
				if (ok > 0) {
					datas.setComBasicResponse(gson.fromJson(responseFormated,
							ComCommonRegister.ComBasicResponseCreateUser.class));
					datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
					Log.d("RESTClient", "Request Sent and Converted Successfully");
				} else {
					if(!setErrorCodes(ok, checkOk, responseFormated, datas.getComBasicResponse()))
						datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
					else
						datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
				}
				
				//IF CODE NOT SET TO SOMETHING ELSE FROM PARENT, IT IS SUCCESSFUL
				if(datas.getStatusCode()!=CommonNetworkConfig.REST_REQUEST_ERROR)
					datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_INTERNET_OK);
			} else { // IF THE SERVER IS NOT REACHABLE
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
			}
			
		} catch (Exception e) {
			// REQUEST OR RESPONSE HANDLING FAILED
			Log.d("RESTClient", "Impossible to create new user : " + e);
			if (datas != null)
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
		}
	}

	/**
	 * Logout
	 */
	public void signOut(ComCommonLogout datas) {
		try {
			// Same flow and status codes as doLogin, with no extra parameters.
			RESTRequestCustom request = new RESTRequestCustom(LOGOUT_URL, RESTMethods.HTTP.GET);
			request.setUserAgent(userAgent);
			
			//ADD Device Code and Device ID
			datas.getComBasicParameters().setDevice_code(deviceCode);
			datas.getComBasicParameters().setDevice_id(deviceId);
			
			//CAST COM OBJECT TO REST OBJECT
			objectToRestConverter.convertToRest(datas.getComBasicParameters(), request,"");
						
			// execute the request
			request.execute();
			
			//CHECK IF REQUEST HAS BEEN SENT
			if(checkRequestSent(request)) {
				datas.setStatusCode(request.getResponse().getStatusCode());
				Log.d("RESTClient", "Status Code : " + request.getResponse().getStatus());
				Log.d("RESTClient", "Entity login : " + request.getResponse().getEntity());

				String responseFormated = request.getResponse().getEntity();
				JSONObject checkOk = new JSONObject(responseFormated);
				int ok = checkOk.getInt("ok");
				if (ok > 0) {
					datas.setComBasicResponse(gson.fromJson(responseFormated,
							ComCommonLogout.ComBasicResponseLogout.class));
					datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
					Log.d("RESTClient", "Request Sent and Converted Successfully");
				} else {
					if(!setErrorCodes(ok, checkOk, responseFormated, datas.getComBasicResponse()))
						datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
					else
						datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
				}
				
				//IF CODE NOT SET TO SOMETHING ELSE FROM PARENT, IT IS SUCCESSFUL
				if(datas.getStatusCode()!=CommonNetworkConfig.REST_REQUEST_ERROR)
					datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_INTERNET_OK);
			} else { // IF THE SERVER IS NOT REACHABLE
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
			}
		} catch (Exception e) {
			// REQUEST OR RESPONSE HANDLING FAILED
			Log.d("RESTClient", "Impossible to do forgot password : " + e);
			if (datas != null)
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
		}
	}
	
	/**
	 * Forgotten password
	 */
	public void forgottenPassword(ComCommonForgottenPassword datas) {
		try {
			// Same flow and status codes as signOut, against the forgotten-password endpoint.
			RESTRequestCustom request = new RESTRequestCustom(FORGOTTEN_PASSWORD_URL, RESTMethods.HTTP.GET);
			request.setUserAgent(userAgent);
			
			//ADD Device Code and Device ID
			datas.getComBasicParameters().setDevice_code(deviceCode);
			datas.getComBasicParameters().setDevice_id(deviceId);
			
			//CAST COM OBJECT TO REST OBJECT
			objectToRestConverter.convertToRest(datas.getComBasicParameters(), request,"");
			
			// execute the request
			request.execute();
			
			//CHECK IF REQUEST HAS BEEN SENT
			if(checkRequestSent(request)) {
				datas.setStatusCode(request.getResponse().getStatusCode());
				Log.d("RESTClient", "Status Code : " + request.getResponse().getStatus());
				Log.d("RESTClient", "Entity login : " + request.getResponse().getEntity());

				String responseFormated = request.getResponse().getEntity();
				JSONObject checkOk = new JSONObject(responseFormated);
				int ok = checkOk.getInt("ok");
				if (ok > 0) {
					datas.setComBasicResponse(gson.fromJson(responseFormated,
							ComCommonForgottenPassword.ComBasicResponseForgottenPassword.class));
					datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
					Log.d("RESTClient", "Request Sent and Converted Successfully");
				} else {
					if(!setErrorCodes(ok, checkOk, responseFormated, datas.getComBasicResponse()))
						datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
					else
						datas.setUpgradeCode(checkUpdates(datas.getComBasicResponse().getMeta()));
				}
				
				//IF CODE NOT SET TO SOMETHING ELSE FROM PARENT, IT IS SUCCESSFUL
				if(datas.getStatusCode()!=CommonNetworkConfig.REST_REQUEST_ERROR)
					datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_INTERNET_OK);
			} else { // IF THE SERVER IS NOT REACHABLE
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_NO_INTERNET);
			}
		} catch (Exception e) {
			// REQUEST OR RESPONSE HANDLING FAILED
			Log.d("RESTClient", "Impossible to do forgot password : " + e);
			if (datas != null)
				datas.setStatusCode(CommonNetworkConfig.REST_REQUEST_ERROR);
		}
	}

}
