package com.cydevio.security.mobile.ui.thirdApp

import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ui.binduser.BindUserActivity
import com.cydevio.security.mobile.ui.binduser.BindUserIntent
import com.cydevio.security.mobile.ui.gesture.GestureInitActivity
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import com.cydevio.security.mobile.ui.scan.ScanIntent
import com.cydevio.security.mobile.ui.scan.ScanViewModel
import com.cydevio.standin.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Leaves the app bound to [user] on [server] the way activation and binding do (J2, J3), then
 * locked by the gesture 0-1-2-5 set on GestureInitActivity (J10).
 */
object BoundSteps {

    /** Lets the main looper run until [done], while the app's requests run on their own threads. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun bindWithGesture(server: StandInServer, user: String = "1001", password: String = "Passw0rd1") {
        val bindScreen = Robolectric.buildActivity(BindUserActivity::class.java)
        // What ScanActivity(ACTIVE) dispatches with the activation QR it read; it then opens BindUserActivity.
        val scan = ScanViewModel()
        scan.dispatch(ScanIntent.ProcessQrCode(ScanType.ACTIVE, server.activationQr()))
        until { scan.dataStoreUtil.getServerUrl().isNotEmpty() }
        val bind = bindScreen.setup().get()
        ShadowLooper.idleMainLooper()
        bind.viewModel.dispatch(BindUserIntent.UpdateUserNo(user))
        bind.viewModel.dispatch(BindUserIntent.UpdatePassword(password))
        bind.viewModel.dispatch(BindUserIntent.ActiveUser)
        until { shadowOf(bind).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        shadowOf(bind).nextStartedActivity
        bindScreen.pause().stop().destroy()
        val init = Robolectric.buildActivity(GestureInitActivity::class.java).setup()
        settle()
        draw(init.get(), 0, 1, 2, 5)
        draw(init.get(), 0, 1, 2, 5)
        init.pause().stop().destroy()
    }
}
