package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum ProtectType {
    PROTECT_NONE(0),
    PROTECT_GESTURE(1),
    PROTECT_FINGER(2),
    PROTECT_ALL(3);

    public static final Companion Companion = new Companion();
    private final int type;

    ProtectType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ProtectType getType(int i) {
            // Maps 1, 2 and 3 to gesture, finger and all. Zero, negatives and any other number
            // give PROTECT_NONE.
            return i != 1 ? i != 2 ? i != 3 ? PROTECT_NONE : PROTECT_ALL : PROTECT_FINGER : PROTECT_GESTURE;
        }
    }
}
