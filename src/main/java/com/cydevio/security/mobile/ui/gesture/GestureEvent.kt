/*
 * Defines the events the gesture screens can be sent: a bottom dialog with two messages, a pattern
 * view result, the result handed back to a calling third-party app either by scheme or by SDK code
 * with its params, a successful unlock and hitting the error limit.
 */
package com.cydevio.security.mobile.ui.gesture

import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * Each nested type implements BaseEvent rather than extending GestureEvent, so the sealed class
 * only groups them by name.
 */
sealed class GestureEvent {

    /**
     * 展示底部意外事件 dialog
     */
    data class ShowBottomDialog(val msg1: String, val msg2: String) : BaseEvent

    data class UpdatePatternView(val isOk: Boolean) : BaseEvent

    data class ReturnThirdAppScheme(
        val thirdAppSchemeResult: ThirdAppSchemeResult,
        val thirdAppParams: ThirdAppParams
    ) : BaseEvent

    data class ReturnThirdAppSdk(
        val thirdAppCodeResult: ThirdAppCodeResult,
        val thirdAppParams: ThirdAppParams
    ) : BaseEvent

    /**
     * 手势解锁成功操作
     */
    object GestureInputSuccess : BaseEvent

    /**
     * 手势错误次数达到上限
     */
    data class GestureErrorUpperLimit(val cancelButtonText: String) : BaseEvent
}
