/*
 * Dialog callback that dismisses the dialog, then opens this app's notification settings using the
 * notify manager carried by the event.
 */
package com.cydevio.security.mobile.ui.main

import androidx.fragment.app.DialogFragment
import com.cydevio.security.mobile.ext.openNotificationSettingsForApp
import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * @Desc 点击后跳转到应用的通知设置
 *
 */
internal class InitEventOpenNotificationSettings(
    private val activity: MainActivity,
    private val event: BaseEvent
): (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismiss()
        // Requires a ShowNotifyNotOpenEvent; any other event makes this cast throw
        // ClassCastException.
        activity.openNotificationSettingsForApp((event as MainEvent.ShowNotifyNotOpenEvent).notifyManager)
    }
}
