/*
 * Bridges the SDK's callback to a suspended coroutine by resuming the continuation with the
 * response data passed to result.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cytavio.sdk.data.SDPResponseData
import com.cytavio.sdk.net.SDPCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SendVerifyCodeCallback(private val continuation: Continuation<SDPResponseData>) :
    SDPCallback {
    override fun result(data: SDPResponseData) {
        continuation.resume(data)
    }
}
