/*
 * Checks the first routing step after launch for a device that was never activated, with the main
 * looper as the only scheduler. Splash is built from the launch intent the package manager
 * returns, so it starts as the system would start it. After CheckIfLogin, the test reads the next
 * started activity from Splash's shadow and builds ActiveActivity from that same intent. The
 * second half stores a server address through the activity's dataStoreUtil, then cycles pause and
 * resume so the screen reads it again.
 */
package com.cydevio.security.mobile.ui.splash

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.active.ActiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Routing behind the signature check: Splash's view model is given CheckIfLogin, as Splash does
 * once its check passes. A device that is not activated goes to ActiveActivity, which draws its
 * welcome screen; its bind button shows only once a server address is stored.
 */
@RunWith(AndroidJUnit4::class)
class StartRoutingTest {

    @Test
    fun notActivatedDeviceLandsOnActiveActivity() {
        val app = ApplicationProvider.getApplicationContext<App>()
        AppStartTest.giveOwnCertificate(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Lets Splash finish its own startup work before the intent is dispatched.
        ShadowLooper.idleMainLooper()

        splash.viewModel.dispatch(SplashIntent.CheckIfLogin)
        ShadowLooper.idleMainLooper()

        // Splash must both start ActiveActivity and finish itself.
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(ActiveActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val controller = Robolectric.buildActivity(ActiveActivity::class.java, next).setup()
        val active = controller.get()
        ShadowLooper.idleMainLooper()
        val shown = AppStartTest.texts(active.window.decorView)
        assertTrue(shown.toString(), app.getString(R.string.welcome_text) in shown)
        assertTrue(shown.toString(), app.getString(R.string.scan_bind_str) in shown)
        // Without a stored server address, the scan option shows but the bind button does not.
        assertFalse(shown.toString(), app.getString(R.string.bind_user) in shown)

        // With a server address stored the bind button appears on the next resume.
        active.dataStoreUtil.saveServerUrl("http://127.0.0.1:8080/")
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        // The bind button must now be drawn in the same window, without rebuilding the activity.
        assertTrue(app.getString(R.string.bind_user) in AppStartTest.texts(active.window.decorView))
    }
}
