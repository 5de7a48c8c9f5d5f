/*
 * Draws a list row whose foreground content can be dragged left to reveal a row of equal-width
 * slide buttons behind it, and turns taps on those buttons into a button index. SwipeItem keeps a
 * two-anchor swipe state (0 closed, 1 open). It reports through onCurrentIndexChange while its
 * content sits left of rest, and closes itself once the caller's currentSwipeIndex names another
 * row. Taps made while open go through clickSwipe, which maps the tap's x position to a button
 * counted from the right edge.
 */
package com.cydevio.security.mobile.view

import android.annotation.SuppressLint
import android.content.res.Resources

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.launch

@SuppressLint("CoroutineCreationDuringComposition")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeItem(
    currentIndex: Int = 0,
    currentSwipeIndex: Int = 0,
    height: Dp = 90.dp,
    slideWidth: Dp = 90.dp,
    slideNumber: Int = 1,
    itemMaxWidth: Int = Resources.getSystem().displayMetrics.widthPixels,
    slideContent: @Composable RowScope.() -> Unit,
    content: @Composable BoxScope.() -> Unit,
    onCurrentIndexChange: () -> Unit,
    onSwipeItemClick: (Int, Int) -> Unit
) {
    val swipeableState = rememberSwipeableState(0);
    val scope = rememberCoroutineScope();
    // The open anchor is the width of all slide buttons in pixels, so a fully opened row shows
    // exactly that many buttons.
    val offsetX = with(LocalDensity.current) { (slideWidth * slideNumber).toPx() }
    // This is the width of one button in whole pixels, which clickSwipe uses to slice the tap
    // position into bands.
    val widWidth = with(LocalDensity.current) { slideWidth.toPx().toInt() }
    val anchors = mapOf(0f to 0, -offsetX to 1)
    // This runs during composition and closes this row when another row is the active one. The
    // isAnimationRunning check stops each recomposition from launching another close animation.
    if (swipeableState.currentValue == 1 && currentSwipeIndex != currentIndex && !swipeableState.isAnimationRunning){
        scope.launch {
            swipeableState.animateTo(0)
        }
    }

    Box(
        modifier = Modifier
            .height(height)
            .pointerInput(Unit){
                // Taps only act when the row is open, and a tap that hits a button also closes the
                // row afterwards.
                detectTapGestures (
                    onTap = {
                        if (swipeableState.currentValue == 1) {
                            val clickIndex = clickSwipe(itemMaxWidth, widWidth, slideNumber, it)
                            if (clickIndex != -1) {
                                onSwipeItemClick(currentIndex, clickIndex)
                                scope.launch{
                                    swipeableState.animateTo(0)
                                }
                            }
                        }
                    }
                )
            }
    ) {
        // Declared first in the Box, the buttons are drawn underneath the content box that
        // follows.
        Row(modifier = Modifier
            .fillMaxWidth(),
            content = slideContent)
        // 内容
        Box(
            modifier = Modifier
                .swipeable(
                    state = swipeableState,
                    anchors = anchors,
                    orientation = Orientation.Horizontal,
                    thresholds = { _, _ -> FractionalThreshold(0.4f) },
                )
                .offset {
                    // The offset block runs again each time the swipe offset changes. Because of
                    // that, the callback fires repeatedly while the row is left of rest.
                    if (swipeableState.offset.value < 0) {
                        onCurrentIndexChange()
                    }
                    IntOffset(
                        x = if (!swipeableState.offset.value.isNaN()) {
                            // With offsetX 270, an offset of -300 becomes -270, an offset of 20
                            // becomes 0, and an offset of -120.4 becomes -120.
                            if (abs(swipeableState.offset.value) > offsetX) {
                                -offsetX.roundToInt()
                            } else if (swipeableState.offset.value > 0){
                                0
                            } else {
                                swipeableState.offset.value.roundToInt()
                            }
                        } else {
                            // A NaN offset shifts the content right by itemMaxWidth.
                            itemMaxWidth
                        },
                        y = 0,
                    )
                },
            content = content
        )
    }
}

// Index of the slide button under the tap, counted from the right edge; -1 if none.
fun clickSwipe(itemMaxWidth: Int, swipeWidth: Int, slideNumber: Int, offset: Offset): Int {
    for (index in 0..slideNumber) {
        // Bands are measured from itemMaxWidth with strict bounds. With itemMaxWidth 1080,
        // swipeWidth 270 and slideNumber 1, a tap at x 900 gives 0, while taps at x 500 or exactly
        // 810 give -1.
        if (offset.x > (itemMaxWidth - (index + 1) * swipeWidth) && itemMaxWidth - index * swipeWidth > offset.x) {
            return index
        }
        if (index == slideNumber) {
            return -1
        }
    }
    return -1
}
