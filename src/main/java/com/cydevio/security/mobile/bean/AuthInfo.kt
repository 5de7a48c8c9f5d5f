/*
 * Carries an authentication request's app, user, origin and timing details, with ttl as time left.
 */
package com.cydevio.security.mobile.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthInfo(
    val appid: String?,
    val appname: String?,
    val ip: String?,
    val location: String?,
    var token: String?,
    val username: String?,
    val authtype: String?,
    val serialNumber: String?,
    val dateTime: String?,
    val ttl: Int,//剩余时间
    var displayFields: List<PushFetchDisplayField>?
) :Parcelable
