/*
 * Lists three portal kinds, each holding the lowercase string that getType returns: "h5", "scheme"
 * or "sdk".
 */
package com.cydevio.security.mobile.bean;

public enum PortalType {
    H5("h5"),
    SCHEME("scheme"),
    SDK("sdk");

    private final String type;

    PortalType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
