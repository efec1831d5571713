package com.jalvelia.android.common.network;

import android.util.Log;

import com.jalvelia.android.common.comobjects.ComBasicResponse;
import com.jalvelia.android.common.comobjects.Meta;
import com.jalvelia.android.common.config.CommonNetworkConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The generic REST client. 
 *
 */
public class RESTClientBase{
	
	/**
	 * TAG string for logging
	 */
	protected static final String TAG = "RESTClient";
	
	/**
	 * UserAgent to add to request
	 */
	protected String userAgent;
	
	/**
	 * deviceId and deviceCode are set only by the three-argument constructor and stay null
	 * otherwise.
	 */
	protected String deviceId;
	
	protected String deviceCode;
	
	/**
	 * See if the client is connected to the internet
	 */
	public boolean isConnected = false;
	
	/**
	 * GSON Object
	 */
	protected Gson gson = new Gson();
	
	/**
	 * ObjectToRESTConveter use for all objects
	 */
	protected ObjectToRestConverter objectToRestConverter = null;
	
	/**
	 * Initialize the service and the gson
	 * @param user_agent UserAgent use for all request
	 */
	public RESTClientBase(String user_agent){
		
		objectToRestConverter = new ObjectToRestConverter();
		
		this.userAgent = user_agent;
		
	}
	
	/**
	 * Argument order is device_code before device_id.
	 */
	public RESTClientBase(String user_agent, String device_code, String device_id){
		
		objectToRestConverter = new ObjectToRestConverter();
		
		this.userAgent = user_agent;
		
		this.deviceId = device_id;
		
		this.deviceCode = device_code;
		
	}
	

	/**
	 * Check if the request has been sent
	 * @param request the RESTRequest to send
	 * @return request has been sent
	 */
	protected boolean checkRequestSent(RESTRequestCustom request){
		boolean retVal = false;
		
		// Sent means a response exists and its status is not REST_REQUEST_NO_INTERNET. A response
		// carrying REST_REQUEST_INTERNET_OK or REST_REQUEST_ERROR still counts as sent.
		if(request.getResponse()!= null && (request.getResponse().getStatusCode()) != CommonNetworkConfig.REST_REQUEST_NO_INTERNET){
			retVal = true;
		}	
		
		return retVal;
	}
	
	/**
	 * Convert an RESTResponse response into ComBasicResponse structure.
	 * @param ok Response top OK
	 * @param checkOk response name for determining general status
	 * @param responseFormat the response we want to format
	 * @param response the response transform
	 * @return the format transformed
	 */
	protected boolean setErrorCodes(int ok, JSONObject checkOk, String responseFormat, ComBasicResponse response){
		// Only responseFormat is parsed. ok, error, errors, error_fields and meta are copied into
		// response. Null or empty JSON text makes Gson return null, which ends in the catch;
		// response is then left untouched and false returned.
		boolean retVal = false;
		
		try{
		
			ComBasicResponse temp = gson.fromJson(responseFormat, ComBasicResponse.class);
			response.setOk(temp.getOk());
			response.setError(temp.getError());
			response.setErrors(temp.getErrors());
			response.setError_fields(temp.getError_fields());
			response.setMeta(temp.getMeta());
			retVal = true;
		} catch (Exception e){
			Log.e(TAG, "Error while parsing Errors");
		}
		
		return retVal;
	}
	
	/**
	 * Check if there is any version running
	 * @param meta the meta object provide by clients
	 * @return state of software
	 */
	protected String checkUpdates(Meta meta){
		
		// Defaults to OK. An unknown status stays OK, and a null meta, upgrade or status is caught
		// and also stays OK.
		String retVal = CommonNetworkConfig.META_UPGRADE_OK;
		
		try{
			if(meta.getUpgrade().getStatus().equals(CommonNetworkConfig.META_UPGRADE_MANDATORY)){
				retVal = CommonNetworkConfig.META_UPGRADE_MANDATORY;
			}
			else if(meta.getUpgrade().getStatus().equals(CommonNetworkConfig.META_UPGRADE_RECOMMENDED)){
				retVal = CommonNetworkConfig.META_UPGRADE_RECOMMENDED;
			}
		} catch (Exception e){
			Log.e(TAG, "Impossible to check Update !");
		}
		
		return retVal;
	}
	
}
