/*
 * Defines one-shot UI events for the main screen. Each event implements BaseEvent and carries what
 * its receiver needs, such as a token, URLs, a NotifyManager or flags.
 */
package com.cydevio.security.mobile.ui.main

import com.cydevio.security.mobile.ext.NotifyManager
import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * The nested types implement BaseEvent rather than extending MainEvent, so a when over MainEvent
 * does not enumerate them.
 */
sealed class MainEvent {
    data class ToAuthActivityEvent(
        val authToken: String
    ) : BaseEvent

    object ShowUpdateDialogEvent : BaseEvent

    data class OpenAppEvent(
        val scheme: String,
        val downloadUrl: String
    ) : BaseEvent

    data class DownLoadPortalAppEvent(
        val downloadUrl: String
    ) : BaseEvent

    data class OpenWebView(
        val appName: String,
        val openUrl: String
    ) : BaseEvent

    data class ShowNotifyNotOpenEvent(
        val notifyManager: NotifyManager
    ) : BaseEvent

    data class HasSessionControlEvent(
        val sessionControl: Boolean
    ) : BaseEvent

    data class PropertiesUpdateEvent(
        val hasPort: Boolean
    ) : BaseEvent

    object RequestNotifyPermission : BaseEvent

    object ToSettingUnLockTypeActivity : BaseEvent
}
