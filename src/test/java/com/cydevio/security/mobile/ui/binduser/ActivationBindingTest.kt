/*
 * Tests binding with employee number and password, plus three checks on the bind screen. Each test
 * activates fresh by QR through ActivationRun; NAME_ASCENDING makes the a_ bind run first. The
 * other tests only see toasts, device lists and the captcha field, so they need no bound user.
 */
package com.cydevio.security.mobile.ui.binduser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The activation QR scanned, the account bound (employee number and password), MainActivity; then the checks of a wrong password, a blank account and the captcha (they need no bound user, so they run after the bind). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ActivationBindingTest : ActivationRun() {
    @Test
    fun a_scanActivationQrThenBindAccountEndsOnMain() {
        val bind = bind(activateByQr(), "1001", "Passw0rd1")
        next(bind, MainActivity::class.java)
        val store = AppDataStoreUtil(app)
        // The stored server URL is the one carried by the activation QR, the test server's.
        assertEquals(server.baseUrl(), store.getServerUrl())
        assertEquals("1001", store.getUser().employeenum)
        assertTrue(server.state().devices("1001").isNotEmpty())
    }

    @Test
    fun wrongPasswordIsSaid() {
        val bind = bind(activateByQr(), "1001", "wrong")
        // Waits for the password-error toast; a refused bind must add no device for 1001.
        waitFor { toast()?.takeIf { it == app.getString(R.string.password_error) } }
        assertTrue(server.state().devices("1001").isEmpty())
    }

    @Test
    fun blankAccountIsChecked() {
        val bind = bind(activateByQr(), "   ", "Passw0rd1")
        // An account of only spaces is refused on the screen with a toast, and no activity is
        // started.
        assertEquals(app.getString(R.string.enter_userNo), waitFor { toast() })
        assertEquals(null, shadowOf(bind).nextStartedActivity)
    }

    @Test
    fun captchaIsAskedAfterThreeWrongPasswords() {
        val bind = bind(activateByQr(), "1001", "wrong")
        val captchaHint = app.getString(R.string.enter_captcha)
        // Each round waits for the password-error toast; the captcha field shows only after the
        // third (it == 2), and only the first two rounds press verify again.
        repeat(3) {
            waitFor { toast()?.takeIf { it == app.getString(R.string.password_error) } }
            assertEquals(it == 2, ComposeNodes.shows(bind, captchaHint))
            // Reset so the next toast read comes from the next attempt, not this one.
            ShadowToast.reset()
            if (it < 2) ComposeNodes.click(bind, app.getString(R.string.verify))
        }
        // With the captcha asked and not typed, the verify button does nothing.
        ComposeNodes.click(bind, app.getString(R.string.verify))
        // There is nothing to wait for, so the looper is idled for about 0.4 s; still no toast
        // means the press sent nothing.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(null, toast())
    }
}
