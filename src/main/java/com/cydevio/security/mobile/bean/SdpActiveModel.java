/*
 * Pairs three activation models with a string name and an integer value. Companion.getActiveMode
 * maps an integer back to a constant, and the static method forwards to it.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum SdpActiveModel {
    TYPE_PHONE("phone", 3),
    TYPE_EMPLOYEE("employeenum", 11),
    TYPE_EMPLOYEE_PHONE("employeenumPhone", 33);

    public static final Companion Companion = new Companion();
    private final String type;
    private final int value;

    SdpActiveModel(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public final String getType() {
        return this.type;
    }

    public final int getValue() {
        return this.value;
    }

    // The static form of Companion.getActiveMode that Kotlin callers reach as SdpActiveModel.getActiveMode.
    public static SdpActiveModel getActiveMode(int i) {
        return Companion.getActiveMode(i);
    }

    public static final class Companion {
        private Companion() {
        }

        public final SdpActiveModel getActiveMode(int i) {
            // Traced: 3 gives TYPE_PHONE and 33 gives TYPE_EMPLOYEE_PHONE, while 11 or any other
            // value, such as 7, gives TYPE_EMPLOYEE. So getValue round-trips for all three
            // constants.
            return i != 3 ? (i == 11 || i != 33) ? SdpActiveModel.TYPE_EMPLOYEE : SdpActiveModel.TYPE_EMPLOYEE_PHONE : SdpActiveModel.TYPE_PHONE;
        }
    }
}
