/*
 * Groups a total count with a mutable list of device entries.
 */
package com.cydevio.security.mobile.bean

data class DeviceInfo(
        val totalcount: Int,
        val deviceinfos: MutableList<DevicesInfoList>)
