/*
 * Tests the required change of an initial password. Account 1002's first bind leads to
 * ResetInitializePwdActivity, not MainActivity. The new password is entered twice and confirmed,
 * which returns to BindUserActivity. Binding again with the new password must reach MainActivity,
 * with 1002 stored and a device on the server.
 */
package com.cydevio.security.mobile.ui.binduser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.cydevio.security.mobile.ui.resetInitializePwd.ResetInitializePwdActivity
import org.robolectric.Robolectric

/** The server asks for the initial password to be changed, then the account binds with the new one. */
class InitialPasswordChangeTest : ActivationRun() {
    @Test
    fun initialPasswordMustBeChangedBeforeBinding() {
        val bind = bind(activateByQr(), "1002", "Init1234")
        // The bind's started intent is what opens the reset screen.
        val reset = Robolectric.buildActivity(ResetInitializePwdActivity::class.java, next(bind, ResetInitializePwdActivity::class.java)).setup().get()
        // Field 0 and field 1 both take the same new password before confirm.
        ComposeNodes.type(reset, 0, "NewPassw0rd")
        ComposeNodes.type(reset, 1, "NewPassw0rd")
        ComposeNodes.click(reset, app.getString(R.string.sure))
        // The reset hands back a BindUserActivity intent, which bind reuses to bind with the new
        // password.
        val again = bind(next(reset, BindUserActivity::class.java), "1002", "NewPassw0rd")
        next(again, MainActivity::class.java)
        assertEquals("1002", AppDataStoreUtil(app).getUser().employeenum)
        assertTrue(server.state().devices("1002").isNotEmpty())
    }
}
