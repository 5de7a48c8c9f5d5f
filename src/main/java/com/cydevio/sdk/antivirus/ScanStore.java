package com.cydevio.sdk.antivirus;

/**
 * 持久化存储接口 *
 */
public interface ScanStore {
}
