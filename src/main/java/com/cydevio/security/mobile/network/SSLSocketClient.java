package com.cydevio.security.mobile.network;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket factory for https server URLs, built on the trust manager of {@link HttpsUtils}.
 */
public final class SSLSocketClient {
    private SSLSocketClient() {
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{HttpsUtils.getTrustManager()}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
