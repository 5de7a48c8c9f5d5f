package com.cydevio.security.mobile.ui.face

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.biometricIdentification.BiometricIdentificationActivity
import com.cydevio.security.mobile.ui.mine.MineActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.splash.AppStartTest
import com.cydevio.standin.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J15: Mine's face entry sets up the face SDK, whose licence check refuses here (it stays in force), so Mine shows
 * the failure. FaceActivity, started as the program starts it after a successful set-up (register from Mine,
 * verify from a face authentication request), is handed camera frames: registration and verification reach the
 * server. With a face registered, Mine's entry opens BiometricIdentificationActivity, which deletes it.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class FaceTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    private fun face(isCheckFace: Boolean, token: String, frames: Int): FaceActivity {
        val intent = Intent(app, FaceActivity::class.java).putExtra("isCheckFace", isCheckFace).putExtra("verifyToken", token)
        val face = Robolectric.buildActivity(FaceActivity::class.java, intent).setup().get()
        LockSteps.settle()
        repeat(frames) { face.onPreviewFrame(ByteArray(1024) { i -> i.toByte() }, null) }
        BoundState.waitFor { face.isFinishing }
        return face
    }

    private fun tap(activity: androidx.fragment.app.FragmentActivity, label: String) {
        LockSteps.clickableWith(activity.window.decorView, label)!!.config[SemanticsActions.OnClick].action!!.invoke()
        LockSteps.settle()
    }

    @Test
    fun registerVerifyAndDeleteFace() {
        val store = BoundState.bind(server)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        LockSteps.settle()
        tap(mine, app.getString(R.string.face_str))
        val refused = (mine.supportFragmentManager.findFragmentByTag("customDialog") as DialogFragment).dialog!!
        assertTrue(app.getString(R.string.face_initialize_failed) in AppStartTest.texts(refused.window!!.decorView))
        LockSteps.press(mine, "customDialog", app.getString(R.string.sure))

        face(isCheckFace = false, token = "dummy_token", frames = 4)   // three actions, then the image
        assertTrue(store.getUser().hasFace())

        val token = server.state().createAuthRequest("1001", "mail", "Mail", "6")
        face(isCheckFace = true, token = token, frames = 2)
        assertEquals("confirmed", server.state().authResult(token))

        shadowOf(mine).clearNextStartedActivities()
        tap(mine, app.getString(R.string.face_str))
        val next = shadowOf(mine).nextStartedActivity
        assertEquals(BiometricIdentificationActivity::class.java.name, next.component!!.className)
        val biometric = Robolectric.buildActivity(BiometricIdentificationActivity::class.java, next).setup().get()
        LockSteps.settle()
        tap(biometric, app.getString(R.string.delete_faceInfo))
        LockSteps.press(biometric, "customDialog", app.getString(R.string.sure))
        BoundState.waitFor { biometric.isFinishing }
        assertFalse(store.getUser().hasFace())
    }
}
