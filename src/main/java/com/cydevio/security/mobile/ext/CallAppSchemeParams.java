/*
 * Parameter names for the scheme-style call: app id, error code and message, receiver, return
 * scheme, token and type, plus the two constants forResult and forScheme.
 */
package com.cydevio.security.mobile.ext;

public final class CallAppSchemeParams {
    public static final int $stable = 0;
    public static final CallAppSchemeParams INSTANCE = new CallAppSchemeParams();
    public static final String CYDEVIO_APP_ID = "appId";
    /**
     * CYDEVIO_CODE's value is "errorCode". In the SDK key set, by contrast, code and error code
     * are distinct keys.
     */
    public static final String CYDEVIO_CODE = "errorCode";
    public static final String CYDEVIO_ERROR_MSG = "errorMsg";
    public static final String CYDEVIO_RECEIVER = "receiver";
    public static final String CYDEVIO_RETURN_SCHEME = "returnScheme";
    public static final String CYDEVIO_RETURN_TYPE_FOR_RESULT = "forResult";
    public static final String CYDEVIO_RETURN_TYPE_SCHEME = "forScheme";
    public static final String CYDEVIO_TOKEN = "cydevio_token";
    public static final String CYDEVIO_TYPE = "type";

    private CallAppSchemeParams() {
    }
}
