/*
 * Defines one-shot UI events for the fingerprint screen: authentication success, bottom-dialog
 * messages, third-party login results paired with their request params, and fingerprint-change or
 * unusable-fingerprint prompts.
 */
package com.cydevio.security.mobile.ui.finger

import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * Each nested type implements BaseEvent directly and none extends FingerIntent's pattern of
 * subclassing, so these events are typed as BaseEvent rather than FingerEvent.
 */
sealed class FingerEvent {

    /**
     * 指纹认证成功事件
     */
    object FingerAuthenticationSuccess : BaseEvent

    /**
     * 显示底部弹窗
     */
    data class ShowBottomDialog(val msg1: String, val msg2: String) : BaseEvent

    /**
     * 第三方应用登录流程中，业务处理结果
     *
     */
    data class ReturnThirdAppScheme(
        val thirdAppSchemeResult: ThirdAppSchemeResult,
        val thirdAppParams: ThirdAppParams
    ) : BaseEvent

    /**
     * 第三方SDK应用登录流程中，业务处理结果
     *
     */
    data class ReturnThirdAppSdk(
        val thirdAppCodeResult: ThirdAppCodeResult,
        val thirdAppParams: ThirdAppParams
    ) : BaseEvent

    /**
     *
     * 显示指纹改变的提示浮层框事件
     */
    data class ShowFingerChangeDialogEvent(val msg: String) : BaseEvent

    /**
     * 显示用户不能使用指纹的提示浮层框事件
     */
    data class ShowFingerCanNotUserDialogEvent(val msg: String, val canCloseFingerVerify: Boolean) :
        BaseEvent
}
