/*
 * Three plain request kinds: active, un-active and no-encrypt, with no data.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum RequestType {
    ACTIVE,
    UN_ACTIVE,
    NO_ENCRYPT
}
