package com.cydevio.security.mobile.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * 事件总线: 同一个 key (见 FlowBusKey) 的发送者与接收者通过同一条 SharedFlow 相遇.
 * 事件不粘性: 只有发送时已注册的接收者收到; 接收者在其生命周期内 (创建到销毁) 一直接收.
 */
object FlowBus {
    private val busMap = ConcurrentHashMap<String, EventBus<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): EventBus<T> = busMap.getOrPut(key) { EventBus<T>() } as EventBus<T>

    class EventBus<T> {
        private val events = MutableSharedFlow<T>(extraBufferCapacity = 16)

        fun post(scope: CoroutineScope, event: T) {
            scope.launch { events.emit(event) }
        }

        fun register(owner: LifecycleOwner, action: (T) -> Unit) {
            owner.lifecycleScope.launch { events.collect { action(it) } }
        }
    }
}
