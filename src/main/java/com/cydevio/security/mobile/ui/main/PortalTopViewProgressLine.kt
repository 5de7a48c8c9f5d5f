/*
 * Draws the header progress line: a full-width background line, then a foreground line that covers
 * the progress share of the width, measured from the right end.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class PortalTopViewProgressLine(
    private val states: MainStates,
    private val lineBehindColor: Color,
    private val lineFontColor: Color
): (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val gap = (states.progress / 100) * drawScope.size.width
        drawScope.drawLine(
            lineBehindColor,
            start = Offset(0f, 0f),
            end = Offset(drawScope.size.width, drawScope.size.height),
            strokeWidth = 5f,
        )
        // Drawn second so it covers the background; with gap 100 on a 400-wide canvas it spans x
        // 300 to 400.
        drawScope.drawLine(
            lineFontColor,
            start = Offset(drawScope.size.width - gap, 0f),
            end = Offset(drawScope.size.width, drawScope.size.height),
            strokeWidth = 5f,
        )
    }
}
