/*
 * Stand-in for com.kingdee.emp.net.Response (the shell framework's reply of a request chain; the
 * framework is served by no registry): ok flag, error code and error text.
 */
package com.kingdee.emp.net;

public class Response {

	private final boolean ok;
	private final int errorCode;
	private final String error;

	public Response(boolean ok, int errorCode, String error) {
		this.ok = ok;
		this.errorCode = errorCode;
		this.error = error;
	}

	public boolean isOk() {
		return ok;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getError() {
		return error;
	}
}
