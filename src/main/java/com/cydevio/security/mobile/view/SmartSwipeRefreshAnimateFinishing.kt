/*
 * Holds two flags, isFinishing and isRefresh, both true by default.
 */
package com.cydevio.security.mobile.view

data class SmartSwipeRefreshAnimateFinishing(
    val isFinishing: Boolean = true,
    val isRefresh: Boolean = true //是否是刷新状态
)
