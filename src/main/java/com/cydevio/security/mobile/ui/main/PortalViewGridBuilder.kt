/*
 * Builds the portal grid with one item per entry of states.portalData, each rendered by a fresh
 * PortalViewItemContent that also draws its own dividers.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.graphics.Color

internal class PortalViewGridBuilder(
    private val states: MainStates,
    private val activity: MainActivity,
    private val dividerColor: Color
): (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        val portalData = states.portalData
        // Null key and span keep the grid's defaults, which are position-based keys and
        // single-cell spans.
        gridScope.items(portalData.size,
            key = null,
            span = null,
            contentType = PortalViewContentTypeLambda(portalData),
            itemContent = { PortalViewItemContent(portalData, activity, dividerColor, portalData.size)(this, it) })
    }
}
