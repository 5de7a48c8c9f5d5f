package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.SdpActiveModel
import u2.r_2

/**
 * Immutable UI state for the bind-user screen; every default is the starting state, so the active
 * button begins disabled because userNo and password start empty.
 */
data class SdpBindUserStates(
    val activeMode: SdpActiveModel = SdpActiveModel.TYPE_EMPLOYEE,
    val userNo: String = "",
    val userNoHint: String = "",
    val userNoInputType: r_2 = r_2.a.h(),
    val password: String = "",
    val passwordHint: String = "",
    val passwordInputType: r_2 = r_2.a.h(),
    val passwordDrawable: Int = R.drawable.ic_pwd,
    val isPasswordVisibleIconChecked: Boolean = false,
    val isPasswordVisibleIconShow: Boolean = false,
    val verifyCodeTvEnabled: Boolean = true,
    val verifyCodeTvText: String = "",
    val verifyCodeTvVisibility: Boolean = false,
    val phoneVerifyVisibility: Boolean = false,
    val phoneVerifyCode: String = ""

    ) {
    // Modes other than phone and employee also require the phone verification code.
    fun isActiveButtonEnabled(): Boolean {
        return if (activeMode == SdpActiveModel.TYPE_PHONE || activeMode == SdpActiveModel.TYPE_EMPLOYEE) {
            // Here the phone verification code is ignored, so an empty phoneVerifyCode never
            // disables the button.
            userNo.isNotEmpty() && password.isNotEmpty()
        } else {
            // Any blank field, including the verification code, keeps the button disabled.
            userNo.isNotEmpty() && password.isNotEmpty() && phoneVerifyCode.isNotEmpty()
        }
    }
}
