/*
 * Models a download's states: begun, in progress with an integer progress, succeeded with its
 * file, or failed with its throwable.
 */
package com.cydevio.security.mobile.ext

import java.io.File

sealed class DownloadState {
    object DownLoadBegin : DownloadState()
    data class InProgress(val progress: Int) : DownloadState()
    data class Success(val file: File) : DownloadState()
    data class Error(val throwable: Throwable) : DownloadState()
}
