/*
 * Opens HTTP or HTTPS connections and posts JSON bodies, returning the response text as a String.
 * Static setup creates a shared TLS SSLContext. getConnection opens a plain connection for http
 * URLs and routes https URLs through setSSL, which installs that context's socket factory.
 * postIDaasServerData builds on getConnection and reports failures as small JSON status strings
 * instead of throwing.
 */
package com.cytavio.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SimpleHttp {

    /**
     * Created in the static block; if setup fails it stays null, setSSL then throws, and
     * getConnection catches that and returns null.
     */
    private static SSLContext sslcontext = null;
    private static KeyStore keyStore;
    private static CertificateFactory cerFactory;
    private static String TAG = "xdsd_SimpleHttpClient";
    private static int TIME_OUT = 100000000;
    private static String CHARSET = "utf-8";

    private static String PREFIX = "--", LINE_END = "\r\n";

    static {
        // Setup failures are printed and leave the affected fields null instead of failing class
        // loading.
        try {
            sslcontext = SSLContext.getInstance("TLS");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            cerFactory = CertificateFactory.getInstance("X.509");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得链接
     *
     * @param urlString 链接地址
     */
    public static HttpURLConnection getConnection(String urlString) {
        if (urlString != null && (urlString.startsWith("http://") || urlString.startsWith("https://"))) {
            try {
                URL url = new URL(urlString);
                if (urlString.startsWith("http://")) {
                    return (HttpURLConnection) url.openConnection();
                } else {
                    return setSSL(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posts implement as a UTF-8 JSON body and returns the body on HTTP 200. Any other status
     * returns a JSON string holding just that code, so 500 gives {"status":500}. Any exception
     * gives {"status":404}, and an unusable URL gives an empty string because getConnection
     * returned null.
     */
    public static String postIDaasServerData(String uriString, String implement) {
        String responseContent = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnection(uriString);
            if (connection != null) {
                connection.setReadTimeout(CydevioConfig.ECT_READ_TIME_OUT);
                connection.setConnectTimeout(CydevioConfig.ECT_CONNECT_TIME_OUT);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                if (outputStream != null) {
                    outputStream.write(implement.getBytes(StandardCharsets.UTF_8));
                    // getResponseCode sends the request, so the body must be written before this
                    // call.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                        int size = 0;
                        byte[] datas = new byte[1024];
                        // Reads until read returns -1 or 0, copying only the bytes actually read.
                        do {
                            size = inputStream.read(datas);
                            if (size > 0) {
                                arrayOutputStream.write(datas, 0, size);
                            }
                        } while (size > 0);
                        // Decodes with the platform default charset, while the request was encoded
                        // as UTF-8.
                        responseContent = arrayOutputStream.toString();
                        arrayOutputStream.close();
                        inputStream.close();
                    } else {
                        responseContent = "{\"status\":" + code + "}";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseContent = "{\"status\":404}";
        } finally {
            // Disconnect runs on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseContent;
    }

    /**
     * init with null arguments uses the platform default key and trust managers; the shared
     * context is re-initialized on every call.
     */
    public static HttpsURLConnection setSSL(URL url) throws KeyManagementException, IOException {
        // default trust managers of the platform
        sslcontext.init(null, null, null);
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        httpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
        return httpsURLConnection;
    }

    public static class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    public static class MyX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
