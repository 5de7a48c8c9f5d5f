/*
 * Holds string keys, all sharing one prefix, for the SDK-style call parameters: app id, ap id,
 * code, error code and message, package name, result, server URL, target class and type. The
 * private constructor leaves INSTANCE as the only object.
 */
package com.cydevio.security.mobile.ext;

public final class CallAppSDKParams {
    public static final int $stable = 0;
    public static final CallAppSDKParams INSTANCE = new CallAppSDKParams();
    public static final String CYDEVIO_APP_ID = "_trusfortapi_appid";
    public static final String CYDEVIO_AP_ID = "_trusfortapi_apid";
    public static final String CYDEVIO_CODE = "_trusfortapi_code";
    /**
     * Code and error code are separate keys here, so a caller can read both without collision.
     */
    public static final String CYDEVIO_ERROR_CODE = "_trusfortapi_errorcode";
    public static final String CYDEVIO_ERROR_MSG = "_trusfortapi_errormsg";
    public static final String CYDEVIO_PACKAGE_NAME = "_trusfortapi_packagename";
    public static final String CYDEVIO_RESULT = "_trusfortapi_result";
    public static final String CYDEVIO_SERVER_URL = "_trusfortapi_serverurl";
    public static final String CYDEVIO_TARGET_CLASS = "_trusfortapi_targetclass";
    public static final String CYDEVIO_TYPE = "_trusfortapi_type";

    private CallAppSDKParams() {
    }
}
