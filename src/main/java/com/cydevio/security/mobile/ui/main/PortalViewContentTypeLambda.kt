/*
 * Content-type callback that only bounds-checks the index and always returns null.
 */
package com.cydevio.security.mobile.ui.main

internal class PortalViewContentTypeLambda(
    private val items: List<*>
): (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
