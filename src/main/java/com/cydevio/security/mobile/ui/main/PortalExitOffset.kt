package com.cydevio.security.mobile.ui.main

/** Portal top view exit animation: offsets content by the negative full initial width. */
object PortalExitOffset : (Int) -> Int {
    /**
     * The width is negated, so the content leaves a full width to the left.
     */
    override fun invoke(initialWidth: Int): Int {
        return -initialWidth
    }
}
