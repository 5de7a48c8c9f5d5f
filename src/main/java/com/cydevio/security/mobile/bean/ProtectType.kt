package com.cydevio.security.mobile.bean

import androidx.annotation.Keep

@Keep
enum class ProtectType(val type: Int) {
    PROTECT_NONE(0),
    PROTECT_GESTURE(1),
    PROTECT_FINGER(2),
    PROTECT_ALL(3);

    companion object {
        fun getType(i: Int): ProtectType {
            // Maps 1, 2 and 3 to gesture, finger and all. Zero, negatives and any other number
            // give PROTECT_NONE.
            return if (i != 1) if (i != 2) if (i != 3) PROTECT_NONE else PROTECT_ALL else PROTECT_FINGER else PROTECT_GESTURE
        }
    }
}
