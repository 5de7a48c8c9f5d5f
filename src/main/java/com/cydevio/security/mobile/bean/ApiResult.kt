/*
 * Represents an API call's outcome as either Success with data or Error.
 */
package com.cydevio.security.mobile.bean

/**
 * APi接口请求结果：成功或错误
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    /**
     * Extending ApiResult<Nothing> lets Error fit any ApiResult<T>.
     */
    data class Error(val status: Int = -1, val msg: String = "") : ApiResult<Nothing>()
}
