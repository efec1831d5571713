package com.jalvelia.android.newproducts.common.REST;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * Runs one REST request on the client and context it is given, so that the session cookie
 * persists between calls. Parameters go in the query string for GET and DELETE and as a form body
 * for POST and PUT; null values are left out. An HTTP error status is not an exception: the caller
 * reads it from getResponseCode. A failed connection throws.
 */
public class RestClient {

	private final String url;
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private final ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	private String response;
	private int responseCode;

	public RestClient(String url) {
		this.url = url;
	}

	public void addHeader(String name, String value) {
		if (value != null) {
			headers.add(new BasicNameValuePair(name, value));
		}
	}

	public void addParam(String name, String value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public void execute(RequestMethod method, DefaultHttpClient client, HttpContext context) throws Exception {
		String query = params.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		HttpRequestBase request;
		switch (method) {
		case POST:
			request = new HttpPost(url);
			break;
		case PUT:
			request = new HttpPut(url);
			break;
		case DELETE:
			request = new HttpDelete(query);
			break;
		default:
			request = new HttpGet(query);
			break;
		}
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}
		if (request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		HttpResponse httpResponse = client.execute(request, context);
		responseCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity entity = httpResponse.getEntity();
		response = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
