package com.cydevio.security.mobile.ext

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.sdk.VirusManager
import com.cydevio.sdk.antivirus.impl.AntivirusImpl
import com.cydevio.security.App
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ui.binduser.BindUserActivity
import com.cydevio.security.mobile.ui.binduser.BindUserIntent
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity
import com.cydevio.security.mobile.ui.scan.ScanIntent
import com.cydevio.standin.server.StandInServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Activation and binding through the screens' view models against the stand-in server (one JVM per class). */
@RunWith(AndroidJUnit4::class)
abstract class MtdBindingSteps {
    protected val app = ApplicationProvider.getApplicationContext<App>()
    protected lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0, 0)
        ApiV1.initEnv(app, "com.example.demo")
        // An installed app the stand-in server's seed lists as malware.
        val apk = File(app.cacheDir, "fakebank.apk").apply { writeText("not really an apk") }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.fakebank"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.fakebank"; sourceDir = apk.path }
        })
    }

    @After
    fun tearDown() = server.stop()

    protected fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Activation by the QR as ScanActivity dispatches it, [between] the screens, then binding 1001 until Main. */
    protected fun activateAndBind(between: () -> Unit = {}) {
        val scan = Robolectric.buildActivity(ScanActivity::class.java,
            Intent(app, ScanActivity::class.java).putExtra("scanType", ScanType.ACTIVE)).setup().get()
        scan.viewModel.dispatch(ScanIntent.ProcessQrCode(ScanType.ACTIVE, server.activationQr()))
        waitFor("bind screen") { shadowOf(scan).peekNextStartedActivity() != null }
        between()
        val bind = Robolectric.buildActivity(BindUserActivity::class.java, shadowOf(scan).nextStartedActivity).setup().get()
        bind.viewModel.dispatch(BindUserIntent.UpdateUserNo("1001"))
        bind.viewModel.dispatch(BindUserIntent.UpdatePassword("Passw0rd1"))
        bind.viewModel.dispatch(BindUserIntent.ActiveUser)
        waitFor("main screen") { shadowOf(bind).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

}

/**
 * J24: activation (the server's cimsConfig with hasMtd "1" and its mtdExternalUrl) starts MTD and its
 * background app scan; binding then sends the device report, which carries the scan's verdict.
 */
class MtdReportTest : MtdBindingSteps() {
    @Test
    fun bindingSendsReportWithScanVerdict() {
        server.state().setConfig("hasMtd", "1")
        activateAndBind {
            // The scan MTD started posts the installed apps; its verdict is cached.
            waitFor("scan verdict") { VirusManager.getVirusResult(app).isNotEmpty() }
            AntivirusImpl.executor.submit {}.get()
            assertEquals("com.example.fakebank", JSONArray(VirusManager.getVirusResult(app)).getJSONObject(0).getString("pkg"))
        }
        waitFor("report") { server.state().mtdReports().isNotEmpty() }

        val (deviceId, report) = server.state().mtdReports().entries.single()
        assertEquals(server.state().devices("1001").single().deviceId, deviceId)
        assertEquals(app.packageName, report.getAsJsonObject("devinfo").get("package").asString)
        val virus = report.getAsJsonObject("extInfo").getAsJsonArray("virus").single().asJsonObject
        assertEquals("com.example.fakebank", virus.get("m_strReservedStr1").asString)
        assertEquals("listed as malware", virus.get("m_strVirusName").asString)
    }
}

/** With hasMtd "0" (the seed's) binding sends no report and MTD is not started. */
class MtdReportOffTest : MtdBindingSteps() {
    @Test
    fun bindingWithoutMtdSendsNoReport() {
        activateAndBind()
        Thread.sleep(1000)
        ShadowLooper.idleMainLooper()
        assertTrue(server.state().mtdReports().isEmpty())
        assertEquals("", AppDataStoreUtil(app).getMtdUrl())
    }
}
