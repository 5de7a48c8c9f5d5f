/*
 * Every edit and action of the bind-user page reaches its view model as one of these through
 * dispatch. Field updates carry the new text, and the remaining members trigger steps.
 */
package com.cydevio.security.mobile.ui.binduser

/**
 * 绑定用户页面的用户操作
 */
sealed class BindUserIntent {
    object ShowActiveStyle : BindUserIntent()
    data class UpdateUserNo(val userNo: String) : BindUserIntent()
    data class UpdatePassword(val password: String) : BindUserIntent()
    data class ChangePasswordVisible(val checked: Boolean) : BindUserIntent()
    data class UpdateCaptcha(val captcha: String) : BindUserIntent()
    data class UpdateDualFactoryVerifyCode(val code: String) : BindUserIntent()
    object HideDualFactorView : BindUserIntent()
    /**
     * The flag tells which code view asked for the code; it defaults to false.
     */
    data class SendVerifyCode(val isDualFactoryVerifyCodeView: Boolean = false) : BindUserIntent()
    object ActiveUser : BindUserIntent()
    data class UpdateCurrentCaptchaCode(val code: String) : BindUserIntent()
}
