/*
 * Runs the two third-party entry paths against the bound, gesture-locked device from
 * GestureLockedRun. Both links resolve to the same dialog activity. Each step builds the next
 * activity from the intent the previous one started, so the chain runs from the dialog to
 * GestureVerifyActivity and then to the caller. The SDK path returns its result as intent extras
 * sent to the caller's package and class. The scheme path returns it as query parameters on the
 * caller's return scheme. Both must leave App.thirdAppParams null, the shared slot that holds the
 * pending call between the dialog and the lock.
 */
package com.cydevio.security.mobile.ui.thirdApp

import android.content.Intent
import android.net.Uri
import com.cydevio.security.App
import com.cydevio.security.mobile.ext.CallAppSDKParams
import com.cydevio.security.mobile.ext.CallAppSchemeParams
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * From outside the app: another app opens a trusfortoauth link on a bound device locked by a
 * gesture. The link resolves to ThirdAppCallDialogActivity, which sends the user to the gesture
 * check; the right pattern fetches a code from the server (verify/getCode), and the app starts the
 * caller's target activity with it, then forgets the call. A scheme caller gets an access token
 * through its return scheme, after the lock the first time and from the stored refresh token next.
 */
class ThirdAppCodeTest : GestureLockedRun() {
    @Test
    fun deepLinkOnGestureLockedDeviceReturnsCodeToCaller() {
        bindWithGesture()

        val link = Intent(Intent.ACTION_VIEW, Uri.parse(
            "trusfortoauth://auth?_trusfortapi_type=1&_trusfortapi_appid=mail&_trusfortapi_apid=ch1" +
                "&_trusfortapi_packagename=com.example.caller&_trusfortapi_targetclass=com.example.caller.Back"
        )).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolution goes through the manifest, so the intent filter, not the test, decides which
        // activity receives the link.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(ThirdAppCallDialogActivity::class.java.name, target.name)
        val dialog = Robolectric.buildActivity(ThirdAppCallDialogActivity::class.java,
            link.setClassName(app, target.name)).setup()
        settle()
        val toLock = shadowOf(dialog.get()).nextStartedActivity
        // The device is locked, so the dialog's first step is the gesture check rather than the
        // caller.
        assertEquals(GestureVerifyActivity::class.java.name, toLock.component!!.className)

        val lock = Robolectric.buildActivity(GestureVerifyActivity::class.java, toLock).setup().get()
        settle()
        draw(lock, 0, 1, 2, 5)
        // The code is fetched from the server before the caller is started, so the test polls
        // instead of reading the intent at once.
        until { shadowOf(lock).peekNextStartedActivity() != null }
        val back = shadowOf(lock).nextStartedActivity
        // The caller component comes from the link's packagename and targetclass parameters.
        assertEquals("com.example.caller/.Back", back.component!!.flattenToShortString())
        assertEquals(true, back.getBooleanExtra(CallAppSDKParams.CYDEVIO_RESULT, false))
        assertEquals(1000, back.getIntExtra(CallAppSDKParams.CYDEVIO_ERROR_CODE, 0))
        assertTrue(back.getStringExtra(CallAppSDKParams.CYDEVIO_CODE)!!.isNotEmpty())
        // The returned server URL must equal the activation QR text up to "download.html?".
        assertEquals(server.activationQr().substringBefore("download.html?"),
            back.getStringExtra(CallAppSDKParams.CYDEVIO_SERVER_URL))
        assertNull(App.instance().thirdAppParams)

        // A scheme caller: the first call unlocks, then gets a refresh token and an access token; the
        // next is answered from the stored refresh token without the lock.
        fun scheme() = Robolectric.buildActivity(ThirdAppCallDialogActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("trusfortcims://auth?type=1&appId=mail&receiver=forScheme&returnScheme=standinmail://back"))
            .setClassName(app, target.name)).setup().get().also { settle() }
        // The first scheme call has no stored refresh token yet, so it must go through the lock.
        val toLock2 = shadowOf(scheme()).nextStartedActivity
        assertEquals(GestureVerifyActivity::class.java.name, toLock2.component!!.className)
        val lock2 = Robolectric.buildActivity(GestureVerifyActivity::class.java, toLock2).setup().get()
        settle()
        draw(lock2, 0, 1, 2, 5)
        until { shadowOf(lock2).peekNextStartedActivity() != null }
        // The result arrives as the data URI of the started intent, with the return scheme in
        // front of the query.
        val token = shadowOf(lock2).nextStartedActivity.data!!
        assertEquals("standinmail://back", token.toString().substringBefore('?'))
        assertEquals("1000", token.getQueryParameter(CallAppSchemeParams.CYDEVIO_CODE))
        assertTrue(token.getQueryParameter(CallAppSchemeParams.CYDEVIO_TOKEN)!!.isNotEmpty())
        // This second call never reaches a lock screen: the dialog itself starts the return
        // intent, answered from the stored refresh token.
        val again = scheme()
        until { shadowOf(again).peekNextStartedActivity() != null }
        val token2 = shadowOf(again).nextStartedActivity.data!!
        assertEquals("1000", token2.getQueryParameter(CallAppSchemeParams.CYDEVIO_CODE))
        assertTrue(token2.getQueryParameter(CallAppSchemeParams.CYDEVIO_TOKEN)!!.isNotEmpty())
        // Both calls must have cleared the pending call once answered.
        assertNull(App.instance().thirdAppParams)
    }
}
