package com.cydevio.security.mobile.ui.resetInitializePwd

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * 初始密码修改成功，返回绑定用户界面
 */
object ReturnBindUserFragEvent : BaseEvent
