/*
 * Base for third-app tests that need a bound, gesture-locked device. bindWithGesture binds account
 * 1001 through ActivationRun, then pauses and stops every screen in App's activity list. After
 * that it sets the lock by drawing the same pattern twice on GestureInitActivity, and finally
 * destroys that screen.
 */
package com.cydevio.security.mobile.ui.thirdApp

import androidx.test.platform.app.InstrumentationRegistry
import com.cydevio.security.App
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.gesture.GestureInitActivity
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import org.robolectric.Robolectric

/** A run from the bound state (account 1001), then locked by the gesture 0-1-2-5 set on GestureInitActivity. */
abstract class GestureLockedRun : ActivationRun() {

    /**
     * Maps false to null, so waitFor keeps polling until done holds.
     */
    protected fun until(done: () -> Boolean) = waitFor { done().takeIf { it } }

    protected fun bindWithGesture() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // MainActivity covers the activation screens, which the system then stops.
        (app as App).activityList.forEach {
            // The pause and stop calls go through the instrumentation, so each activity's own
            // lifecycle callbacks run.
            InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(it); callActivityOnStop(it) }
        }
        val init = Robolectric.buildActivity(GestureInitActivity::class.java).setup()
        settle()
        draw(init.get(), 0, 1, 2, 5)
        draw(init.get(), 0, 1, 2, 5)
        init.pause().stop().destroy()
    }
}
