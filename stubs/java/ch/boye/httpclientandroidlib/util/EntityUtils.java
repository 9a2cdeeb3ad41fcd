/*
 * Stand-in for ch.boye.httpclientandroidlib.util.EntityUtils (the Android repackaging of
 * HttpClient 4, not served by any registry): hands on to Apache HttpCore's EntityUtils.
 */
package ch.boye.httpclientandroidlib.util;

import java.io.IOException;

import org.apache.http.HttpEntity;

public final class EntityUtils {

	private EntityUtils() {
	}

	public static byte[] toByteArray(HttpEntity entity) throws IOException {
		return org.apache.http.util.EntityUtils.toByteArray(entity);
	}
}
