package com.cydevio.security.mobile.ui.base

/**
 * 上报 MTD 数据 (页面收到后调用 sendMTDData)
 */
object SendMTDEvent : BaseEvent
