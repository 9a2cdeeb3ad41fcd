/*
 * Stand-in for ch.boye.httpclientandroidlib.params.HttpParams (the Android repackaging of
 * HttpClient 4, not served by any registry): holds the two timeouts the app sets (0 = none).
 */
package ch.boye.httpclientandroidlib.params;

public class HttpParams {

	int connectionTimeout;
	int soTimeout;
}
