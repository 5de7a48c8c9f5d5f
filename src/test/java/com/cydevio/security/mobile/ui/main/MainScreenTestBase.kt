package com.cydevio.security.mobile.ui.main

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.App
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.di.registerKoin
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.view.SmartSwipeStateFlag
import com.cydevio.standin.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The main screen from the bound state: account 1001 activated through the app's own client against
 * the stand-in server on loopback, an unlock type set. The app keeps its clients and stores for the
 * process's life (HttpEncrypt's AppDataStoreUtil, MMKV's default instance), while each test gets a new
 * Application with its own key files: each job's test is a class of its own, run in a fresh JVM
 * (surefire reuseForks=false).
 */
abstract class MainScreenTestBase {
    protected lateinit var server: StandInServer
    /**
     * A getter, so every use reads the Application of the test now running.
     */
    protected val app: App get() = ApplicationProvider.getApplicationContext()
    /**
     * Every controller made by launch, so tearDown can end each one.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick free ports for each run.
        server = StandInServer.start(0, 0)
        registerKoin(app)
        // The refresh header and the OTP ring animate without end: frames wait for the clock.
        ShadowChoreographer.setPaused(true)
        // Each frame waits 16 ms of looper time, so one 50 ms idleFor step runs about three
        // frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The server root is the activation QR's text before "download.html?".
        RetrofitClient.BASE_URL = server.activationQr().substringBefore("download.html?")
        ApiV1.initEnv(app, "com.example.demo")
        val store = AppDataStoreUtil(app)
        runBlocking {
            // applyActive comes first, then active with account and password. The userid active
            // returns is what the store keeps.
            RetrofitClient.httpService.applyActive(userId = "", serial = "", username = "1001", type = "employeenum", token = null)
            val info = RetrofitClient.httpService.active(at = "", pushid = "000000", "", username = "1001",
                type = "employeenum", password = "Passw0rd1", activeCode = "", token = null).responseBody!!
            store.saveUserId(info.userid)
            store.savePropertiesInfo(RetrofitClient.httpService.getPropertiesInfo(""))
        }
        // A saved unlock type makes the user count as bound, so Main opens the lock screen first.
        store.saveProtectType(ProtectType.PROTECT_GESTURE.type)
        // The host's task list, as the system keeps it: Main on top.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
            ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, MainActivity::class.java) }))
    }

    @After
    fun tearDown() {
        // Every composition ends and its last frame runs, so no frame is left pending.
        started.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // 10 × 50 ms = 500 ms of looper time for the last frames and posted work.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        server.stop()
    }

    /**
     * Advances the looper clock 50 ms per step and sleeps 10 ms of real time, so network threads
     * progress. Returns the final check for the caller to assert; the timeout is wall-clock time.
     */
    protected fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return done()
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()
            .also { started.add(it) }

    /** Main started, and its first pull-to-refresh done. */
    protected fun startMain(): ActivityController<MainActivity> {
        val main = launch(MainActivity::class.java)
        // A refresh at SUCCESS means Main's first server calls have returned.
        assertTrue(idleUntil { main.get().viewModel.uiState.value.refreshFlag == SmartSwipeStateFlag.SUCCESS })
        return main
    }

    /** The next activity [from] starts of class [cls], passing over the lock screen Main opens first. */
    protected fun startedOf(from: Activity, cls: Class<*>): Intent? {
        var intent: Intent? = null
        idleUntil {
            // Drains started intents, dropping other classes such as the lock screen. Dropped ones
            // are consumed.
            var next = shadowOf(from).nextStartedActivity
            while (next != null && next.component?.className != cls.name) next = shadowOf(from).nextStartedActivity
            if (next != null) intent = next
            intent != null
        }
        return intent
    }

    /** Presses the control showing [label] on [activity]'s screen (once drawn), as a finger would. */
    protected fun press(activity: Activity, label: String) {
        // Children are searched first, so the innermost clickable node with the label wins over
        // ancestors.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull { find(it) } ?: node.takeIf { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null && n.hasText(label)
            }
        fun inView(view: View): SemanticsNode? = (view as? ViewRootForTest)?.let { find(it.semanticsOwner.unmergedRootSemanticsNode) }
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { inView(g.getChildAt(it)) } }
        var node: SemanticsNode? = null
        idleUntil { inView(activity.window.decorView).also { node = it } != null }
        // Fails with a null error if no such control appeared within idleUntil's timeout.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Text on descendants counts, as a button's label sits on its child text node.
     */
    private fun SemanticsNode.hasText(label: String): Boolean =
        config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true || children.any { it.hasText(label) }
}
