/*
 * Maps a bad or malformed request parameter to an HTTP 400 response whose body wraps the caller's
 * Meta; subclasses such as MissingParametersException reuse this build and change only the message
 * tag.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.BadParameterReponses;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class BadParameterException extends CustomResponseException{
	protected static final String TAG = "BadParameterException";
	private static final long serialVersionUID = 1L;
	
	public BadParameterException() {
		super(TAG);
	}
	
	public BadParameterException(String debug) {
		super(debug);
	}
	
	public Response build(Meta meta){
		 Response retVal = Response.status(Status.BAD_REQUEST).entity(new BadParameterReponses.BadParameterReponse(meta)).build();
		 return retVal;
	}
}
