/*
 * Adapts a span function that takes the item to the grid's index-only span callback, with invoke
 * delegating to spanOf.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class PortalViewSpanLambda(
    private val span: LazyGridItemSpanScope.(Int, Any?) -> GridItemSpan,
    private val items: List<*>
): (LazyGridItemSpanScope, Int) -> GridItemSpan{
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return spanOf(
            lazyGridItemSpanScope,
            i
        )
    }

    /**
     * Looks up the item at i and calls span with the scope as receiver; an out-of-range i throws.
     */
    fun spanOf(lazyGridItemSpanScope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return span.invoke(lazyGridItemSpanScope, i, items.get(i))
    }
}
