package com.cydevio.security.mobile.ui.devicesManager

/**
 * 设备意图
 */
sealed class DevicesManagerIntent {
    /**
     * 显示删除设备意图
     * @param position 对应的设备
     */
    data class ShowDeleteDialog(val position: Int) : DevicesManagerIntent()

    /**
     *  显示Push开关意图
     *  @param isSelected 选择什么操作
     *  @param position 对应设备
     */
    data class ShowPushDialog(val isSelected: Boolean, val position: Int) : DevicesManagerIntent()

    /**
     * 删除设备
     */
    data class DeleteDevices(
        val position: Int
    ) : DevicesManagerIntent()

    /**
     *  PushOpenOrClose意图
     *
     */
    data class PushOpenOrClose(val isSelected: Boolean, val position: Int) :
        DevicesManagerIntent()

    /**
     *  设备信息获取
     *
     */
    object GetDevice : DevicesManagerIntent()
}
