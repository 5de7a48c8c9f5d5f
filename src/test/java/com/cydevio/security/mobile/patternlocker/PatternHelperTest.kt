/*
 * Tests PatternHelper's set, check and modify flows against an AppDataStoreUtil that is cleared
 * before each test. That store and the application Context are served by a Koin container started
 * per test. Patterns are lists of cell indices stored as their digits joined, so [0, 1, 2, 4] is
 * kept as "0124". The error count lives in the store, so a new helper picks up where an earlier
 * one stopped.
 */
package com.cydevio.security.mobile.patternlocker

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.annotation.Config

/** Rules of the gesture lock kept by PatternHelper that the screen tests do not reach. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PatternHelperTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var store: AppDataStoreUtil

    @Before
    fun setUp() {
        ApiV1.initEnv(context, "com.example.demo")
        store = AppDataStoreUtil(context)
        // Clearing removes any gesture or error count left by an earlier test.
        store.clearAll()
        // startKoin fails while a Koin application is already running, so any earlier one is
        // stopped first.
        stopKoin()
        startKoin { modules(module { single<Context> { context }; single { store } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aDifferingSecondDrawingStartsTheSettingOver() {
        // A fresh helper starts with nothing drawn.
        val helper = PatternHelper()
        helper.validateForSetting(listOf(0, 1, 2, 5))
        helper.validateForSetting(listOf(0, 1, 2, 4))
        assertFalse(helper.isOk())
        assertEquals(context.getString(R.string.gesture_diff_error), helper.getMsg())
        // A mismatched confirmation stores nothing.
        assertEquals("", store.getGesture())

        // After the mismatch this drawing counts as a new first one, so setting is not yet
        // finished.
        helper.validateForSetting(listOf(0, 1, 2, 4))
        assertFalse(helper.isFinish())
        helper.validateForSetting(listOf(0, 1, 2, 4))
        assertTrue(helper.isOk() && helper.isFinish())
        // The confirmed pattern is kept as its joined digits.
        assertEquals("0124", store.getGesture())
    }

    @Test
    fun theErrorCountOutlivesTheScreenAndARightPatternClearsIt() {
        store.saveGesture("0125")
        val helper = PatternHelper()
        // Two wrong drawings against the stored "0125".
        repeat(2) { helper.validateForChecking(listOf(3, 4, 5, 8)) }
        assertFalse(helper.isOk() || helper.isFinish())

        val next = PatternHelper()
        // A new helper reads back the count of 2 from the store.
        assertEquals(2, next.errorCount)
        next.validateForChecking(listOf(0, 1, 2, 5))
        assertTrue(next.isOk() && next.isFinish())
        // A correct drawing resets the count to 0.
        assertEquals(0, next.errorCount)
    }

    @Test
    fun modifyAsksForTheOldPatternBeforeSettingTheNewOne() {
        store.saveGesture("0125")
        val helper = PatternHelper()
        // A wrong old pattern gives the old-pattern error and counts one failure.
        helper.validateForModify(listOf(3, 4, 5, 8))
        assertEquals(context.getString(R.string.gesture_old_error), helper.getMsg())
        assertEquals(1, helper.errorCount)

        // The right old pattern is followed by the new pattern drawn twice.
        helper.validateForModify(listOf(0, 1, 2, 5))
        helper.validateForModify(listOf(3, 4, 5, 8))
        helper.validateForModify(listOf(3, 4, 5, 8))
        assertTrue(helper.isFinish())
        assertEquals(context.getString(R.string.gesture_modify_success), helper.getMsg())
        // The new pattern replaces the old one in the store.
        assertEquals("3458", store.getGesture())
    }
}
