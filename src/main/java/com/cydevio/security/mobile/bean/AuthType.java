/*
 * Pairs face and voice authentication with the string codes "6" and "7". The Companion tests a raw
 * code against each of them.
 */
package com.cydevio.security.mobile.bean;

import androidx.annotation.Keep;

@Keep
public enum AuthType {
    FACE("6"),
    VOICE("7");

    public static final Companion Companion = new Companion();
    private final String type;

    AuthType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    // The static form of Companion.isFaceType that Kotlin callers reach as AuthType.isFaceType.
    public static boolean isFaceType(String authType) {
        return Companion.isFaceType(authType);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * equals is called on the constant, so a null authType yields false instead of throwing.
         * For example, "6" gives true and "7" gives false.
         */
        public final boolean isFaceType(String authType) {
            return AuthType.FACE.getType().equals(authType);
        }

        public final boolean isVoiceType(String authType) {
            return AuthType.VOICE.getType().equals(authType);
        }
    }
}
