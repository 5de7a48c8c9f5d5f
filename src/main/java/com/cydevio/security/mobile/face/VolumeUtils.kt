/*
 * Registers a receiver for the platform volume-change broadcast on a Context and keeps it in a
 * shared top-level variable for later removal.
 */
package com.cydevio.security.mobile.face

import android.content.Context
import android.content.IntentFilter

const val VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION"
var volumeReceiver: VolumeReceiver? = null
var volumeChanged: () -> Unit = {}
fun Context.registerVolumeReceiver() {
    volumeReceiver = VolumeReceiver()
    val intentFilter = IntentFilter()
    intentFilter.addAction(VOLUME_CHANGE_ACTION)
    registerReceiver(volumeReceiver, intentFilter)
}

fun Context.unregisterVolumeReceiver() {
    volumeReceiver?.let {
        unregisterReceiver(it)
        // Clearing the reference makes a repeated unregister call do nothing.
        volumeReceiver = null
    }
}
