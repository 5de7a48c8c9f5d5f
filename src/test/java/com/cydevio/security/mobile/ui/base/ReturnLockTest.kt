/*
 * Tests the lock shown when the app returns to the front, on a device bound with a gesture by
 * GestureLockedRun. It drives one AppSafeActivity controller through lifecycle steps in a set
 * order to raise and lower App's visible-activity count. After each return it checks whether the
 * page started GestureVerifyActivity. unlock runs the lock screen that was started, draws the
 * pattern and closes it again.
 */
package com.cydevio.security.mobile.ui.base

import com.cydevio.security.App
import com.cydevio.security.mobile.ui.appsafe.AppSafeActivity
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import com.cydevio.security.mobile.ui.thirdApp.GestureLockedRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The lock on return: on a bound device with a gesture set, a page that comes back to the
 * front after every page of the app was stopped (App's visible-activity count at 0) opens
 * GestureVerifyActivity over itself; the right pattern closes the lock and leaves the user on that
 * page. Leaving for another page of the app (the count stays above 0) asks for nothing.
 */
class ReturnLockTest : GestureLockedRun() {
    private fun unlock(from: ActivityController<out BaseActivity<*>>) {
        // Takes the intent the page started; the asserts require it to be the lock screen.
        val toLock = shadowOf(from.get()).nextStartedActivity
        assertEquals(GestureVerifyActivity::class.java.name, toLock.component!!.className)
        // The lock is built from the page's own intent, so it runs with whatever extras the page
        // passed.
        val lock = Robolectric.buildActivity(GestureVerifyActivity::class.java, toLock).setup()
        settle()
        // Drawing this pattern must be enough to finish the lock.
        draw(lock.get(), 0, 1, 2, 5)
        assertTrue(lock.get().isFinishing)
        // The lock is stopped and destroyed so its own lifecycle does not stay counted as visible.
        lock.pause().stop().destroy()
    }

    @Test
    fun returningFromBackgroundAsksForTheGestureThenShowsThePageLeft() {
        bindWithGesture()

        // The app comes to the front on this page: it is locked at once.
        val page = Robolectric.buildActivity(AppSafeActivity::class.java).setup()
        settle()
        unlock(page)

        // Another page of the app over it, and back: no lock.
        page.pause()
        // The second page is created and resumed before the first is stopped, so the visible count
        // never drops to 0 during the switch.
        val other = Robolectric.buildActivity(AppSafeActivity::class.java).setup()
        page.stop()
        other.pause()
        // The first page comes back before the second stops, for the same reason; no lock is
        // expected.
        page.restart().resume()
        other.stop().destroy()
        settle()
        // A null next started activity means no lock was opened.
        assertNull(shadowOf(page.get()).nextStartedActivity)

        // Home, then back to the app.
        page.pause().stop()
        // With every page stopped the count is 0, the condition that makes the next return lock.
        assertEquals(0, App.instance().visibleActivityCount)
        page.restart().resume()
        settle()
        unlock(page)
        // The page under the lock stays open after the unlock, and starts nothing further.
        assertFalse(page.get().isFinishing)
        assertNull(shadowOf(page.get()).nextStartedActivity)
    }
}
