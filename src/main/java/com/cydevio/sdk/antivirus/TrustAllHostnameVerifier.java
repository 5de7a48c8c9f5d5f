/*
 * Hostname check that hands each call to the platform default HttpsURLConnection verifier and
 * returns its answer.
 */
package com.cydevio.sdk.antivirus;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname覆盖
 * 
 * 
 **/
public final class TrustAllHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
