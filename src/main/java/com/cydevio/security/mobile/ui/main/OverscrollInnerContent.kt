/*
 * Renders the main screen as a vertically scrollable column. The activity's top view comes first,
 * then a box that stacks the bottom and certification views at its bottom center. Each view gets
 * statesDelegate.value, so reading the State here makes this content recompose when MainStates
 * changes.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.cydevio.security.mobile.R

/** Scrollable main layout: top view above a box holding the bottom and certification views. */
class OverscrollInnerContent(
    private val scrollState: ScrollState,
    private val contentHeight: Float,
    private val activity: MainActivity,
    private val statesDelegate: State<MainStates>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Modifier order matters here. The background paints behind the navigation-bar inset,
        // because the inset padding comes after it. Modifiers placed after verticalScroll apply to
        // the content, so the height fixes the scrolled content at contentHeight dp. The column
        // only scrolls when that height is taller than the space it has.
        Column(
            modifier = Modifier
                .background(colorResource(R.color.window_gray_color))
                .navigationBarsPadding()
                .verticalScroll(scrollState)
                .height(contentHeight.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            activity.TopView(states = statesDelegate.value)
            // zIndex -1 draws this box below the top view wherever the two overlap.
            Box(
                modifier = Modifier
                    .zIndex(-1f),
                contentAlignment = Alignment.BottomCenter,
            ) {
                activity.BottomView(states = statesDelegate.value)
                // Declared after BottomView, so it is drawn over it inside the box; both views
                // align to the bottom center.
                activity.CertificationView(states = statesDelegate.value)
            }
        }
    }
}
