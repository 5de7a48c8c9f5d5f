/*
 * Builds the AnimatedContent transition for a changing String. The new content slides in from the
 * right by its full width while fading in. The old content slides out to the left by its full
 * width while fading out. The offsets come from the no-portal enter and exit objects.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.with

/** Animates OTP text swaps with horizontal slides and fades. */
@OptIn(ExperimentalAnimationApi::class)
object OtpContentTransform : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<String>): ContentTransform {
        // For content 300 px wide, the incoming text starts 300 px to the right and the outgoing
        // text ends 300 px to the left.
        return scope.run {
            (slideInHorizontally(
                initialOffsetX = NoPortalEnterOffset,
            ) + fadeIn()).with(
                slideOutHorizontally(targetOffsetX = NoPortalExitOffset) + fadeOut()
            )
        }
    }
}
