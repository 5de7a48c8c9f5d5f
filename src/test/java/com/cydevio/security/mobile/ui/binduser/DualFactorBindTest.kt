/*
 * Tests dual-factor binding with activation_mode "4" set on the server before activation. The
 * password bind for 1003 makes the server record a code, and waitFor polls lastCode until it does.
 * That code is typed into field 0, which the existing comment says is the only open field then.
 * Verify must then lead to MainActivity with 1003 stored.
 */
package com.cydevio.security.mobile.ui.binduser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Dual-factor mode (employee number + phone code): password checked, then the code sent to the phone binds. */
class DualFactorBindTest : ActivationRun() {
    @Test
    fun dualFactorModeBindsWithTheCodeSentToThePhone() {
        server.state().setConfig("activation_mode", "4")
        val bind = bind(activateByQr(), "1003", "Passw0rd3")
        // lastCode is null until the server has sent a code for 1003.
        val code = waitFor { server.state().lastCode("1003") }
        ComposeNodes.type(bind, 0, code) // account and password are locked while the code is asked
        ComposeNodes.click(bind, app.getString(R.string.verify))
        next(bind, MainActivity::class.java)
        assertEquals("1003", AppDataStoreUtil(app).getUser().employeenum)
    }
}
