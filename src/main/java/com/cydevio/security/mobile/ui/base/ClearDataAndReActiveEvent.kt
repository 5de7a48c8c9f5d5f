package com.cydevio.security.mobile.ui.base

/**
 * 清空本地数据并重新激活, BaseActivity 监听此事件
 * @param userId 需要注销的用户, 为空时只重新激活
 */
data class ClearDataAndReActiveEvent(val userId: String) : BaseEvent
