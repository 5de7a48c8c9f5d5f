package com.cydevio.security.mobile.network

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.App
import com.cydevio.security.mobile.di.registerKoin
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.standin.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app's own client (RetrofitClient, HttpService, CommInterceptor, HttpEncrypt, ApiV1 over the
 * ApiNative stand-in) against the stand-in server on free loopback ports.
 */
@RunWith(AndroidJUnit4::class)
class StandInBackendTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private lateinit var server: StandInServer
    private lateinit var store: AppDataStoreUtil

    @Before
    fun setUp() {
        server = StandInServer.start(0, 0)
        ApiV1.initEnv(app, "com.example.demo")
        registerKoin(app)
        // HttpEncrypt keeps the first AppDataStoreUtil Koin gives it for the JVM's life (the app has one
        // process); the user id is saved through that one, where the screens' saves reach it in a run.
        store = HttpEncrypt.javaClass.getDeclaredField("appDataStoreUtil\$delegate")
            .apply { isAccessible = true }.get(HttpEncrypt).let { (it as Lazy<*>).value as AppDataStoreUtil }
        // The part of the activation QR before "download.html?", as ScanViewModel sets it.
        RetrofitClient.BASE_URL = server.activationQr().substringBefore("download.html?")
    }

    @After
    fun tearDown() = server.stop()

    private suspend fun activate(password: String) = RetrofitClient.httpService.run {
        assertEquals(1000, applyActive(userId = "", serial = "", username = "1001", type = "employeenum", token = null).status)
        active(at = "", pushid = "000000", "", username = "1001", type = "employeenum", password = password, activeCode = "", token = null)
    }

    @Test
    fun activationThenOtpTimeSync() = runBlocking {
        val info = activate("Passw0rd1").responseBody!!
        store.saveUserId(info.userid)
        assertEquals("1001", RetrofitClient.httpService.getUserInfo("", "").responseBody!!.employeenum)

        // MineViewModel.syncOtpTime's check: the last 44 characters are the server's HMAC of randa + its time.
        val randa = "0123456789abcdef0123456789abcdef"
        val hmac = RetrofitClient.httpService.totpSync("", randa, "").responseBody!!.hmac
        assertEquals(hmac.takeLast(44), ApiV1.getUserParamsHmac(app, info.userid, randa + hmac.dropLast(44))["token"])
        assertEquals(1, server.state().devices("1001").size)
    }

    @Test
    fun wrongPasswordIsParamError() = runBlocking {
        val result = activate("wrong")
        assertEquals(NetWorkErrorCode.PARAM_ERR, result.status)
        assertNull(result.responseBody)
        assertEquals(0, server.state().devices("1001").size)
    }

    @Test
    fun unboundDeviceGetsKeyExpiry() = runBlocking {
        store.saveUserId(activate("Passw0rd1").responseBody!!.userid)
        server.state().removeDevice(server.state().devices("1001")[0].deviceId)
        assertEquals(NetWorkErrorCode.KEY_EXPIRE, RetrofitClient.httpService.getUserInfo("", "").status)
    }
}
