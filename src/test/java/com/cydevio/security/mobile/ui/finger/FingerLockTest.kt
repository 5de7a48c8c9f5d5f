/*
 * Builds ProtectActivity directly, so no activation or user binding comes before these screens.
 * Before each test, enrolledSensor installs AndroidKeyStoreForTest and makes the shadowed
 * BiometricManager report that it can authenticate. sensor reaches into androidx.biometric's
 * BiometricViewModel, which the prompt keeps per activity, to fetch the callback the screen
 * registered. recognised builds an AuthenticationResult and feeds it through that callback, then
 * settles the main looper so the screen's reaction runs before the assertions.
 */
package com.cydevio.security.mobile.ui.finger

import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ui.protect.LockSteps.press
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.security.mobile.ui.protect.ProtectIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLooper

/**
 * From ProtectActivity: the finger switch asks to confirm and opens FingerOpenActivity; the
 * device's sensor answers the prompt through its callback (here, as the sensor would), which turns
 * the fingerprint lock on and closes both screens. FingerVerifyActivity, the lock screen, shows a
 * failed touch and opens on a recognised one.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class FingerLockTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun enrolledSensor() {
        AndroidKeyStoreForTest.install()
        // setCanAuthenticate(true) makes the shadowed system BiometricManager report a sensor that
        // can authenticate.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
    }

    /** The callback the screen gave its BiometricPrompt, as the sensor's service calls it. */
    private fun sensor(activity: BaseFingerActivity<*>): BiometricPrompt.AuthenticationCallback {
        // ViewModelProvider keyed on the activity returns the BiometricViewModel already held in
        // that activity's store, the one its BiometricPrompt uses, not a fresh one.
        val model = ViewModelProvider(activity)[androidx.biometric.BiometricViewModel::class.java]
        // getClientCallback is not public, so it is looked up by name and made accessible; if the
        // library renamed it, this would throw NoSuchMethodException.
        val get = model.javaClass.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
        return get.invoke(model) as BiometricPrompt.AuthenticationCallback
    }

    private fun recognised(activity: BaseFingerActivity<*>) {
        // The result's constructor is not public; the first declared one is called with null as
        // its first argument and the biometric result type.
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.first()
            .apply { isAccessible = true }
            .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult
        sensor(activity).onAuthenticationSucceeded(result)
        // Lets the screen's success handling run on the main looper before anything is asserted.
        settle()
    }

    @Test
    fun openTheFingerprintLockThenUnlockWithIt() {
        val protect = Robolectric.buildActivity(ProtectActivity::class.java).setup().get()
        settle()
        protect.viewModel.dispatch(ProtectIntent.FingerIsChecked)   // what its switch sends
        settle()
        press(protect, "customDialog", app.getString(R.string.sure))
        val toOpen = shadowOf(protect).nextStartedActivity
        assertEquals(FingerOpenActivity::class.java.name, toOpen.component!!.className)

        val open = Robolectric.buildActivity(FingerOpenActivity::class.java, toOpen).setup().get()
        settle()
        recognised(open)
        // The protect type saved in the data store is what shows the fingerprint lock is on.
        assertEquals(ProtectType.PROTECT_FINGER.type, open.dataStoreUtil.getProtectType())
        assertTrue(open.isFinishing && protect.isFinishing)

        val lock = Robolectric.buildActivity(FingerVerifyActivity::class.java).setup().get()
        settle()
        // A failed touch goes through the same callback; idling the main looper lets the tip
        // update.
        sensor(lock).onAuthenticationFailed()
        ShadowLooper.idleMainLooper()
        // A failed touch marks the tip text view as selected, and the lock screen stays open.
        assertTrue(lock.tipTv.isSelected)
        assertFalse(lock.isFinishing)
        recognised(lock)
        assertTrue(lock.isFinishing)
    }
}
