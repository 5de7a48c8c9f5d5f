package com.cydevio.security.mobile.ui.main

/** No-portal top view enter animation: offsets content by the full initial width. */
object NoPortalEnterOffset : (Int) -> Int {
    /**
     * A positive offset starts the content one full width to the right of its final place.
     */
    override fun invoke(initialWidth: Int): Int {
        return initialWidth
    }
}
