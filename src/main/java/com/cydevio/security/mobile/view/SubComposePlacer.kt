package com.cydevio.security.mobile.view

import i2.o0_2

private class SubComposePlacer(
    private val contentPlaceable: o0_2
) : (o0_2.a_2) -> Unit {
    /**
     * Places the content at the layout origin with no offset.
     */
    override fun invoke(placementScope: o0_2.a_2) {
        with(placementScope) {
            contentPlaceable.r(0, 0)
        }
    }
}
