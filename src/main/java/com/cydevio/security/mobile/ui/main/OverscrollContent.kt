/*
 * Wraps the scrollable main layout in a composition where LocalOverscrollConfiguration is null,
 * which turns off the overscroll effect for scrollables inside it. The scroll state, height,
 * activity and state holder pass through unchanged to OverscrollInnerContent.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State

/** Overscroll configuration: null overscroll effect wrapping [OverscrollInnerContent] */
class OverscrollContent(
    private val scrollState: ScrollState,
    private val contentHeight: Float,
    private val activity: MainActivity,
    private val statesDelegate: State<MainStates>,
) : @Composable () -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun invoke() {
        // A new OverscrollInnerContent is built each time this content lambda runs and is called
        // straight away as a composable.
        CompositionLocalProvider(
            LocalOverscrollConfiguration provides null,
            content = { OverscrollInnerContent(scrollState, contentHeight, activity, statesDelegate)() },
        )
    }
}
