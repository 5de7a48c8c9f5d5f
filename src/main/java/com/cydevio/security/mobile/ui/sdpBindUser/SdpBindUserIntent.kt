/*
 * Actions sent to a view model for binding a user: field edits, password visibility,
 * verification-code requests, activation requests and the active type.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

sealed class SdpBindUserIntent {
    data class UpdateUserNo(val userNo: String) : SdpBindUserIntent()

    data class UpdatePassword(val password: String) : SdpBindUserIntent()
    data class ChangePasswordVisible(val passwordVisible: Boolean) : SdpBindUserIntent()

    data class UpdatePhoneVerifyCode(val phoneVerifyCode: String) : SdpBindUserIntent()

    /**
     * Objects carry no data, so one shared instance serves every send.
     */
    object SendVerifyCode : SdpBindUserIntent()

    object ActiveSdpUser : SdpBindUserIntent()

    object ActiveIAMUser : SdpBindUserIntent()

    data class UpdateActiveType(val activeType: Int) : SdpBindUserIntent()
}
