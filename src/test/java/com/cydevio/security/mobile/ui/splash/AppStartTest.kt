package com.cydevio.security.mobile.ui.splash

import android.content.pm.Signature
import android.content.pm.SigningInfo
import cn.jpush.android.api.JPushInterface
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.view.CustomDialog
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper

/**
 * The program's start as the manifest runs it, in a process named as the app's: the
 * InitializationProvider (AppInitializer's set-up), the real Application, then the MAIN/LAUNCHER
 * activity. The APK signature check stays in force: this build is not signed with the pinned key,
 * so Splash shows "illegal app" and goes no further. Prints the screen reached and what it shows.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class AppStartTest {

    @Test
    fun launcherRunsSignatureCheckAndShowsIllegalApp() {
        val app = ApplicationProvider.getApplicationContext<App>()
        giveOwnCertificate(app)
        // The launch intent comes from the manifest. The !! fails if no MAIN/LAUNCHER activity is
        // declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<FragmentActivity>

        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Idled so the signature check's dialog is showing before the assertions run.
        ShadowLooper.idleMainLooper()

        assertTrue(splash is SplashActivity)
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())   // AppInitializer's set-up ran
        assertNotNull(GlobalContext.getOrNull())   // BaseActivity started Koin
        // If no fragment carries the tag "customDialog", the cast fails on null.
        val dialog = splash.supportFragmentManager.findFragmentByTag("customDialog") as CustomDialog
        assertTrue(dialog.dialog!!.isShowing)
        val shown = texts(dialog.dialog!!.window!!.decorView)
        assertTrue(shown.toString(), app.getString(R.string.illegal_app) in shown)
        // No activity is started: Splash stops at the dialog.
        assertNull(shadowOf(splash).nextStartedActivity)
        println("Start: ${splash.javaClass.simpleName} shows \"${shown.joinToString(" | ")}\"")
    }

    companion object {
        /** This build's own certificate (the host gives the package none); it is not the pinned one. */
        fun giveOwnCertificate(app: App) {
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            info.signingInfo = Shadow.newInstanceOf(SigningInfo::class.java).also {
                // 64 bytes counting 0, 1, … 63.
                shadowOf(it).setSignatures(arrayOf(Signature(ByteArray(64) { i -> i.toByte() })))
            }
        }

        /** Texts on the Compose screen under [root]. */
        fun texts(root: android.view.View): List<String> {
            val out = mutableListOf<String>()
            fun walk(view: android.view.View) {
                // Only Compose roots carry semantics. The walk still enters every ViewGroup, so
                // roots nested under ordinary views are found.
                if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return out
        }

        private fun collect(node: SemanticsNode, out: MutableList<String>) {
            // The unmerged tree keeps each Text node separate. Texts are added depth-first, parent
            // before children, and a node may add several.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { collect(it, out) }
        }
    }
}
