/*
 * Tests key expiry. The test binds account 1001 and reads the stored user id, then removes that
 * device on the server so the next call is refused. Opening MineActivity makes the next call, so
 * the test expects ActiveActivity to start. It also expects the stored user id to be empty and the
 * SDK user for the old id to be no longer initialised.
 */
package com.cydevio.security.mobile.ui.base

import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.mine.MineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Key expiry: an administrator unbinds the device; the next call (Mine's user reload) is answered 9008, and
 * the app deactivates the SDK user, wipes the stored user and starts activation again.
 */
class KeyExpiryTest : ActivationRun() {

    @Test
    fun keyExpiryWipesAndReactivates() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // Read now because the wipe empties it; it is still needed for the SDK check at the end.
        val userId = AppDataStoreUtil(app).getUserId()
        server.state().removeDevice(server.state().devices("1001")[0].deviceId)

        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // next waits for the started activity and fails unless it is ActiveActivity.
        next(mine, ActiveActivity::class.java)

        assertEquals("", AppDataStoreUtil(app).getUserId())
        assertFalse(ApiV1.isUserInitialized(app, userId))
    }
}
