package com.cydevio.security.mobile.ui.base

/**
 * 页面事件的标记接口, 由 BaseViewModel.sendEvent 发出, 页面通过 uiEvent 监听
 */
interface BaseEvent
