package com.cydevio.security.mobile.ui.biometricIdentification

/**
 * des 【生物识别】界面唯一状态
 */
data class BiometricIdentificationStates(
    val states: Int = 0,

    )
