package com.cydevio.security.mobile.view

import androidx.compose.animation.core.Transition
import androidx.compose.runtime.O
import androidx.compose.runtime.Y
import androidx.compose.runtime.Z

import e1.g_2

import o0.b0_2
import o0.h_2

// Transition spec for the footer arrow rotation: a 500 ms tween.
private object MyRefreshFooterArrowDegrees : Function3<Transition.b_2<Int>, g_2, Int, b0_2<Float>> {
    /**
     * Begins and ends a composer group keyed 162304878 around the spec; the begin and end calls
     * must stay paired.
     */
    override operator fun invoke(
        transition: Transition.b_2<Int>,
        composer: g_2,
        changed: Int
    ): b0_2<Float> {
        composer.e(162304878)
        if (O()) {
            Z(
                162304878,
                changed,
                -1,
                "com.cydevio.security.mobile.view.MyRefreshFooter.<anonymous>.<anonymous> (RefreshView.kt:444)"
            )
        }
        // The arrow rotation animates over 500 ms.
        val spec: b0_2<Float> = h_2.i(500)
        if (O()) {
            Y()
        }
        composer.K()
        return spec
    }
}
