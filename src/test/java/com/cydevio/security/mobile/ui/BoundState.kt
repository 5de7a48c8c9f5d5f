package com.cydevio.security.mobile.ui

import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.binduser.BindUserActivity
import com.cydevio.security.mobile.ui.binduser.BindUserIntent
import com.cydevio.security.mobile.ui.scan.ScanIntent
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ui.scan.ScanViewModel
import com.cydevio.standin.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * Leaves the app bound the way the activation flow does: ScanActivity's view model is given the activation QR
 * (ACTIVE), then BindUserActivity's view model the account, the password and ActiveUser, as its screen sends them.
 */
object BoundState {

    /** Runs the main looper until [done] holds (network calls run on their own threads), at most 15 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }

    fun bind(server: StandInServer, account: String = "1001", password: String = "Passw0rd1"): AppDataStoreUtil {
        val bind = Robolectric.buildActivity(BindUserActivity::class.java).setup().get()
        val store = bind.dataStoreUtil
        ScanViewModel().dispatch(ScanIntent.ProcessQrCode(ScanType.ACTIVE, server.activationQr()))
        waitFor { store.getServerUrl().isNotEmpty() }
        bind.viewModel.dispatch(BindUserIntent.UpdateUserNo(account))
        bind.viewModel.dispatch(BindUserIntent.UpdatePassword(password))
        bind.viewModel.dispatch(BindUserIntent.ActiveUser)
        waitFor { bind.isFinishing }
        check(store.getUser().realname.isNotEmpty()) { "not bound" }
        return store
    }
}
