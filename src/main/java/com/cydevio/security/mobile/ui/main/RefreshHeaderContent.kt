/*
 * Fills the refresh header slot with RefreshHeader, using the flag from the shared swipe-refresh
 * state. MainRefreshSync writes that same field, so the header shows whichever flag was synced
 * last.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.runtime.Composable

import com.cydevio.security.mobile.view.RefreshHeader
import com.cydevio.security.mobile.view.SmartSwipeRefreshState

/** Refresh header slot: shared [RefreshHeader] driven by [SmartSwipeRefreshState.refreshFlag]. */
class RefreshHeaderContent(private val refreshState: SmartSwipeRefreshState) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RefreshHeader(
            refreshFlag = refreshState.refreshFlag,
        )
    }
}
