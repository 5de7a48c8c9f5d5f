/*
 * Dialog callback that dismisses the dialog and then dispatches NotifyReject to the activity's
 * view model.
 */
package com.cydevio.security.mobile.ui.main

import androidx.fragment.app.DialogFragment

internal class InitEventDismissReject(private val activity: MainActivity): (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismiss()
        activity.viewModel.dispatch(MainIntent.NotifyReject)
    }
}
