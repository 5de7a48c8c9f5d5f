/*
 * Immutable screen snapshot in which every string defaults to empty and both password fields start
 * visible.
 */
package com.cydevio.security.mobile.ui.resetInitializePwd

data class ResetInitializePwdStates(
    val newPassword: String = "", //新密码
    val newPasswordIsVisible: Boolean = true,  //新密码是否可见
    val sureNewPassword: String = "",  //确认新密码
    val sureNewPasswordIsVisible: Boolean = true,//确认新密码是否可见
    val passwordRule: String = "", //密码规则
    val passwordRuleDes: String = "",//密码规则描述
    val token: String = ""

) {
    /**
     * Requires only text in both fields, so "a" and "b" still enable it.
     */
    val isButtonsEnabled: Boolean
        get() = newPassword.isNotEmpty() && sureNewPassword.isNotEmpty()

}
