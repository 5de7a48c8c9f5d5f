package com.cydevio.security.mobile.ui.main

/** Dispatches [MainIntent.GetAuthData] for the certification view. */
class CertificationAuthRequest(private val activity: MainActivity) : () -> Unit {

    /**
     * The cast to MainViewModel throws ClassCastException if the activity holds any other view
     * model type.
     */
    override fun invoke() {
        (activity.viewModel as MainViewModel).dispatch(MainIntent.GetAuthData)
    }
}
