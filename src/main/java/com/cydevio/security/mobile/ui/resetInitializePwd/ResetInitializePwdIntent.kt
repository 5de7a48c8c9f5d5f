/*
 * Models the events of the password reset screen as a closed set: one supplies the rule, its
 * description and a token, one per typed password, one per visibility toggle, and a payload-free
 * submit.
 */
package com.cydevio.security.mobile.ui.resetInitializePwd

sealed class ResetInitializePwdIntent {
    data class UpdateView(val passwordRule: String, val passwordRuleDes: String, val token: String):ResetInitializePwdIntent()
    data class UpdateNewPassword(val newPassword: String): ResetInitializePwdIntent()
    data class NewPasswordVisibleChecked(val isChecked: Boolean): ResetInitializePwdIntent()
    data class UpdateSureNewPassword(val sureNewPassword: String): ResetInitializePwdIntent()
    data class SureNewPasswordVisibleChecked(val isChecked: Boolean): ResetInitializePwdIntent()
    object ModifyPwd: ResetInitializePwdIntent()

}
