/*
 * Int result codes for SDP backend errors; SUCCESS shares the value 1000 with
 * NetWorkErrorCode.SUCCESS.
 */
package com.cydevio.security.mobile.network;

/**
 * SDP后台错误码
 */
public final class SdpErrorCode {
    public static final int $stable = 0;
    public static final int SUCCESS = 1000;
    public static final int JSON_PARSE_ERROR = 1100;
    public static final int SDP_SDK_ERROR = 1200;
    public static final SdpErrorCode INSTANCE = new SdpErrorCode();

    private SdpErrorCode() {
    }
}
