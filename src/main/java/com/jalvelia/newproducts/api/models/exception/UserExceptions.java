/*
 * Maps user lookup and password failures to HTTP responses whose bodies come from UserResponses
 * and carry the caller's Meta. An unknown user gives 404, a wrong password gives 403 and a
 * too-short password gives 409. Each class has a tag-message constructor and a free-text one, and
 * the chosen message never changes the status or the body.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.UserResponses;

import javax.ws.rs.core.Response;

public class UserExceptions {
	
	public static class UserNotFoundException extends CustomResponseException {
		protected static final String TAG = "USER_NOT_FOUND";
		private static final long serialVersionUID = 1L;

		public UserNotFoundException() {
			super(TAG);
		}
		public UserNotFoundException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta){
			Response retVal = Response.status(404).entity(new UserResponses.UserNotFoundResponse(meta)).build();
			return retVal;
		}
		
	}
	
	public static class InvalidPasswordException extends CustomResponseException {
		protected static final String TAG = "INVALID_PASSWORD";
		private static final long serialVersionUID = 1L;

		public InvalidPasswordException(){
			super(TAG);
		}
		/**
		 * The parameter is named message, but it is passed on exactly like the debug text of the
		 * sibling classes.
		 */
		public InvalidPasswordException(String message){
			super(message);
		}
		
		public Response build(Meta meta){
			Response retVal = Response.status(403).entity(new UserResponses.InvalidPasswordResponse(meta)).build();
			return retVal;
		}
		
	}
	
	public static class PasswordTooShortException extends CustomResponseException {
		protected static final String TAG = "PASSWORD_TOO_SHORT";
		private static final long serialVersionUID = 1L;

		public PasswordTooShortException(){
			super(TAG);
		}
		public PasswordTooShortException(String message){
			super(message);
		}
		
		public Response build(Meta meta){
			Response retVal = Response.status(409).entity(new UserResponses.PasswordTooShortResponse(meta)).build();
			return retVal;
		}
		
	}

	
	
}
