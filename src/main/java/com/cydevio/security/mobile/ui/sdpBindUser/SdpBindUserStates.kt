package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.SdpActiveModel
import androidx.compose.ui.text.input.KeyboardType

/**
 * Immutable UI state for the bind-user screen; every default is the starting state, so the active
 * button begins disabled because userNo and password start empty.
 */
data class SdpBindUserStates(
    val activeMode: SdpActiveModel = SdpActiveModel.TYPE_EMPLOYEE,
    val userNo: String = "",
    val userNoHint: String = "",
    val userNoInputType: KeyboardType = KeyboardType.Text,
    val password: String = "",
    val passwordHint: String = "",
    val passwordInputType: KeyboardType = KeyboardType.Text,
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

// State reducers the view model applies; each Update*State class is the body of its reducer.
internal fun SdpBindUserStates.activeTypeState(activeMode: SdpActiveModel) =
    UpdateActiveTypeState(activeMode)(this).copy(
        // Phone mode types the SMS code in the password row, so its send-code button sits there;
        // employee+phone mode types the code in the separate phone verify row.
        verifyCodeTvVisibility = activeMode == SdpActiveModel.TYPE_PHONE,
        phoneVerifyVisibility = activeMode == SdpActiveModel.TYPE_EMPLOYEE_PHONE
    )

internal fun SdpBindUserStates.userNoState(userNo: String) = UpdateUserNoState(userNo)(this)

internal fun SdpBindUserStates.passwordState(password: String) = UpdatePasswordState(password)(this)

internal fun SdpBindUserStates.phoneVerifyCodeState(phoneVerifyCode: String) =
    UpdatePhoneVerifyCodeState(phoneVerifyCode)(this)

internal fun SdpBindUserStates.passwordVisibleState(passwordVisible: Boolean) =
    ChangePasswordVisibleUpdate(passwordVisible)(this)

// The send-code button's state for a change of its text and enabled flag (its row is the mode's, set
// by activeTypeState).
internal fun SdpBindUserStates.getVerifyCodeState() = this

internal fun SdpBindUserStates.getVerifyCodeTextState(text: String) = copy(verifyCodeTvText = text)

internal fun SdpBindUserStates.getVerifyCodeEnableState(enable: Boolean) = copy(verifyCodeTvEnabled = enable)
