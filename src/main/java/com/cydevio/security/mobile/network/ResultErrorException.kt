package com.cydevio.security.mobile.network

/**
 * Defaults: status -1 and an empty message. Kotlin callers name the message `msg`.
 */
class ResultErrorException(val status: Int = -1, msg: String = "") : Exception() {
    val responseMsg: String = msg
}
