/*
 * Checks that starting the main screen asks for the notification permission: the Robolectric
 * shadow of the started activity records its last permission request, and that request must
 * include POST_NOTIFICATIONS.
 */
package com.cydevio.security.mobile.ui.main

import android.Manifest
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotifyPromptTest : MainScreenTestBase() {
    @Test
    fun notificationPermissionIsAskedForWhenOff() {
        val main = startMain()
        val asked = shadowOf(main.get()).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }
}
