/*
 * Maps numeric activation-mode codes to five constants, each carrying a string name that getType
 * returns. The lookup lives on the Kotlin-style Companion singleton, and the static getActiveMode
 * forwards to it.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum ActiveMode {
    TYPE_EMAIL("email"),
    TYPE_PHONE("phone"),
    TYPE_EMPLOYEE("employeenum"),
    TYPE_EMPLOYEE_PHONE("employeenumPhone"),
    TYPE_EMPLOYEE_EMAIL("employeenumEmail");

    public static final Companion Companion = new Companion();
    /**
     * This is the name that getType returns, for example "employeenumPhone" for
     * TYPE_EMPLOYEE_PHONE.
     */
    private final String type;

    ActiveMode(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    // The static form of Companion.getActiveMode that Kotlin callers reach as ActiveMode.getActiveMode.
    public static ActiveMode getActiveMode(String mode) {
        return Companion.getActiveMode(mode);
    }

    public static final class Companion {
        private Companion() {
        }

        // "3" and any unknown code map to TYPE_EMPLOYEE
        public final ActiveMode getActiveMode(String mode) {
            // mode must not be null, because a switch on a String dereferences it and throws
            // NullPointerException. Traced: "4" gives TYPE_EMPLOYEE_PHONE, and "9" falls to
            // TYPE_EMPLOYEE.
            switch (mode) {
                case "1":
                    return ActiveMode.TYPE_EMAIL;
                case "2":
                    return ActiveMode.TYPE_PHONE;
                case "4":
                    return ActiveMode.TYPE_EMPLOYEE_PHONE;
                case "5":
                    return ActiveMode.TYPE_EMPLOYEE_EMAIL;
                default:
                    return ActiveMode.TYPE_EMPLOYEE;
            }
        }
    }
}
