/*
 * Stateless singleton action that does nothing, for places that require a no-argument callback.
 */
package com.cydevio.security.mobile.ui.main

internal object InitEventNoOp : () -> Unit {
    override fun invoke() {}
}
