/*
 * Four download stages: pre-download, begin, downloading and success.
 */
package com.cydevio.security.mobile.ext;

import androidx.annotation.Keep;

@Keep
public enum DownloadType {
    PRE_DOWNLOAD,
    BEGIN_DOWNLOAD,
    DOWNLOADING,
    SUCCESS
}
