/*
 * Turns each drag delta in pixels into a Dp offset and snaps the shared state to it. A shown
 * footer keeps the offset between minus its threshold and zero. A shown header keeps it between
 * zero and its threshold; a null threshold leaves that side open.
 */
package com.cydevio.security.mobile.view

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import kotlinx.coroutines.flow.FlowCollector

// Moves the indicator by the dragged amount, clamped to the shown indicator's threshold.
internal class SmartSwipeRefreshOffsetCollector(
    private val density: Density,
    private val state: SmartSwipeRefreshState,
    private val footerThreshold: Dp?,
    private val headerThreshold: Dp?,
) :
    FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        var indicatorOffset = state.indicatorOffset + with(density) { value.toDp() }
        // Example: offset 50dp, header threshold 60dp, a 20dp drag gives 70dp, clamped to 60dp.
        indicatorOffset = if (state.footerIsShow) {
            indicatorOffset.coerceAtMost(Dp(0f)).coerceAtLeast(-(footerThreshold?:Dp.Infinity))
        } else if (state.headerIsShow) {
            indicatorOffset.coerceAtLeast(Dp(0f)).coerceAtMost(headerThreshold?:Dp.Infinity)
        } else {
            indicatorOffset
        }
        state.snapToOffset(indicatorOffset)
    }
}
