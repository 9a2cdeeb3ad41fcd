/*
 * Stand-in for ch.boye.httpclientandroidlib.params.HttpConnectionParams (the Android repackaging
 * of HttpClient 4, not served by any registry): sets and reads the timeouts in HttpParams (ms).
 */
package ch.boye.httpclientandroidlib.params;

public final class HttpConnectionParams {

	private HttpConnectionParams() {
	}

	public static void setConnectionTimeout(HttpParams params, int timeout) {
		params.connectionTimeout = timeout;
	}

	public static void setSoTimeout(HttpParams params, int timeout) {
		params.soTimeout = timeout;
	}

	public static int getConnectionTimeout(HttpParams params) {
		return params.connectionTimeout;
	}

	public static int getSoTimeout(HttpParams params) {
		return params.soTimeout;
	}
}
