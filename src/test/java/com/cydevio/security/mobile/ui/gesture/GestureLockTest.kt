/*
 * Walks the gesture lock in one test, from setting a pattern to losing the binding, building each
 * screen directly from the intent the previous one started. Patterns are drawn with LockSteps.draw
 * as cell indexes, and the tip text after each draw shows which branch the screen took. The
 * pattern set on GestureInitActivity is what both later GestureVerifyActivity instances check
 * against, so the stages must run in this order.
 */
package com.cydevio.security.mobile.ui.gesture

import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.press
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.security.mobile.ui.protect.ProtectIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * From the screen a bound user is sent to while no unlock type is set (ProtectActivity): the
 * gesture switch asks to confirm and opens GestureInitActivity, which rejects a too-short pattern
 * and sets one drawn twice the same, closing the protect screen too. GestureVerifyActivity, the
 * lock screen, then opens with that pattern only; five wrong ones end in the unbind dialog, whose
 * confirm wipes the device's binding and starts activation again.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class GestureLockTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun setTheGestureThenUnlockWithItAndFiveWrongOnesUnbind() {
        val protect = Robolectric.buildActivity(ProtectActivity::class.java).setup().get()
        settle()
        protect.viewModel.dispatch(ProtectIntent.GestureIsChecked)   // what its switch sends
        settle()
        press(protect, "customDialog", app.getString(R.string.sure))
        val toInit = shadowOf(protect).nextStartedActivity
        assertEquals(GestureInitActivity::class.java.name, toInit.component!!.className)

        val init = Robolectric.buildActivity(GestureInitActivity::class.java, toInit).setup().get()
        settle()
        // Three cells are refused as too short, while four below are accepted with a request to
        // redraw, so the shortest accepted pattern here has four cells.
        draw(init, 0, 1, 2)
        assertEquals(app.getString(R.string.gesture_size_error), init.tipTv.text.toString())
        draw(init, 0, 1, 2, 5)
        assertEquals(app.getString(R.string.gesture_re_draw), init.tipTv.text.toString())
        // The same four cells drawn a second time set the pattern and store the gesture protect
        // type.
        draw(init, 0, 1, 2, 5)
        assertEquals(ProtectType.PROTECT_GESTURE.type, init.dataStoreUtil.getProtectType())
        assertTrue(init.isFinishing && protect.isFinishing)

        val lock = Robolectric.buildActivity(GestureVerifyActivity::class.java).setup().get()
        settle()
        // A different four-cell pattern shows the error tip and leaves the lock screen open.
        draw(lock, 3, 4, 5, 8)
        assertEquals(app.getString(R.string.gesture_pwd_error), lock.tipTv.text.toString())
        assertTrue(!lock.isFinishing)
        draw(lock, 0, 1, 2, 5)
        assertTrue(lock.isFinishing)

        // A new lock screen takes the five wrong attempts of this stage.
        val locked = Robolectric.buildActivity(GestureVerifyActivity::class.java).setup().get()
        settle()
        // Five draws of the same wrong pattern reach the limit tip, and the unbind dialog is then
        // confirmed.
        repeat(5) { draw(locked, 6, 7, 8, 5) }
        assertEquals(app.getString(R.string.gesture_error_upper_limit), locked.tipTv.text.toString())
        press(locked, "customDialog", app.getString(R.string.sure))
        // The activation screen is started through the application rather than the lock activity,
        // so the app's shadow is read.
        assertEquals(ActiveActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
