/*
 * Navigation events the scan screen receives after a code is processed.
 */
package com.cydevio.security.mobile.ui.scan

import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class ScanEvent {
    /**
     * 跳转到绑定用户界面
     */
    object ToBindUserFragmentEvent : BaseEvent

    data class ToAuthFragmentEvent (
        val authToken: String
    ) : BaseEvent

}
