/*
 * Turns the SDK's callback-style activation result back into a suspended coroutine by resuming the
 * waiting continuation with the data it receives.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cytavio.sdk.data.SDPResponseData
import com.cytavio.sdk.net.SDPCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 激活回调
 */

internal class ActiveSdpUserCallback(private val continuation: Continuation<SDPResponseData?>): SDPCallback {
    override fun result(data: SDPResponseData?) {
        continuation.resume(data)
    }
}
