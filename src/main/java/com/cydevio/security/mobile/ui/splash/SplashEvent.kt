/*
 * Navigation outcomes of the splash screen, each a singleton subtype usable as a BaseEvent.
 */
package com.cydevio.security.mobile.ui.splash

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * 启动页的跳转事件
 */
sealed class SplashEvent : BaseEvent {
    object ToActiveActEvent : SplashEvent()
    object ToMainActEvent : SplashEvent()
    object ToSdpInitActEvent : SplashEvent()
}
