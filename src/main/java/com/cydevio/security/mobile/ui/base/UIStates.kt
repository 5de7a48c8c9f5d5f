package com.cydevio.security.mobile.ui.base

/**
 * 页面状态的标记接口
 */
interface UIStates
