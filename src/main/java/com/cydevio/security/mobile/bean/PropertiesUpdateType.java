/*
 * Four plain outcomes: a properties update, app update success or error, and current-last-version.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum PropertiesUpdateType {
    PROPERTIES_UPDATE,
    APP_UPDATE_SUCCESS,
    APP_UPDATE_ERROR,
    APP_CURRENT_LAST_VERSION
}
