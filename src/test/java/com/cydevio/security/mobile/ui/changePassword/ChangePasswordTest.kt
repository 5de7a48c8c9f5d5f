/*
 * Tests ChangePasswordActivity on a device bound and gesture-locked by GestureLockedRun. open
 * builds the page and waits until the password rule has loaded. submit dispatches the form intents
 * in order, leaving out the old password when given null. Each change is checked against the
 * account's password held by the server. The forgot path runs the verify screen and opens the page
 * again from the intent that screen started.
 */
package com.cydevio.security.mobile.ui.changePassword

import android.content.Intent
import com.cydevio.security.mobile.ui.gesture.GestureResetPasswordVerifyActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import com.cydevio.security.mobile.ui.thirdApp.GestureLockedRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * On a bound device locked by a gesture: ChangePasswordActivity, opened as AppSafeActivity
 * opens it, changes the password on the server with the old one (a wrong old one is refused and
 * the page stays). "Forgot password" sends the user to GestureResetPasswordVerifyActivity; the
 * right pattern opens the page in reset mode, which sets a new password without the old one.
 */
class ChangePasswordTest : GestureLockedRun() {
    /**
     * A non-empty passwordRule in the UI state shows the page has loaded before anything is
     * submitted.
     */
    private fun open(intent: Intent): ChangePasswordActivity {
        val page = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        until { page.viewModel.uiState.value.passwordRule.isNotEmpty() }
        return page
    }

    /**
     * Dispatched in form order, then ModifyPassword; a null old password skips that field, as
     * reset mode does.
     */
    private fun submit(page: ChangePasswordActivity, old: String?, new: String) = page.viewModel.run {
        old?.let { dispatch(ChangePasswordIntent.UpdateOldPassword(it)) }
        dispatch(ChangePasswordIntent.UpdateNewPassword(new))
        dispatch(ChangePasswordIntent.UpdateSureNewPassword(new))
        dispatch(ChangePasswordIntent.ModifyPassword)
    }

    @Test
    fun changeWithOldPasswordThenResetThroughTheGesture() {
        bindWithGesture()
        val alice = server.state().account("1001")

        val change = open(Intent(app, ChangePasswordActivity::class.java).putExtra("isResetPassword", false))
        // Taking the lock intent out of the queue keeps it from being mistaken for anything the
        // page starts later.
        shadowOf(change).nextStartedActivity   // the lock shown as the app comes to the front
        submit(change, "Wrong0000", "Newpass123")
        // The refusal shows as a toast; the page stays open and the server keeps the old password.
        until { ShadowToast.shownToastCount() > 0 }
        assertFalse(change.isFinishing)
        assertEquals("Passw0rd1", alice.password)
        submit(change, "Passw0rd1", "Newpass123")
        // Success finishes the page, and the server now holds the new password.
        until { change.isFinishing }
        assertEquals("Newpass123", alice.password)

        val forgot = open(Intent(app, ChangePasswordActivity::class.java).putExtra("isResetPassword", false))
        forgot.viewModel.dispatch(ChangePasswordIntent.HandlerForgetPassword)
        settle()   // the event reaches the screen on the next turn of the main looper
        // The forgot intent must lead to GestureResetPasswordVerifyActivity.
        val toVerify = shadowOf(forgot).nextStartedActivity
        assertEquals(GestureResetPasswordVerifyActivity::class.java.name, toVerify.component!!.className)
        val verify = Robolectric.buildActivity(GestureResetPasswordVerifyActivity::class.java, toVerify).setup().get()
        settle()
        // The right pattern makes the verify screen start the change page.
        draw(verify, 0, 1, 2, 5)
        val toReset = shadowOf(verify).nextStartedActivity
        // That intent carries isResetPassword true, so the page reopens in reset mode.
        assertEquals(true, toReset.getBooleanExtra("isResetPassword", false))
        val reset = open(toReset)
        // No old password is given in reset mode, yet the server's password changes.
        submit(reset, null, "Another456")
        until { reset.isFinishing }
        assertEquals("Another456", alice.password)
    }
}
