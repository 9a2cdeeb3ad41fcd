/*
 * Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (the Android repackaging of
 * HttpClient 4, not served by any registry): the Apache HttpClient 4.5 GET request, with abort().
 */
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

	public HttpGet(URI uri) {
		super(uri);
	}
}
