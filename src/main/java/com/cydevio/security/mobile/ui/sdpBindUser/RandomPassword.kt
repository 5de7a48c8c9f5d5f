/*
 * Produces a six-character string from the start of a random UUID.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import java.util.UUID

object RandomPassword : Function0<String> {
    override fun invoke(): String {
        val uuId = UUID.randomUUID().toString()
        return uuId.substring(0, 6)
    }
}
