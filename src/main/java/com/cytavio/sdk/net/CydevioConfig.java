/*
 * Static activation settings: two getters append fixed SPA paths to the mutable baseActiveUrl on
 * each call, and both timeouts are 10,000 ms.
 */
package com.cytavio.sdk.net;

public class CydevioConfig {
    public static String baseActiveUrl = "http://192.168.1.66:12000/authn";

    public static int ECT_READ_TIME_OUT = 10 * 1000;

    public static int ECT_CONNECT_TIME_OUT = 10 * 1000;

    public static String getSpaActiveCodeUrl(){
        return baseActiveUrl + "/mapi/01/spa/init/apply";
    }

    public static String getSpaActiveUrl(){
        return baseActiveUrl + "/mapi/01/spa/init/active";
    }
}
