/*
 * Stand-in for com.kingdee.emp.net.HttpRemoter (the shell framework's shared HTTP access; the
 * framework is served by no registry): one shared client, 3 s to connect, 5 s to read.
 */
package com.kingdee.emp.net;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;

public class HttpRemoter {

	private static HttpRemoter cloudRemoter;

	private final HttpClient httpClient = new DefaultHttpClient();

	private HttpRemoter() {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
	}

	public static synchronized HttpRemoter getCloudRemoter() {
		if (cloudRemoter == null) {
			cloudRemoter = new HttpRemoter();
		}
		return cloudRemoter;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
