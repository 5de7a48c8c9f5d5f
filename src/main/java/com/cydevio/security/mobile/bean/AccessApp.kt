package com.cydevio.security.mobile.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * AccessApp
 *
 * @property accessTime 时间
 * @property name 应用名称
 * @property nendChangeHeight 是否需要改变高度
 */
@Parcelize
data class AccessApp(
    //时间
    var accessTime: String = "",
    //应用名称
    var name: String = "",
    //是否需要改变高度
    var nendChangeHeight: Boolean = false
):Parcelable
