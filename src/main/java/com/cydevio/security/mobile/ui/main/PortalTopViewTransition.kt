/*
 * Content transform for the header's String-keyed animated content: new content slides in from the
 * left while fading in, and old content slides out to the left while fading out.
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

@OptIn(ExperimentalAnimationApi::class)
internal object PortalTopViewTransition : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    /**
     * Each offset lambda receives the full content width, so the motion spans one whole width to
     * the left.
     */
    override fun invoke(transition: AnimatedContentTransitionScope<String>): ContentTransform {
        // 自定义进入动画
        val enterTransition = slideInHorizontally(
            initialOffsetX = { height -> -height }
        ).plus(fadeIn())
        // 自定义退出动画
        val exitTransition = slideOutHorizontally(
            targetOffsetX = { height -> -height }
        ).plus(fadeOut())

        return enterTransition with exitTransition
    }
}
