/*
 * Draws a full background ring and, on top of it, a round-capped progress arc, both sized from the
 * canvas width. The arc is drawn inside a -90 degree rotation, so its angles count from the top
 * instead of from the right.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate

/** No-portal top view: background ring plus progress arc. */
class NoPortalCircleDrawer(
    private val circleColor: Color,
    private val circleWidth: Float,
    private val progressColor: Color,
    private val startAngle: Float,
    private val progressWidth: Float,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The radius is half the width, so the ring fits a square canvas; drawCircle centers on
        // the canvas unless a center is given.
        canvas.drawCircle(
            color = circleColor,
            radius = canvas.size.width / 2,
            style = Stroke(circleWidth),
        )
        // Rotated so that angle 0 points to the top
        canvas.rotate(-90f) {
            // The arc runs from startAngle around to the full circle. With startAngle 90 it sweeps
            // 270 degrees and ends back at the top. Its size uses the width twice, so it stays
            // circular even when the height differs.
            drawArc(
                color = progressColor,
                startAngle = startAngle,
                sweepAngle = 360 - startAngle,
                useCenter = false,
                size = Size(canvas.size.width, canvas.size.width),
                style = Stroke(progressWidth, cap = StrokeCap.Round),
            )
        }
    }
}
