/*
 * Wraps an unexpected server-side failure, given either as a message or as a caught Exception kept
 * as the cause, into an HTTP 500 response. Its generic body carries ok 0, the error
 * "INTERNAL_ERROR" and the caller's Meta.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.FormattedResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class InternalErrorException extends CustomResponseException{
	protected static final String TAG = "INTERNAL_ERROR";
	private static final long serialVersionUID = 1L;
	
	public InternalErrorException() {
		super(TAG);
	}
	public InternalErrorException(String debug) {
		super(debug);
	}
	
	public InternalErrorException(Exception e){
		// Keeps the original exception as the cause, so its stack trace survives for logging.
		super(e);
	}
		
	public Response build(Meta meta) {
		FormattedResponse resp = new FormattedResponse();
		resp.setOk(0);
		resp.setError("INTERNAL_ERROR");
		resp.setMeta(meta);
		Response retVal = Response.status(Status.INTERNAL_SERVER_ERROR).entity(resp).build();
		return retVal;
	}

}
