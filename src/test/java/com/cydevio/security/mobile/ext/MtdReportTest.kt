package com.cydevio.security.mobile.ext

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.cydevio.sdk.VirusManager
import com.cydevio.sdk.antivirus.impl.AntivirusImpl
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.main.MainActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * J24: activation (the server's cimsConfig with hasMtd "1" and its mtdExternalUrl) starts MTD and its
 * background app scan; binding then sends the device report, which carries the scan's verdict.
 */
class MtdReportTest : ActivationRun() {
    @Test
    fun bindingSendsReportWithScanVerdict() {
        server.state().setConfig("hasMtd", "1")
        // An installed app the stand-in server's seed lists as malware.
        val apk = File(app.cacheDir, "fakebank.apk").apply { writeText("not really an apk") }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.fakebank"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.fakebank"; sourceDir = apk.path }
        })
        val bindIntent = activateByQr()
        // The scan MTD started posts the installed apps; its verdict is cached.
        waitFor { VirusManager.getVirusResult(app).takeIf { it.isNotEmpty() } }
        AntivirusImpl.executor.submit {}.get()
        assertEquals("com.example.fakebank", JSONArray(VirusManager.getVirusResult(app)).getJSONObject(0).getString("pkg"))

        next(bind(bindIntent, "1001", "Passw0rd1"), MainActivity::class.java)
        val (deviceId, report) = waitFor { server.state().mtdReports().entries.singleOrNull() }
        assertEquals(server.state().devices("1001").single().deviceId, deviceId)
        assertEquals(app.packageName, report.getAsJsonObject("devinfo").get("package").asString)
        val virus = report.getAsJsonObject("extInfo").getAsJsonArray("virus").single().asJsonObject
        assertEquals("com.example.fakebank", virus.get("m_strReservedStr1").asString)
        assertEquals("listed as malware", virus.get("m_strVirusName").asString)
    }
}

/** With hasMtd "0" (the seed's) binding sends no report and MTD is not started. */
class MtdReportOffTest : ActivationRun() {
    @Test
    fun bindingWithoutMtdSendsNoReport() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(server.state().mtdReports().isEmpty())
        assertEquals("", AppDataStoreUtil(app).getMtdUrl())
    }
}
