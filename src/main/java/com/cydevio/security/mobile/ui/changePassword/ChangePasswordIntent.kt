package com.cydevio.security.mobile.ui.changePassword

/**
 * Every edit and action of the change or reset password page enters the view model as one of
 * these.
 */
sealed class ChangePasswordIntent {
    /**
     * true for resetting the password, false for changing it.
     */
    data class UpdatePasswordType(val isResetPassword: Boolean) : ChangePasswordIntent()
    data class UpdateOldPassword(val oldPassword: String) : ChangePasswordIntent()
    data class UpdateNewPassword(val newPassword: String) : ChangePasswordIntent()
    data class UpdateSureNewPassword(val sureNewPassword: String) : ChangePasswordIntent()
    /**
     * The visibility intents carry the switch's checked state itself, not a request to flip it, so
     * repeats are harmless.
     */
    data class UpdateOldPasswordVisible(val isChecked: Boolean) : ChangePasswordIntent()
    data class UpdateNewPasswordVisible(val isChecked: Boolean) : ChangePasswordIntent()
    data class UpdateSureNewPasswordVisible(val isChecked: Boolean) : ChangePasswordIntent()
    object GetPasswordRule : ChangePasswordIntent()
    object ModifyPassword : ChangePasswordIntent()
    object HandlerForgetPassword : ChangePasswordIntent()
}
