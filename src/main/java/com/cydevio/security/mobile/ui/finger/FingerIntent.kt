/*
 * Lists the actions a fingerprint screen sends to its view model through dispatch, from starting
 * or cancelling authentication to click handling, unbinding and switching protection type.
 */
package com.cydevio.security.mobile.ui.finger

import com.cydevio.security.mobile.bean.FingerType

/**
 * Every case extends FingerIntent, so a when over it can be exhaustive.
 */
sealed class FingerIntent {

    /** 开始认证 */
    data class StartFingerAuthenticate(val isDialogShowing: Boolean) : FingerIntent()

    /** 更新指纹状态 */
    data class UpdateFingerType(val fingerType: FingerType) : FingerIntent()

    /** 解绑应用 */
    object UnBindApp : FingerIntent()

    /** 底部文字点击动作 */
    object BottomTextClick : FingerIntent()

    /*底部弹窗：“点击不使用指纹验证”*/
    object BottomDialogFingerNotVerifyClick : FingerIntent()

    /*切换保护方式*/
    object ChangeProtectType : FingerIntent()

    /*处理取消指纹认证*/
    object CancelFingerAuthenticate : FingerIntent()

    /*显示底部文本*/
    object ShowBottomText : FingerIntent()

    /** 处理指纹认证成功 */
    object HandlerFingerAuthenticationSuccess : FingerIntent()
}
