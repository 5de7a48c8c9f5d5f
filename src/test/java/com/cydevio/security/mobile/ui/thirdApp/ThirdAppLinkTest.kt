/*
 * Exercises ThirdAppCallDialogActivity on a fresh, unactivated app under ManifestStartRunner with
 * the NamedProcess shadow. open builds the dialog from a view intent addressed to it directly, and
 * leaves each test to choose how far the lifecycle runs.
 */
package com.cydevio.security.mobile.ui.thirdApp

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.ui.active.ActiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.IOException

/**
 * On a device not yet activated: a link asking for a token leads to activation. A link without
 * the caller's app id is refused by the screen itself (it throws, as written) before anything is
 * stored or started.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class ThirdAppLinkTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun open(link: String) = Robolectric.buildActivity(
        ThirdAppCallDialogActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, ThirdAppCallDialogActivity::class.java.name)
    )

    @Test
    fun linkBeforeActivationOpensActivation() {
        // The link is well formed, but an unactivated device is sent to ActiveActivity and the
        // dialog finishes.
        val dialog = open("trusfortcims://auth?type=1&appId=mail&receiver=forScheme&returnScheme=standinmail://back").setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(ActiveActivity::class.java.name, shadowOf(dialog).nextStartedActivity.component!!.className)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun sdkLinkWithoutAppIdIsRefused() {
        // Only create runs here, so the refusal can be caught around start alone.
        val controller = open("trusfortoauth://auth?_trusfortapi_type=1&_trusfortapi_packagename=com.example.caller" +
            "&_trusfortapi_targetclass=com.example.caller.Back").create()
        val thrown = runCatching { controller.start() }.exceptionOrNull()
        // The IOException may arrive wrapped by the lifecycle call, so the whole cause chain is
        // searched.
        assertTrue(generateSequence(thrown) { it.cause }.any { it is IOException })
        assertNull(app.thirdAppParams)
        // Refusal must leave no pending call stored and no activity started.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
