/*
 * Maps failures from the Solr search server to HTTP responses, with each nested exception choosing
 * its own status code and a matching body from SolrResponses that carries the caller's Meta. The
 * status codes are given as raw integers rather than Status constants: 409 for a Solr return code
 * treated as an error, 404 when the requested ad is missing, and 400 for a failed search.
 */
package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.response.SolrResponses;

import javax.ws.rs.core.Response;

public class SolrExceptions {

	// General exception for the return code of Solr server
	public static class SolrStatusCodeException extends CustomResponseException {
		protected static final String TAG = "SolrStatusCodeException";
		private static final long serialVersionUID = 1L;

		public SolrStatusCodeException() {
			super(TAG);
		}

		public SolrStatusCodeException(String debug) {
			super(debug);
		}
		
		public Response build(Meta meta) {
			// 409 Conflict is used whatever the Solr return code was, because the original code is
			// not passed into this exception or its response.
			Response retVal = Response.status(409)
					.entity(new SolrResponses.SolrStatusCodeResponse(meta)).build();
			return retVal;
		}
	}

	public static class SolrAdNotFoundException extends CustomResponseException {
		protected static final String TAG = "SolrAdNotFoundException";
		private static final long serialVersionUID = 1L;

		public SolrAdNotFoundException() {
			super(TAG);
		}

		public SolrAdNotFoundException(String debug) {
			super(debug);
		}

		public Response build(Meta meta) {
			Response retVal = Response.status(404)
					.entity(new SolrResponses.SolrAdNotFoundResponse(meta)).build();
			return retVal;
		}
	}

	public static class SolrSearchException extends CustomResponseException {
		protected static final String TAG = "SolrSearchException";
		private static final long serialVersionUID = 1L;

		public SolrSearchException() {
			super(TAG);
		}

		public SolrSearchException(String debug) {
			super(debug);
		}

		public Response build(Meta meta) {
			Response retVal = Response.status(400)
					.entity(new SolrResponses.SolrSearchResponse(meta)).build();
			return retVal;
		}
	}
}
