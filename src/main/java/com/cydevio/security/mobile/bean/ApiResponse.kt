package com.cydevio.security.mobile.bean

/**
 * 通用Api响应体
 *
 * @param T 响应数据类型
 * @property status 状态码
 * @property msg 消息
 * @property responseBody 响应数据，可能为null
 */
data class ApiResponse<out T>(val status: Int, val msg: String, val responseBody: T?)
