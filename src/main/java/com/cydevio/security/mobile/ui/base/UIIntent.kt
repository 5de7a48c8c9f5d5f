package com.cydevio.security.mobile.ui.base

/**
 * 页面意图的标记接口
 */
interface UIIntent
