package com.cydevio.security.mobile.ui.active

/**
 * 激活页的意图
 */
sealed class ActiveIntent {
    /** 根据是否保存过服务地址显示绑定按钮 */
    object BindUserBtnVisible : ActiveIntent()
}
