package com.cydevio.security.mobile.ext

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Reads angle on each layer pass, so changing its value re-rotates without recomposing.
 */
private class AppLoadingDialogRotation(
    val angle: MutableState<kotlin.Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Rotates the loading indicator by the current animated angle
        graphicsLayer.rotationZ = angle.value
    }
}
