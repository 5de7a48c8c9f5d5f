package com.cydevio.security.mobile.network;

import w7.f_2;
import w7.l_2;

public final class ResultErrorException extends Exception {
    private final int status;
    private final String responseMsg;
    public static final int $stable = 0;

    public ResultErrorException() {
        // Defaults: status -1 and an empty message.
        this(0, (String)null, 3, (f_2)null);
    }

    public ResultErrorException(int status, String responseMsg) {
       super();
        // The message must be non-null; the defaults constructor supplies an empty string instead.
        l_2.g(responseMsg, "responseMsg");
        this.status = status;
        this.responseMsg = responseMsg;
    }

    public ResultErrorException(int status, String responseMsg, int defaultsMask, f_2 marker) {
        // Bit 1 replaces status with -1 and bit 2 replaces the message with an empty string.
        this((defaultsMask & 1) != 0 ? -1 : status, (defaultsMask & 2) != 0 ? "" : responseMsg);
    }

    public final String getResponseMsg() {
        return this.responseMsg;
    }

    public final int getStatus() {
        return this.status;
    }
}
