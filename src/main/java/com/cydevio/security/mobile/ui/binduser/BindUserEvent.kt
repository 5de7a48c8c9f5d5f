/*
 * Groups the bind-user screen's events. Each member implements BaseEvent directly rather than
 * extending BindUserEvent, so it travels on the view model's uiEvent flow.
 */
package com.cydevio.security.mobile.ui.binduser

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * 绑定用户页面的事件
 */
sealed class BindUserEvent {
    data class ShowTokenExpiredDialogEvent(val msg: String) : BaseEvent

    /**
     * 跳转到强制修改初始密码界面
     */
    data class ToMandatoryModifyPwdFrgEvent(val token: String, val pwdRule: String, val pwdRuleDes: String) : BaseEvent

    data class ToMainFragmentEvent(val showPortalView: Boolean) : BaseEvent

    data class ShowActiveTypeErrorDialogEvent(val msg: String) : BaseEvent

    data class ShowCheckUserInfoErrorDialogEvent(val msg: String) : BaseEvent
}
