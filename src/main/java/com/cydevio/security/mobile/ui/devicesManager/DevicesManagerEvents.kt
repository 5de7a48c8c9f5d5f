package com.cydevio.security.mobile.ui.devicesManager

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * 设备管理的事件
 */
sealed class DevicesManagerEvents {

    /**
     * 显示删除的提示弹窗
     */
    data class ShowDeleteDialogEvent(
        val msg: String,
        val position: Int
    ) : BaseEvent

    /**
     * 显示Push开关的提示弹窗
     */
    data class ShowPushOpenOrCloseDialogEvent(
        val msg: String,
        val isSelected: Boolean,
        val position: Int
    ) : BaseEvent
}
