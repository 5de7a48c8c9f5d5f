/*
 * Replaces only the phone verification code in a copied SdpBindUserStates, leaving other fields
 * unchanged.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

class UpdatePhoneVerifyCodeState(private val phoneVerifyCode: String) :
    (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(phoneVerifyCode = phoneVerifyCode)
    }
}
