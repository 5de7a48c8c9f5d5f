/*
 * Three test classes on ActivationRun check the device report sent to the MTD server. Each sets
 * the server config before activating, installs a package pointing at a dummy file, then activates
 * and binds. The MTD tests wait for VirusManager's cached verdict and let AntivirusImpl.executor
 * drain. They then check, through deviceReport and assertFlagged, that the server's single report
 * belongs to this device and lists the flagged package. The off test checks that no report arrives
 * and no MTD URL is stored.
 */
package com.cydevio.security.mobile.ext

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.cydevio.sdk.VirusManager
import com.cydevio.sdk.antivirus.impl.AntivirusImpl
import com.cydevio.security.SdpChannel
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserActivity
import com.cytavio.sdk.CydevioSDPManager
import com.cydevio.standin.server.StandInServer
import com.google.gson.JsonObject
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * Activation (the server's cimsConfig with hasMtd "1" and its mtdExternalUrl) starts MTD and its
 * background app scan; binding then sends the device report, which carries the scan's verdict.
 */
class MtdReportTest : ActivationRun() {
    @Test
    fun bindingSendsReportWithScanVerdict() {
        // Set before activateByQr, because activation is what reads the config that starts MTD.
        server.state().setConfig("hasMtd", "1")
        // Installed before activation so the package is present when the scan that activation
        // starts lists installed apps.
        installFlagged(app)
        val bindIntent = activateByQr()
        // The scan MTD started posts the installed apps; its verdict is cached.
        waitFor { VirusManager.getVirusResult(app).takeIf { it.isNotEmpty() } }
        // An empty task is submitted and awaited so that work already queued on
        // AntivirusImpl.executor gets its turn before the verdict is read.
        AntivirusImpl.executor.submit {}.get()
        // The cached verdict is a JSON array; its first entry's pkg must be the package installed
        // above.
        assertEquals("com.example.fakebank", JSONArray(VirusManager.getVirusResult(app)).getJSONObject(0).getString("pkg"))

        next(bind(bindIntent, "1001", "Passw0rd1"), MainActivity::class.java)
        // Waits until the server holds exactly one report, checks that it belongs to this bound
        // device and app, then checks its virus list.
        assertFlagged(deviceReport(server, app, waitFor { server.state().mtdReports().entries.singleOrNull() }))
    }
}

private fun assertFlagged(report: JsonObject) {
    // single() fails unless there is exactly one virus entry; m_strReservedStr1 carries the
    // package and m_strVirusName the verdict text.
    val virus = report.getAsJsonObject("extInfo").getAsJsonArray("virus").single().asJsonObject
    assertEquals("com.example.fakebank", virus.get("m_strReservedStr1").asString)
    assertEquals("listed as malware", virus.get("m_strVirusName").asString)
}

/** The report the stand-in MTD server holds, which is this device's (the bound device, this app). */
private fun deviceReport(server: StandInServer, app: Application, entry: Map.Entry<String, JsonObject>): JsonObject {
    // The report map is keyed by device id, so the key names the device the report was sent for.
    val (deviceId, report) = entry
    // Account 1001 must have exactly one device on the server, and that device's id must be the
    // report's key.
    assertEquals(server.state().devices("1001").single().deviceId, deviceId)
    assertEquals(app.packageName, report.getAsJsonObject("devinfo").get("package").asString)
    return report
}

/** An installed app the stand-in server's seed lists as malware. */
private fun installFlagged(app: Application) {
    // Only a file at that path is needed; its content is plain text.
    val apk = File(app.cacheDir, "fakebank.apk").apply { writeText("not really an apk") }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.example.fakebank"
        // sourceDir points at the file so anything reading the package's path finds an existing
        // file.
        applicationInfo = ApplicationInfo().apply { packageName = "com.example.fakebank"; sourceDir = apk.path }
    })
}

/**
 * MTD through the SDP channel, hasMtd "1": binding (as SdpBindUserTest) saves the properties, which start
 * MTD and its scan, then sends the device report and opens MainActivity; the scan's verdict is cached.
 * The scan starts with that first report, so the verdict goes with the next one: approving a request sends it.
 */
@Config(shadows = [SdpChannel::class])
class MtdReportSdpTest : ActivationRun() {
    @Test
    fun sdpBindingSendsReportWithScanVerdict() {
        server.state().setConfig("hasMtd", "1")
        installFlagged(app)
        // The SDP channel's IP lookup is pointed at the server's ip path, and the next line points
        // its endpoint at the server's UDP port on loopback.
        System.setProperty("sdp.ip_lookup_url", server.baseUrl() + "ip")
        // A null prepare result makes VpnService.prepare report the VPN as already allowed, so no
        // consent screen is needed.
        ShadowVpnService.setPrepareResult(null)
        CydevioSDPManager.INSTANCE.setEndpoint("127.0.0.1:" + server.udpPort())
        val bind = Robolectric.buildActivity(SdpBindUserActivity::class.java,
            Intent(app, SdpBindUserActivity::class.java).putExtra("sdpActiveType", 11)).setup().get()
        LockSteps.type(bind, app.getString(R.string.enter_userNo), "1001")
        LockSteps.type(bind, app.getString(R.string.enter_pwd), "Passw0rd1")
        LockSteps.click(bind, app.getString(R.string.verify))
        next(bind, MainActivity::class.java)
        // Only ownership is checked here: the scan starts with this first report, so it carries no
        // verdict yet.
        deviceReport(server, app, waitFor { server.state().mtdReports().entries.singleOrNull() })
        waitFor { VirusManager.getVirusResult(app).takeIf { it.isNotEmpty() } }
        AntivirusImpl.executor.submit {}.get()
        assertEquals("com.example.fakebank", JSONArray(VirusManager.getVirusResult(app)).getJSONObject(0).getString("pkg"))

        // The token of a pending auth request for account 1001 is what opens AuthActivity.
        val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
        val auth = Robolectric.buildActivity(AuthActivity::class.java,
            Intent(app, AuthActivity::class.java).putExtra("authToken", token)).setup().get()
        // Waits until the request's title has loaded before pressing confirm, so approval acts on
        // a loaded request.
        waitFor { true.takeIf { auth.viewModel.uiState.value.authTitle.isNotEmpty() } }
        LockSteps.click(auth, app.getString(R.string.sure))
        assertFlagged(deviceReport(server, app, waitFor {
            // The report for this device is replaced by the later one, so the wait is for an entry
            // whose virus list is no longer empty.
            server.state().mtdReports().entries.singleOrNull()?.takeIf { it.value.getAsJsonObject("extInfo").getAsJsonArray("virus").size() > 0 }
        }))
    }
}

/** With hasMtd "0" (the seed's) binding sends no report and MTD is not started. */
class MtdReportOffTest : ActivationRun() {
    @Test
    fun bindingWithoutMtdSendsNoReport() {
        // Here hasMtd keeps the seed's value, so MTD is never enabled.
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // There is no event to wait for, so the main looper is idled for about 1 s to give any
        // report the chance to be sent.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(server.state().mtdReports().isEmpty())
        // An empty stored MTD URL shows that MTD was never set up.
        assertEquals("", AppDataStoreUtil(app).getMtdUrl())
    }
}
