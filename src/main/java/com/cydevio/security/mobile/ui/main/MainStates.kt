/*
 * Immutable state snapshot for the main screen, holding the OTP number with its progress and
 * remaining time, auth info, portal list, swipe refresh flag and two feature flags.
 */
package com.cydevio.security.mobile.ui.main

import com.cydevio.security.mobile.bean.AuthInfoStates
import com.cydevio.security.mobile.bean.PortalInfo
import com.cydevio.security.mobile.view.SmartSwipeStateFlag

/**
 * Most defaults are empty or false, but remainTime starts at -1 and hasPortal at true.
 */
data class MainStates(
    val otpNumber: String = "",
    val progress: Float = 0f,
    val remainTime: Int = -1,
    val authInfoStates: AuthInfoStates? = null,
    val portalData: List<PortalInfo> = listOf(),
    val refreshFlag: SmartSwipeStateFlag = SmartSwipeStateFlag.IDLE,
    val hasSessionControl: Boolean = false,
    val hasPortal: Boolean = true
)
