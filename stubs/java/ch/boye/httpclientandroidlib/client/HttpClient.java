/*
 * Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (the Android repackaging of
 * HttpClient 4, not served by any registry); implemented on Apache HttpClient 4.5.
 */
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpParams;

public interface HttpClient {

	HttpResponse execute(HttpGet request) throws IOException;

	HttpParams getParams();
}
