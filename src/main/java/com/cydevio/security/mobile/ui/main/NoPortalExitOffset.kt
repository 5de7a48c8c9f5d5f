package com.cydevio.security.mobile.ui.main

/** No-portal top view exit animation: offsets content by the negative full initial width. */
object NoPortalExitOffset : (Int) -> Int {
    /**
     * A negative offset moves the content one full width to the left as it leaves.
     */
    override fun invoke(initialWidth: Int): Int {
        return -initialWidth
    }
}
