/*
 * Checked exception type that declares nothing beyond one static constant.
 */
package com.cydevio.security.mobile.network;

public final class ClientNetWorkException extends Exception {
    public static final int $stable = 0;
}
