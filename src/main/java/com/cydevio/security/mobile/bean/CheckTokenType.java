/*
 * Maps the token-check outcomes confirm, cancel and other to the codes "1", "2" and "4".
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum CheckTokenType {
    CONFIRM("1"),
    CANCEL("2"),
    OTHER("4");

    private final String type;

    CheckTokenType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
