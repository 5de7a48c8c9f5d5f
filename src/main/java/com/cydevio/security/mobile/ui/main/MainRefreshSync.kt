/*
 * Copies the refresh flag from the current main state into the swipe-refresh state and, only while
 * that flag is REFRESHING, asks the view model to reload. Each check reads statesDelegate.value
 * again, so run acts on the state as it is at call time.
 */
package com.cydevio.security.mobile.ui.main

import com.cydevio.security.mobile.view.SmartSwipeRefreshState
import com.cydevio.security.mobile.view.SmartSwipeStateFlag
import androidx.compose.runtime.State

/** Side effect: syncs the refresh flag and dispatches the has-portal/no-portal reload while refreshing. */
class MainRefreshSync(
    private val refreshState: SmartSwipeRefreshState,
    private val activity: MainActivity,
    private val statesDelegate: State<MainStates>,
) {
    fun run() {
        refreshState.refreshFlag = statesDelegate.value.refreshFlag
        if (statesDelegate.value.refreshFlag == SmartSwipeStateFlag.REFRESHING) {
            // hasPortal picks the reload intent, so each call made while refreshing dispatches
            // exactly one of the two.
            if (statesDelegate.value.hasPortal) {
                (activity.viewModel as MainViewModel).dispatch(MainIntent.GetHasPortalData)
            } else {
                (activity.viewModel as MainViewModel).dispatch(MainIntent.GetNoPortalData)
            }
        }
    }
}
