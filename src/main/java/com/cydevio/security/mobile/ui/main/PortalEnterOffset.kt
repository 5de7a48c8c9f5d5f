package com.cydevio.security.mobile.ui.main

/** Portal top view enter animation: offsets content by the full initial width. */
object PortalEnterOffset : (Int) -> Int {
    /**
     * The width is returned as is, so the content enters from a full width to the right.
     */
    override fun invoke(initialWidth: Int): Int {
        return initialWidth
    }
}
