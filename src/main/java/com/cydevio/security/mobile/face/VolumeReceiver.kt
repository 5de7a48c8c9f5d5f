package com.cydevio.security.mobile.face

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by registerVolumeReceiver while the face screen is shown; a volume change runs volumeChanged.
 */
class VolumeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (VOLUME_CHANGE_ACTION == intent.action) volumeChanged()
    }
}

/** Sets what a volume change does while the receiver is registered. */
fun setVolumeChanged(onChanged: () -> Unit) {
    volumeChanged = onChanged
}
