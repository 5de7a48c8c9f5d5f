/*
 * Resumes a suspended coroutine with the SDK's response when the callback fires.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cytavio.sdk.data.SDPResponseData
import com.cytavio.sdk.net.SDPCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QueryAddressCallback constructor(private val continuation: Continuation<SDPResponseData>) :
    SDPCallback {
    override fun result(data: SDPResponseData) {
        // Must fire once, because a second resume throws IllegalStateException.
        continuation.resume(data)
    }
}
