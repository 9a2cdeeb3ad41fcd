/*
 * Stand-in for ch.boye.httpclientandroidlib.HttpResponse (the Android repackaging of HttpClient 4,
 * not served by any registry): wraps the response of Apache HttpClient 4.5, which does the work.
 */
package ch.boye.httpclientandroidlib;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public class HttpResponse {

	private final org.apache.http.HttpResponse response;

	public HttpResponse(org.apache.http.HttpResponse response) {
		this.response = response;
	}

	public StatusLine getStatusLine() {
		return response.getStatusLine();
	}

	public Header[] getHeaders(String name) {
		return response.getHeaders(name);
	}

	public HttpEntity getEntity() {
		return response.getEntity();
	}
}
