/*
 * Four list states: refresh down, has more data, no more data, and none.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum RecyclerState {
    REFRESH_DOWN,
    HAS_MORE_DATA,
    NO_MORE_DATA,
    NONE
}
