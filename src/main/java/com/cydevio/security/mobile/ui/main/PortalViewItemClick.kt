/*
 * Click action that dispatches HandlerPortalItem for the captured portal entry to the activity's
 * view model.
 */
package com.cydevio.security.mobile.ui.main

import com.cydevio.security.mobile.bean.PortalInfo

internal class PortalViewItemClick(
    private val activity: MainActivity,
    private val portalInfo: PortalInfo
): () -> Unit {
    override fun invoke() {
        activity.viewModel.dispatch(MainIntent.HandlerPortalItem(portalInfo))
    }
}
