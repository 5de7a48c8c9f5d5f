/*
 * Immutable snapshot of the change-password form: three password fields, rule text, per-field eye
 * toggles, and a derived flag for enabling the confirm button.
 */
package com.cydevio.security.mobile.ui.changePassword

data class ChangePasswordStates(
    val isResetPassword: Boolean = false,
    val oldPassword: String = "",
    val newPassword: String = "",
    val sureNewPassword: String = "",
    val passwordRule: String = "",
    val passwordRuleDesc: String = "",
    val oldPasswordEyeChecked: Boolean = true,
    val newPasswordEyeChecked: Boolean = true,
    val sureNewPasswordEyeChecked: Boolean = true
) {
    val isSureButtonEnable: Boolean
        get() {
            // Reset mode skips oldPassword; both modes need a non-empty passwordRule. Only
            // emptiness is checked, not whether the two new passwords match.
            return if (isResetPassword) newPassword.isNotEmpty() && sureNewPassword.isNotEmpty() && passwordRule.isNotEmpty()
            else oldPassword.isNotEmpty() && newPassword.isNotEmpty() && sureNewPassword.isNotEmpty() && passwordRule.isNotEmpty()
        }
}
