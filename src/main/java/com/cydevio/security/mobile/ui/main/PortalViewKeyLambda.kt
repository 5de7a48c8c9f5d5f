/*
 * Adapts an index-and-item key function to one that takes only the index, by looking up the item
 * in the list.
 */
package com.cydevio.security.mobile.ui.main

class PortalViewKeyLambda(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<*>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
