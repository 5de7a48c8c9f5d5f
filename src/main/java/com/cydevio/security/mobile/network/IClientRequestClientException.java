/*
 * IOException subtype thrown when a POST body cannot be rebuilt.
 */
package com.cydevio.security.mobile.network;

import java.io.IOException;

public final class IClientRequestClientException extends IOException {
    public static final int $stable = 0;
}
