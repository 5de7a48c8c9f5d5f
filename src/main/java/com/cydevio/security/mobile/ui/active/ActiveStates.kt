package com.cydevio.security.mobile.ui.active

/**
 * UI 渲染相关的状态数据均存放于此类中
 *
 * @param showScanIcon 是否显示扫码图标
 * @param showBindButton 是否显示绑定按钮
 */
data class ActiveStates(val showScanIcon: Boolean = true, val showBindButton: Boolean = false)
