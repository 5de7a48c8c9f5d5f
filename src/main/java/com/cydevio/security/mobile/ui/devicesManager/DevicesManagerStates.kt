package com.cydevio.security.mobile.ui.devicesManager

import com.cydevio.security.mobile.bean.DevicesInfoList

/**
 * 设备
 */
data class DevicesManagerStates(val devicesList: List<DevicesInfoList> = emptyList())
