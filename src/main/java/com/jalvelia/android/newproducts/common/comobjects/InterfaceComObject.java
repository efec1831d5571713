package com.jalvelia.android.newproducts.common.comobjects;

import com.jalvelia.android.newproducts.common.REST.RequestMethod;
import com.jalvelia.android.newproducts.common.REST.RestClient;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;

/**
 * Basis interface for communication object.
 */
public interface InterfaceComObject{
	
	/**
	 * Specifies the HTTP Method type of the initial request.
	 * @return the {@link RequestMethod} parameter name of the object
	 */
	public RequestMethod getMethod();
	
	/**
	 * Specifies the Initial URL parameter of REST Request
	 * @return A String object with the URL
	 */
	public String constructUrl();
	
	/**
	 * Specifies the parameters required in the initial request.
	 * @param params A modifiable RestClient Parameters object
	 */
	public void addParams(RestClient params);
	
	/**
	 * Indicates if the request requires authentication or not.
	 */
	public boolean isAuthenticatedRequest();
	
	/**
	 * Activated and executed if server returns a custom error defined in the custom error code list inside the object.
	 * @throws AndroidException Throws anything defined inside Effects
	 */
	public void handleCustomError() throws AndroidException;
	
	/**
	 * This returns the expected response HTTP request code. 
	 * It is used to determine whether the response was successful or failed due to an error.
	 * @return an integer indicating HTTP Request success
	 */
	public int getExpectedResponseCode();
	
	/**
	 * If response code returned by the server is different than expected, readExpectedResponse will try to read the expected resulting Object
	 */
	public void readExpectedResponse();
	
	/**
	 * This return the {@link MetaStatus} object that was returned by the server along the whole communication<br>
	 * It is up to the design of each comobject to read the response correctly and to return a null if does not return a MetaStatus object
	 */
	public MetaStatus getMetaStatusResponse();
}
