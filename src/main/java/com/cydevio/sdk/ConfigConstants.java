/*
 * Declares compile-time string constants: key names, two start markers and a multi-character
 * separator, so other classes can refer to them by name instead of repeating the literals.
 */
package com.cydevio.sdk;

public class ConfigConstants {
    public static final String KEY_ONLINE_APPID ="onlinedfsid";
    public static final String KEY_ONLINE_SERVICE_URL ="onlinedfsurl";

    public static final String KEY_LOGIN_VIEWPATH="loginViewPath";
    public static final String KEY_SERVICE_URL = "serviceUrl";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_PARENT = "parent";

    public static final String START_THIS = "this";
    public static final String START_ITEM = "item";

    public static final String REPORT_SEPARATOR="&&||";


}
