/*
 * Groups account-related failures as nested exceptions, and each one turns into a JAX-RS Response
 * through build(meta), which the logging build in CustomResponseException calls after recording
 * the error. The no-argument constructor uses the class's TAG constant as the exception message,
 * while the String constructor records the caller's debug text instead. Neither choice affects the
 * response body, which comes only from the response type and the Meta passed in.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.AccountResponses;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class AccountExceptions {
	
	public static class InvalidEmailException extends CustomResponseException {
		protected static final String TAG = "InvalidEmailException";
		private static final long serialVersionUID = 1L;

		public InvalidEmailException() {
			// Inside a nested class, TAG resolves to that class's own constant, so getMessage()
			// here returns "InvalidEmailException".
			super(TAG);
			
		}
		public InvalidEmailException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(Status.BAD_REQUEST).entity(new AccountResponses.InvalidEmailResponse(meta)).build();
			return retVal;
		}		
	}

	public static class EmailAlreadyTakenException extends CustomResponseException {
		protected static final String TAG = "EmailAlreadyTakenException";
		private static final long serialVersionUID = 1L;

		public EmailAlreadyTakenException() {
			super(TAG);
			
		}
		public EmailAlreadyTakenException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(Status.GONE).entity(new AccountResponses.InvalidEmailResponse(meta)).build();
			return retVal;
		}		
	}
	
	public static class MailSendException extends CustomResponseException {
		protected static final String TAG = "MailSendException";
		private static final long serialVersionUID = 1L;

		public MailSendException() {
			super(TAG);
			
		}
		public MailSendException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			Response retVal = Response.status(Status.OK).entity(new AccountResponses.MailSendResponse(meta)).build();
			return retVal;
		}		
	}
}
