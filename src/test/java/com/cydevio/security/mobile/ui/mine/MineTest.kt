/*
 * Binds user 1001 through the activation helpers, then opens Mine and waits until the profile
 * shows the user's name and account. The delete-binding click, the dialog confirm and the move to
 * ActiveActivity happen in that order. Afterwards the server, the local data store and the SDK are
 * each checked to have dropped the user.
 */
package com.cydevio.security.mobile.ui.mine

import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.binduser.ComposeNodes
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * From "Mine": the bound user's profile is shown; "delete binding", once confirmed, deletes this device
 * on the server, wipes the local user and starts activation again.
 */
class MineTest : ActivationRun() {

    @Test
    fun profileShownThenDeleteBindingReactivates() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // The user id is read before deletion, because afterwards the store returns an empty one
        // and the SDK check needs the old id.
        val userId = AppDataStoreUtil(app).getUserId()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        waitFor { true.takeIf { ComposeNodes.shows(mine, "Alice") && ComposeNodes.shows(mine, "1001") } }
        assertEquals(1, server.state().devices("1001").size)

        ComposeNodes.click(mine, app.getString(R.string.delete_bind))
        LockSteps.press(mine, "customDialog", app.getString(R.string.sure))
        next(mine, ActiveActivity::class.java)

        assertEquals(0, server.state().devices("1001").size)
        assertEquals("", AppDataStoreUtil(app).getUserId())
        assertFalse(ApiV1.isUserInitialized(app, userId))
        assertTrue(mine.isFinishing)
    }
}
