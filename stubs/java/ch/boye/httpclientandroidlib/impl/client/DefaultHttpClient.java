/*
 * Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (the Android repackaging
 * of HttpClient 4, not served by any registry): hands each request on to Apache HttpClient 4.5,
 * with the connect and socket timeouts set in its HttpParams.
 */
package ch.boye.httpclientandroidlib.impl.client;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

public class DefaultHttpClient implements HttpClient {

	private final HttpParams params = new HttpParams();
	// Plain http only: the default https setup clashes with the platform's own org.apache.http
	// classes under Robolectric (NoSuchFieldError INSTANCE); the app fetches over http.
	private final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	@Override
	public HttpResponse execute(HttpGet request) throws IOException {
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
				.setSocketTimeout(HttpConnectionParams.getSoTimeout(params)).build());
		return new HttpResponse(client.execute(request));
	}

	@Override
	public HttpParams getParams() {
		return params;
	}
}
