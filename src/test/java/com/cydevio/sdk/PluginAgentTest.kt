package com.cydevio.sdk

import android.app.Application
import android.view.View
import androidx.appcompat.R
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cydevio.standin.server.StandInServer
import com.cytavio.sdk.ias.utils.CurrentActivityAndFragmentUtil
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A host app initialises the tracking SDK with the MTD server's address and registers a view id
 * and two pages (a fragment and its activity); a click on that view and leaving each page reach the
 * stand-in MTD server as reported actions. A click on an unregistered view reports nothing. A
 * fragment in an AppCompat page stays resumed, and names the current screen only while it is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginAgentTest {
    @Test
    fun registeredClickAndLeftPagesAreReported() {
        val server = StandInServer.start(0, 0)
        try {
            PluginAgent.initSdk(RuntimeEnvironment.getApplication(), "com.example.host", server.baseUrl() + "mtd")
            val okId = View.generateViewId()
            ReportManager.Instance.addReportId(okId, "okPressed")
            ReportManager.Instance.addReportPage(Fragment::class.java, "listLeft")
            ReportManager.Instance.addReportPage(FragmentActivity::class.java, "pageLeft")
            val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val list = Fragment()
            page.get().supportFragmentManager.beginTransaction().add(list, "list").commitNow()
            fun button(id: Int) = View(page.get()).apply { this.id = id; setOnClickListener(PluginAgent::onClick) }

            button(View.generateViewId()).performClick()
            button(okId).performClick()
            assertEquals("okPressed androidx.fragment.app.FragmentActivity", reported(server))
            page.get().supportFragmentManager.beginTransaction().remove(list).commitNow()
            assertEquals("listLeft Fragment", reported(server))
            page.pause().stop().destroy()
            assertEquals("pageLeft FragmentActivity", reported(server))

            val compat = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.Theme_AppCompat) }.setup()
            val shown = ShownFragment()
            compat.get().supportFragmentManager.beginTransaction().add(shown, "shown").commitNow()
            assertTrue(shown.isResumed)
            assertEquals("AppCompatActivity:ShownFragment", CurrentActivityAndFragmentUtil.getCurrentActivityAndFragmentName())
            compat.get().supportFragmentManager.beginTransaction().remove(shown).commitNow()
            assertEquals("AppCompatActivity", CurrentActivityAndFragmentUtil.getCurrentActivityAndFragmentName())
        } finally {
            server.stop()
        }
    }

    private var last: JsonArray? = null

    /** The actions of the MTD report that came in after the last one read, as "name page" lines. */
    private fun reported(server: StandInServer): String {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            val actions = server.state().mtdReports().values.singleOrNull()?.getAsJsonObject("extInfo")?.getAsJsonArray("actions")
            if (actions != null && actions != last) {
                last = actions
                return actions.joinToString("\n") { it.asJsonObject["actionname"].asString + " " + it.asJsonObject["currentvcname"].asString }
            }
            Thread.sleep(20)
        }
        throw AssertionError("no report reached the MTD server")
    }
}

class ShownFragment : Fragment()
