package com.cydevio.security.mobile.view

import a3.i_2
import androidx.compose.runtime.O
import androidx.compose.runtime.Y
import androidx.compose.runtime.Z

import e1.g_2

import i2.o0_2
import i2.t0_2

import v7.r_2

/**
 * Passes the measured header and footer heights into the content, with 0 for any disabled
 * indicator.
 */
private class SubComposeContent(
    private val content: r_2<i_2, i_2, g_2, Int, Unit>,
    private val isNeedRefresh: Boolean,
    private val subcomposeLayout: t0_2,
    private val headerIndicatorPlaceable: o0_2,
    private val isNeedLoadMore: Boolean,
    private val footerIndicatorPlaceable: o0_2,
    private val dirty: Int
) : (g_2, Int) -> Unit {
    override fun invoke(composer: g_2, changed: Int) {
        // Skips recomposition when the changed flags report no changes and the composer allows
        // skipping.
        if ((changed and 0xb) == 2 && composer.s()) {
            composer.z()
        } else {
            if (O()) {
                Z(
                    969029407,
                    changed,
                    -1,
                    "com.cydevio.security.mobile.view.SubComposeSmartSwipeRefresh.<anonymous>.<anonymous>.<anonymous> (RefreshView.kt:336)"
                )
            }
            // The header and footer heights are converted from pixels to density units; with
            // isNeedRefresh false, header height 0 is passed.
            content.invoke(
                i_2.e(
                    if (isNeedRefresh) subcomposeLayout.X(headerIndicatorPlaceable.L0()) else i_2.h(
                        0
                    )
                ),
                i_2.e(if (isNeedLoadMore) subcomposeLayout.X(footerIndicatorPlaceable.L0()) else i_2.h(0)),
                composer,
                dirty shr 6 and 0x380
            )
            if (O()) {
                Y()
            }
        }
    }
}
