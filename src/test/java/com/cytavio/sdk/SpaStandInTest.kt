package com.cytavio.sdk

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.standin.server.StandInServer
import com.cytavio.sdk.data.SDPResponseData
import com.cytavio.sdk.net.SDPCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK's SPA steps (UDP frames 125, 101, 103, 105) against the stand-in SDP controller on loopback. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SpaStandInTest {
    private lateinit var server: StandInServer
    private val sdp = CydevioSDPManager.INSTANCE

    @Before
    fun setUp() {
        server = StandInServer.start(0, 0)
        // The SDK's public-address lookup, pointed at the stand-in server.
        System.setProperty("sdp.ip_lookup_url", server.baseUrl() + "ip")
        sdp.initSDP(ApplicationProvider.getApplicationContext<Application>())
        // What the user types on the SDP init screen.
        sdp.setEndpoint("127.0.0.1:" + server.udpPort())
    }

    @After
    fun tearDown() = server.stop()

    /** Runs an SDK call and waits for its callback, which the SDK posts to the main looper. */
    private fun await(call: (SDPCallback) -> Unit): SDPResponseData {
        var result: SDPResponseData? = null
        call(SDPCallback { result = it })
        val deadline = System.currentTimeMillis() + 15_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    @Test
    fun activateThenQueryAddress() {
        val type = await { sdp.getActiveType(it) }
        assertEquals(1000, type.code)
        val authtype = JSONObject(type.token).getInt("authtype").toString()
        val apply = await { sdp.applyActiveCode("1001", "Passw0rd1", authtype, it) }
        assertEquals(1000, apply.code)
        val codeToken = JSONObject(apply.token)
        val code = server.state().lastCode("1001")
        val active = await {
            sdp.activeUser("1001", "Passw0rd1", code, codeToken.getString("codetoken"), authtype,
                codeToken.getString("iamSerialNumber"), it)
        }
        assertEquals(1000, active.code)
        val address = await { sdp.queryAddress("1001", codeToken.getString("iamSerialNumber"), it) }
        assertEquals(1000, address.code)
        assertEquals("127.0.0.1:" + server.udpPort(), JSONObject(address.token).getString("serverip"))
    }
}
