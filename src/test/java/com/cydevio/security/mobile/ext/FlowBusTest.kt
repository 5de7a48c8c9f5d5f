package com.cydevio.security.mobile.ext

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * FlowBus as the screens use it: a post reaches every owner registered under the key while it is
 * alive, and is not kept for later owners.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class FlowBusTest {

    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.CREATED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun postReachesLiveOwnersOnlyAndIsNotSticky() {
        val key = "flowbus_test_key"
        FlowBus.with<String>(key).post(MainScope(), "before anyone listens")
        ShadowLooper.idleMainLooper()

        val first = Owner()
        val second = Owner()
        val got1 = mutableListOf<String>()
        val got2 = mutableListOf<String>()
        FlowBus.with<String>(key).register(first) { got1 += it }
        FlowBus.with<String>(key).register(second) { got2 += it }
        FlowBus.with<String>(key).post(MainScope(), "token-1")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("token-1"), got1)
        assertEquals(listOf("token-1"), got2)

        second.registry.currentState = Lifecycle.State.DESTROYED
        FlowBus.with<String>(key).post(MainScope(), "token-2")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("token-1", "token-2"), got1)
        assertEquals(listOf("token-1"), got2)

        val late = mutableListOf<String>()
        FlowBus.with<String>(key).register(Owner()) { late += it }
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), late)
    }
}
