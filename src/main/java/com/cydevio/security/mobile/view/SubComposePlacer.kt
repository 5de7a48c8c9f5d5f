/*
 * Places the measured content at the origin. placeRelative mirrors x in right-to-left layouts,
 * keeping it at the start edge.
 */
package com.cydevio.security.mobile.view

import androidx.compose.ui.layout.Placeable

internal class SubComposePlacer(
    private val contentPlaceable: Placeable
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(placementScope) {
            contentPlaceable.placeRelative(0, 0)
        }
    }
}
