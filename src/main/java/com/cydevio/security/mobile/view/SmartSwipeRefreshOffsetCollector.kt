package com.cydevio.security.mobile.view

import a3.f_2
import a3.i_2

import c8.k_2

import ma.b_2

// Moves the indicator by the dragged amount, clamped to the shown indicator's threshold.
private class SmartSwipeRefreshOffsetCollector(
    private val density: f_2,
    private val state: SmartSwipeRefreshState,
    private val footerThreshold: i_2?,
    private val headerThreshold: i_2?,
) :
    b_2<Float> {
    /**
     * Adds the dragged amount, converted by density, to the current offset.
     */
    override suspend fun emit(value: Float) {
        var indicatorOffset = state.indicatorOffset + density.Z(value)
        // With the footer shown, the offset stays between minus the footer threshold and 0; with
        // the header shown, between 0 and the header threshold.
        indicatorOffset = if (state.footerIsShow) {
            i_2.h(indicatorOffset.coerceAtMost(i_2.h(0)).coerceAtLeast(-(footerThreshold?.m()?:i_2.b.b())))
        } else if (state.headerIsShow) {
            i_2.h(indicatorOffset.coerceAtLeast(i_2.h(0)).coerceAtMost(headerThreshold?.m()?:i_2.b.b()))
        } else {
            // With neither indicator shown, the offset is applied without clamping.
            indicatorOffset
        }
        state.snapToOffset(indicatorOffset)
    }
}
