package com.cydevio.security.mobile.ui.main

/**
 * Adapts an index-and-item key function to the index-only form by looking the item up in items.
 */
class PortalViewKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<*>
): (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }

}
