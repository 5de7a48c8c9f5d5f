/*
 * Sets the server's latest version to 59 and its APK body before Mine opens, so Mine's version
 * check sees a newer release. Clicking the version row brings up the updateDialog fragment, and
 * pressing update now starts the download. The test waits for the install intent, then compares
 * the file written under downloadApk with the bytes served.
 */
package com.cydevio.security.mobile.ui.mine

import android.content.Intent
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.binduser.ComposeNodes
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/**
 * Version check and update: with a newer version on the server, Mine's version row shows the update dialog;
 * "update now" downloads the APK through the app's client, byte for byte (bytes that are no text included), and
 * hands it to the installer.
 */
class MineUpdateTest : ActivationRun() {

    @Test
    fun versionCheckShowsUpdateAndDownloadsTheApk() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // A fixed seed gives the same 200000 bytes on every run, many of them invalid as text, so
        // any character decoding on the download path would change them.
        val apk = Random(7).nextBytes(200_000)
        server.state().apk = apk
        server.state().setConfig("latest", "59")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        LockSteps.settle()

        ComposeNodes.click(mine, app.getString(R.string.version_str))
        // waitFor returns the dialog fragment once it is non-null, that is, once the update dialog
        // has been added.
        waitFor { mine.supportFragmentManager.findFragmentByTag("updateDialog") }
        LockSteps.settle()
        LockSteps.press(mine, "updateDialog", app.getString(R.string.update_now))

        val install = waitFor { shadowOf(mine).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(apk, File(app.getExternalFilesDir("downloadApk"), "update.apk").readBytes())
    }
}
