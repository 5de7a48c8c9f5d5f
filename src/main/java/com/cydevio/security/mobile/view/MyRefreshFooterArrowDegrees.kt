/*
 * Supplies the spec for a transition's Float arrow rotation: whatever segment it is given, it
 * returns a 500 ms tween. The work sits inside a replaceable composer group and optional trace
 * events, so the runtime can track each call.
 */
package com.cydevio.security.mobile.view

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Transition spec for the footer arrow rotation: a 500 ms tween.
private object MyRefreshFooterArrowDegrees : Function3<Transition.Segment<Int>, Composer, Int, FiniteAnimationSpec<Float>> {
    override operator fun invoke(
        transition: Transition.Segment<Int>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Float> {
        // This group must be closed by endReplaceableGroup before returning, or the composer's
        // group stack is left unbalanced.
        composer.startReplaceableGroup(162304878)
        if (isTraceInProgress()) {
            traceEventStart(
                162304878,
                changed,
                -1,
                "com.cydevio.security.mobile.view.MyRefreshFooter.<anonymous>.<anonymous> (RefreshView.kt:444)"
            )
        }
        // The segment is ignored, so every change of the Int state animates over the same 500 ms
        // with tween's default easing.
        val spec: FiniteAnimationSpec<Float> = tween(500)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
