/*
 * Builds the header arrow's rotation spec for a transition over an Int state. Every call returns a
 * 500 ms tween, inside a replaceable group and trace events shown only while tracing.
 */
package com.cydevio.security.mobile.view

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Transition spec for the header arrow rotation: a 500 ms tween.
private object RefreshHeaderArrowDegrees : Function3<Transition.Segment<Int>, Composer, Int, FiniteAnimationSpec<Float>> {
    override operator fun invoke(
        transition: Transition.Segment<Int>,
        composer: Composer,
        changed: Int
    ): FiniteAnimationSpec<Float> {
        // Opens a group that endReplaceableGroup below must close before the spec is returned.
        composer.startReplaceableGroup(-2066904022)
        if (isTraceInProgress()) {
            traceEventStart(
                -2066904022,
                changed,
                -1,
                "com.cydevio.security.mobile.view.RefreshHeader.<anonymous>.<anonymous> (RefreshView.kt:374)"
            )
        }
        // The segment's initial and target states are not consulted, so all transitions take 500
        // ms.
        val spec: FiniteAnimationSpec<Float> = tween(500)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceableGroup()
        return spec
    }
}
