package com.cydevio.security.mobile.ui.face

import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.binduser.ComposeNodes
import com.cydevio.security.mobile.ui.biometricIdentification.BiometricIdentificationActivity
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.mine.MineActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.splash.AppStartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Mine's face entry sets up the face SDK, whose licence check refuses here (it stays in force), so Mine shows
 * the failure. FaceActivity, started as the program starts it after a successful set-up (register from Mine,
 * verify from a face authentication request), is handed camera frames: registration and verification reach the
 * server, which refuses a face other than the registered one. With a face registered, Mine's entry opens BiometricIdentificationActivity, which deletes it.
 */
class FaceTest : ActivationRun() {

    /**
     * shade maps a byte index to its value; with the default identity, toByte wraps indexes 0 to
     * 1023 into 0 to 255 four times over, and any other shade gives a different image.
     */
    private fun face(isCheckFace: Boolean, token: String, frames: Int, shade: (Int) -> Int = { it }): FaceActivity {
        val intent = Intent(app, FaceActivity::class.java).putExtra("isCheckFace", isCheckFace).putExtra("verifyToken", token)
        val face = Robolectric.buildActivity(FaceActivity::class.java, intent).setup().get()
        // Settles pending main-thread work from the screen's set-up before the first frame is
        // delivered.
        LockSteps.settle()
        repeat(frames) { face.onPreviewFrame(ByteArray(1024) { i -> shade(i).toByte() }, null) }
        waitFor { true.takeIf { face.isFinishing } }
        return face
    }

    @Test
    fun registerVerifyAndDeleteFace() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        val store = AppDataStoreUtil(app)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        LockSteps.settle()
        ComposeNodes.click(mine, app.getString(R.string.face_str))
        LockSteps.settle()
        // The dialog is found by its tag and its text is read from the window's views, because the
        // refusal is shown there and not as a toast.
        val refused = (mine.supportFragmentManager.findFragmentByTag("customDialog") as DialogFragment).dialog!!
        assertTrue(app.getString(R.string.face_initialize_failed) in AppStartTest.texts(refused.window!!.decorView))
        LockSteps.press(mine, "customDialog", app.getString(R.string.sure))

        // Registration takes four frames here, while verification below takes two.
        face(isCheckFace = false, token = "dummy_token", frames = 4)   // three actions, then the image
        assertTrue(store.getUser().hasFace())

        val token = server.state().createAuthRequest("1001", "mail", "Mail", "6")
        // The verification's outcome is read back from the server through the same request token.
        face(isCheckFace = true, token = token, frames = 2)
        assertEquals("confirmed", server.state().authResult(token))
        val other = server.state().createAuthRequest("1001", "mail", "Mail", "6")
        // 255 - it inverts every byte of the default image, so this frame differs from the
        // registered one; the request stays pending and a toast reports the mismatch.
        face(isCheckFace = true, token = other, frames = 2) { 255 - it }   // another face
        assertEquals("face does not match" to "pending", toast() to server.state().authResult(other))

        // With a face registered, the same entry now starts BiometricIdentificationActivity; next
        // returns the intent it started, which is then launched.
        ComposeNodes.click(mine, app.getString(R.string.face_str))
        val toBiometric = next(mine, BiometricIdentificationActivity::class.java)
        val biometric = Robolectric.buildActivity(BiometricIdentificationActivity::class.java, toBiometric).setup().get()
        LockSteps.settle()
        ComposeNodes.click(biometric, app.getString(R.string.delete_faceInfo))
        LockSteps.settle()
        LockSteps.press(biometric, "customDialog", app.getString(R.string.sure))
        waitFor { true.takeIf { biometric.isFinishing } }
        // The user saved locally no longer reports a face once the deletion is confirmed and the
        // screen has finished.
        assertFalse(store.getUser().hasFace())
    }
}
