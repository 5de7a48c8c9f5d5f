package com.cydevio.security.mobile.ui.base

/**
 * 显示提示弹窗
 * @param msg 弹窗内容
 */
data class ShowDialogEvent(val msg: String) : BaseEvent
