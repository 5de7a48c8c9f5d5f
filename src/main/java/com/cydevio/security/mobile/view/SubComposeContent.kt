/*
 * Composes the caller's content, passing the header and footer indicator heights in Dp so the
 * content can allow for them. An indicator that is not needed contributes 0dp. The call follows
 * the composer's skip check and is bracketed by trace events while tracing is active.
 */
package com.cydevio.security.mobile.view

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Dp

private class SubComposeContent(
    private val content: Function4<Dp, Dp, Composer, Int, Unit>,
    private val isNeedRefresh: Boolean,
    private val subcomposeLayout: SubcomposeMeasureScope,
    private val headerIndicatorPlaceable: Placeable,
    private val isNeedLoadMore: Boolean,
    private val footerIndicatorPlaceable: Placeable,
    private val dirty: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed bits match this pattern and the composer allows skipping, the previous
        // output is kept and content is not called.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    969029407,
                    changed,
                    -1,
                    "com.cydevio.security.mobile.view.SubComposeSmartSwipeRefresh.<anonymous>.<anonymous>.<anonymous> (RefreshView.kt:336)"
                )
            }
            // Placeable heights are in pixels and are converted with the measure scope's density.
            // For example, a 120px header at density 3 becomes 40dp.
            content.invoke(
                (
                    if (isNeedRefresh) with(subcomposeLayout) { headerIndicatorPlaceable.height.toDp() } else Dp(
                        0f
                    )
                ),
                (if (isNeedLoadMore) with(subcomposeLayout) { footerIndicatorPlaceable.height.toDp() } else Dp(0f)),
                composer,
                dirty shr 6 and 0x380
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
