/*
 * Two scan purposes, active and auth, carrying no extra data.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum ScanType {
    ACTIVE,
    AUTH
}
