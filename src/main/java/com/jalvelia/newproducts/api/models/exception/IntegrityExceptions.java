/*
 * Collects exceptions raised when a client request fails validity, security or version checks,
 * each mapped to an HTTP response by its build(meta). Several are thin subclasses.
 * AuthenticationException and BasicParametersMissingException inherit AccessDeniedException's 403
 * response, and MissingParametersException inherits BadParameterException's 400 response, so each
 * differs from its parent only in the message set by its no-argument constructor. Every
 * no-argument constructor passes its own class's TAG constant up as the exception message.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.FormattedResponse;
import com.jalvelia.newproducts.api.models.response.IntegrityResponses;
import com.jalvelia.newproducts.api.models.response.UpgradeMandatoryResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Class to regroup all exceptions that relate to checking the validity of a request sent by a client
 *
 */
public class IntegrityExceptions {
	
	//INTERNAL API EXCEPTION 
	public static class AuthenticationException extends AccessDeniedException {
		protected static final String TAG = "AUTHENTICATION_EXCEPTION";
		private static final long serialVersionUID = 1L;

		public AuthenticationException() {
			// This resolves to AuthenticationException's TAG, not AccessDeniedException's, because
			// the static field is looked up in the enclosing class; the parent's String
			// constructor then stores it as the message.
			super(TAG);
		}
		public AuthenticationException(String debug) {
			super(debug);
		}
	}
	
	//REQUEST DOES NOT PASS BASIC SECURITY CHECKS
	public static class BasicParametersMissingException extends AccessDeniedException {
		protected static final String TAG = "BASIC_PARAMETERS_MISSING";
		private static final long serialVersionUID = 1L;

		public BasicParametersMissingException() {
			super(TAG);
		}
		public BasicParametersMissingException(String debug) {
			super(debug);
		}
	}
	
	public static class UpgradeMandatoryException extends CustomResponseException {
		protected static final String TAG = "UGRADE_MANDATORY";
		private static final long serialVersionUID = 1L;

		public UpgradeMandatoryException() {
			super(TAG);
		}
		public UpgradeMandatoryException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			// The body is built without the Meta argument, so request metadata is not echoed back
			// in this response.
			Response retVal = Response.status(Status.OK).entity(new UpgradeMandatoryResponse()).build();
			return retVal;
			}
	}

	
	public static class InvalidCredentialsException extends CustomResponseException {
		protected static final String TAG = "InvalidCredentialsException";
		private static final long serialVersionUID = 1L;		
		
		public InvalidCredentialsException() {
			super(TAG);
		}
		public InvalidCredentialsException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			// Builds the generic body by hand: ok set to 0 marks failure, and the error string
			// tells clients the credentials were rejected, alongside a 401 status.
			FormattedResponse resp = new FormattedResponse();
			resp.setOk(0);
			resp.setError("UNAUTHORIZED");
			resp.setMeta(meta);
			Response retVal = Response.status(Status.UNAUTHORIZED).entity(resp).build();
			return retVal;			
		}
	}

	public static class AccessDeniedException extends CustomResponseException {
		protected static final String TAG = "ACCESS_DENIED";
		private static final long serialVersionUID = 1L;
		
		public AccessDeniedException() {
			super(TAG);
		}
		public AccessDeniedException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(Status.FORBIDDEN).entity(new IntegrityResponses.AccessDeniedResponse()).build();
			return retVal;
			}
	}
	
	public static class MissingParametersException extends BadParameterException {
		protected static final String TAG = "MISSING_PARAMETERS";
		private static final long serialVersionUID = 1L;
		
		public MissingParametersException() {
			super(TAG);
		}
		public MissingParametersException(String debug) {
			super(debug);
		}
	}

}
