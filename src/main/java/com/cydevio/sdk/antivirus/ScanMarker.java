/*
 * Empty marker interface that declares no methods.
 */
package com.cydevio.sdk.antivirus;

public interface ScanMarker {
}
