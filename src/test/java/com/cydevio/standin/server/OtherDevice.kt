package com.cydevio.standin.server

/** Binds a second device to the account on the stand-in server, as the user's other phone would have. */
fun State.bindOtherDevice(account: String, deviceId: String) =
    bind(State.Device(account(account).userid, deviceId, ByteArray(32), "other-push-id"))
