/*
 * Turns saved-ad conflicts into HTTP responses with bodies from UserSavedAdResponses that include
 * the caller's Meta. Saving an ad that is already saved gives 409 Conflict, and referring to a
 * saved ad that does not exist gives 410 Gone.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.UserSavedAdResponses;

import javax.ws.rs.core.Response;

public class UserSavedAdExceptions {
	
	public static class UserSavedAdAlreadyExistsException extends CustomResponseException {
		protected static final String TAG = "USER_SAVED_AD_ALREADY_EXISTS";
		private static final long serialVersionUID = 1L;
		
		public UserSavedAdAlreadyExistsException() {
			super(TAG);
		}
		
		public UserSavedAdAlreadyExistsException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(409).entity(new UserSavedAdResponses.UserSavedAdAlreadyExistsResponse(meta)).build();
			return retVal;
		}
	}
	
	public static class UserSavedAdNotFoundException extends CustomResponseException {
		protected static final String TAG = "USER_SAVED_AD_NOT_FOUND";
		private static final long serialVersionUID = 1L;
		
		public UserSavedAdNotFoundException() {
			super(TAG);
		}
		
		public UserSavedAdNotFoundException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			// 410 Gone, not 404, marks the missing saved ad, matching the alert not-found case in
			// UserAlertExceptions.
			Response retVal = Response.status(410).entity(new UserSavedAdResponses.UserSavedAdNotFoundResponse(meta)).build();
			return retVal;
		}
	}
}
