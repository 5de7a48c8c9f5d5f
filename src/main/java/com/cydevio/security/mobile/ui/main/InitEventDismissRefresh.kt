/*
 * Dialog callback that dismisses the dialog, then dispatches CheckProperties and after it
 * BeginRefresh to the activity's view model.
 */
package com.cydevio.security.mobile.ui.main

import androidx.fragment.app.DialogFragment

internal class InitEventDismissRefresh(private val activity: MainActivity): (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismiss()
        activity.viewModel.dispatch(MainIntent.CheckProperties)
        activity.viewModel.dispatch(MainIntent.BeginRefresh)
    }
}
