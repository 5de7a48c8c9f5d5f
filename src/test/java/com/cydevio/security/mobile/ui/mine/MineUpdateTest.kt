package com.cydevio.security.mobile.ui.mine

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.standin.server.StandInServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import kotlin.random.Random

/**
 * J18 version check and update: with a newer version on the server, Mine's version row shows the update dialog;
 * "update now" downloads the APK through the app's client, byte for byte (bytes that are no text included), and
 * hands it to the installer.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class MineUpdateTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    @Test
    fun versionCheckShowsUpdateAndDownloadsTheApk() {
        BoundState.bind(server)
        val apk = Random(7).nextBytes(200_000)
        server.state().apk = apk
        server.state().setConfig("latest", "59")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        LockSteps.settle()
        shadowOf(mine).clearNextStartedActivities()

        LockSteps.clickableWith(mine.window.decorView, app.getString(R.string.version_str))!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        BoundState.waitFor { mine.supportFragmentManager.findFragmentByTag("updateDialog") != null }
        LockSteps.settle()
        LockSteps.press(mine, "updateDialog", app.getString(R.string.update_now))
        BoundState.waitFor { shadowOf(mine).peekNextStartedActivity() != null }

        val install = shadowOf(mine).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(apk, File(app.getExternalFilesDir("downloadApk"), "update.apk").readBytes())
    }
}
