package com.cydevio.security.mobile.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty1

/**
 * 在 owner 的生命周期内 (创建到销毁) 收集事件, 收集在调用时开始
 */
fun <T> Flow<T>.observeEvent(owner: LifecycleOwner, action: (T) -> Unit) {
    owner.lifecycleScope.launch { collect { action(it) } }
}

/**
 * 监听状态中的一个或多个属性, 只有属性值变化时回调
 */
fun <S, A> StateFlow<S>.observeState(owner: LifecycleOwner, prop1: KProperty1<S, A>, action: (A) -> Unit) =
    map { StateTuple1(prop1.get(it)) }.distinctUntilChanged().observeEvent(owner) { (a) -> action(a) }

fun <S, A, B> StateFlow<S>.observeState(
    owner: LifecycleOwner, prop1: KProperty1<S, A>, prop2: KProperty1<S, B>, action: (A, B) -> Unit
) = map { StateTuple2(prop1.get(it), prop2.get(it)) }.distinctUntilChanged().observeEvent(owner) { (a, b) -> action(a, b) }

fun <S, A, B, C> StateFlow<S>.observeState(
    owner: LifecycleOwner, prop1: KProperty1<S, A>, prop2: KProperty1<S, B>, prop3: KProperty1<S, C>,
    action: (A, B, C) -> Unit
) = map { StateTuple3(prop1.get(it), prop2.get(it), prop3.get(it)) }.distinctUntilChanged()
    .observeEvent(owner) { (a, b, c) -> action(a, b, c) }
