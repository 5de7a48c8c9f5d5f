package com.cydevio.security.mobile.ui.base

/**
 * 关闭当前页面
 */
object PopBackSelfEvent : BaseEvent
