package com.cydevio.security.mobile.face

import android.graphics.Rect

/**
 * The round frame the face must sit in, within the camera preview.
 */
object FaceDetectRoundView {
    /** Share of the preview width the round frame spans. */
    private const val FRAME_WIDTH_RATIO = 0.66f

    /**
     * The detect rectangle in preview pixels: a square of FRAME_WIDTH_RATIO of the preview width, centred
     * horizontally and placed a little above the middle, as the hint image is. displayWidth is the screen
     * width the preview is scaled to; the rectangle is in preview coordinates, so it does not depend on it.
     */
    @JvmStatic
    fun getPreviewDetectRect(displayWidth: Int, previewWidth: Int, previewHeight: Int): Rect {
        val side = (previewWidth * FRAME_WIDTH_RATIO).toInt()
        val left = (previewWidth - side) / 2
        val centerY = (previewHeight / 2 - previewHeight * 0.05f).toInt()
        val top = (centerY - side / 2).coerceAtLeast(0)
        return Rect(left, top, left + side, (top + side).coerceAtMost(previewHeight))
    }
}
