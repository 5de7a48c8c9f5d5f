/*
 * Kotlin property-delegate provider: provideDelegate ignores the owner and property and returns an
 * IntentDelegate built from the stored key.
 */
package com.cydevio.security.mobile.ext;

import kotlin.reflect.KProperty;

import kotlin.properties.ReadOnlyProperty;

public final class BindLoader<U, T> {
    public static final int $stable = 0;
    private final String key;

    public BindLoader(String key) {
        this.key = key;
    }

    public final ReadOnlyProperty<U, T> provideDelegate(U thisRef, KProperty<?> prop) {
        return new IntentDelegate<>(this.key);
    }
}
