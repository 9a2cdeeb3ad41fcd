/*
 * Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (the Android repackaging
 * of HttpClient 4, not served by any registry): hands each request on to a new client of the
 * platform's own org.apache.http (kept on the device for apps targeting below API 28, and ahead of
 * HttpClient 4.5 under Robolectric), with the connect and socket timeouts set in its HttpParams.
 */
package ch.boye.httpclientandroidlib.impl.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

public class DefaultHttpClient implements HttpClient {

	private final HttpParams params = new HttpParams();

	@Override
	public HttpResponse execute(HttpGet request) throws IOException {
		org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
		org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(),
				HttpConnectionParams.getConnectionTimeout(params));
		org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(),
				HttpConnectionParams.getSoTimeout(params));
		return new HttpResponse(client.execute(request));
	}

	@Override
	public HttpParams getParams() {
		return params;
	}
}
