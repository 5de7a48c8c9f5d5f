/*
 * Tests phone-code binding with activation_mode "2" set on the server before activation. The phone
 * number goes into field 0 and the code button makes the server record a code. That code, polled
 * from lastCode, goes into field 1, and verify must reach MainActivity with the phone stored on
 * the user.
 */
package com.cydevio.security.mobile.ui.binduser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Phone mode: the code button sends a code to the phone, which binds. */
class PhoneCodeBindTest : ActivationRun() {
    @Test
    fun phoneModeBindsWithTheCodeTheButtonSends() {
        server.state().setConfig("activation_mode", "2")
        // Built directly rather than through bind, because this mode needs the code button pressed
        // between filling the two fields.
        val bind = Robolectric.buildActivity(BindUserActivity::class.java, activateByQr()).setup().get()
        ComposeNodes.type(bind, 0, "13800000001")
        ComposeNodes.click(bind, app.getString(R.string.getVerifyCode))
        // waitFor polls until the server has a code for this phone number.
        ComposeNodes.type(bind, 1, waitFor { server.state().lastCode("13800000001") })
        ComposeNodes.click(bind, app.getString(R.string.verify))
        next(bind, MainActivity::class.java)
        // This binding is checked by the stored user's phone rather than the employee number.
        assertEquals("13800000001", AppDataStoreUtil(app).getUser().phone)
    }
}
