/*
 * Turns problems with a user's alerts into HTTP responses. Creating an alert that already exists
 * yields 409 Conflict, and referring to a missing one yields 410 Gone; each response has a body
 * from UserAlertResponses that includes the caller's Meta.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.UserAlertResponses;

import javax.ws.rs.core.Response;

public class UserAlertExceptions {

	public static class UserAlertAlreadyExistsException extends CustomResponseException {
		protected static final String TAG = "USER_ALERT_ALREADY_EXISTS";
		private static final long serialVersionUID = 1L;
		
		public UserAlertAlreadyExistsException() {
			// The no-argument form makes getMessage() return USER_ALERT_ALREADY_EXISTS. The debug
			// form replaces that with caller text, while the 409 response stays the same.
			super(TAG);
		}
		
		public UserAlertAlreadyExistsException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(409).entity(new UserAlertResponses.UserAlertAlreadyExistsResponse(meta)).build();
			return retVal;
		}
	}
	
	public static class UserAlertNotFoundException extends CustomResponseException {
		protected static final String TAG = "USER_ALERT_NOT_FOUND";
		private static final long serialVersionUID = 1L;
		
		public UserAlertNotFoundException() {
			super(TAG);
		}
		
		public UserAlertNotFoundException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(410).entity(new UserAlertResponses.UserAlertNotFoundResponse(meta)).build();
			return retVal;
		}
	}	
}
