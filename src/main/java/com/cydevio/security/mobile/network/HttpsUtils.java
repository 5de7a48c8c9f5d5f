package com.cydevio.security.mobile.network;

import com.cydevio.sdk.antivirus.TrustAllManager;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for https server URLs: it accepts every certificate chain (the SDK's TrustAllManager).
 */
public final class HttpsUtils {
    private HttpsUtils() {
    }

    public static X509TrustManager getTrustManager() {
        return new TrustAllManager();
    }
}
