package com.jalvelia.android.common.network;

/**
 * What a RESTRequestCustom call gave back: status code, reason phrase and body text.
 */
public class RESTResponse {
	private int statusCode;
	private String status;
	private String entity;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
}
