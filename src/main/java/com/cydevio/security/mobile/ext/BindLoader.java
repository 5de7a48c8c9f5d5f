package com.cydevio.security.mobile.ext;

import d8.i_2;

import z7.c_2;

public final class BindLoader<U, T> {
    public static final int $stable = 0;
    private final String key;

    public BindLoader(String key) {
        this.key = key;
    }

    /**
     * Each call returns a new delegate for the same key. thisRef and prop are not read.
     */
    public final c_2<U, T> provideDelegate(U thisRef, i_2<?> prop) {
        return new IntentDelegate<>(this.key);
    }
}
