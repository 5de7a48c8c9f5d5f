/*
 * Holds the state of the user-binding form: the account number, password, captcha and dual-factor
 * verification fields, with their hints, enabled and visibility flags and keyboard types. The
 * single derived property uses these fields to decide whether the activate button can be pressed,
 * and it is recomputed on every read.
 */
package com.cydevio.security.mobile.ui.binduser

import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ActiveMode
import androidx.compose.ui.text.input.KeyboardType

/**
 * Only userNo and password are var and can change in place; the getter below reads them on each
 * access, so such changes take effect without a copy.
 */
data class BindUserStates (

    var userNo:String = "",
    val userNoEnable:Boolean = true,
    val userNoEditHint: String = "",
    val userNoEditInputType: KeyboardType = KeyboardType.Text,
    var password: String = "",
    val passwordEnable:Boolean = true,
    val passwordEditHint: String = "",
    val passwordEditInputType: KeyboardType = KeyboardType.Text,
    val passwordTransformationMethod: TransformationMethod = PasswordTransformationMethod.getInstance(),
    val passwordDrawable: Int = R.drawable.ic_pwd,
    val isPasswordVisibleIconShow: Boolean = false,
    val isPasswordVisibleIconChecked: Boolean = false,
    val verifyCodeTvVisibility: Boolean = false,
    val verifyCodeTvEnabled: Boolean = true,
    val verifyCodeTvText: String = "",
    // about captcha code
    val currentCaptchaCode: String = "",
    val captchaCodeChanged: Boolean = false,
    val captcha: String = "",
    val captchaEnable:Boolean = true,
    val captchaGpVisibility :Boolean = false,
    val showDualFactorView: Boolean = false, // 是否显示双因子认证相关试图
    val dualFactorViewPhoneOrEmailText : String = "",// 展示手机或者邮箱验证
    val dualFactoryVerifyCodeText : String = "",
    val dualFactorViewVerifyCodeHintText : String = "",
    val dualFactoryVerifyCodeTvEnabled: Boolean = false,
    val dualFactoryVerifyCodeTvText: String = "",
    val dualFactorToken: String = "",
    val activeMode: ActiveMode = ActiveMode.TYPE_EMPLOYEE
){
    /**
     * For the phone, email and employee modes, only userNo, password and, when the captcha group
     * is visible, captcha are checked, and dualFactorToken is ignored. Example: TYPE_EMPLOYEE with
     * captchaGpVisibility true and an empty captcha gives false.
     */
    val isActiveButtonEnabled: Boolean
        get() = if(
            activeMode == ActiveMode.TYPE_PHONE || activeMode == ActiveMode.TYPE_EMAIL
            || activeMode == ActiveMode.TYPE_EMPLOYEE)
            if(captchaGpVisibility)userNo.isNotEmpty() && password.isNotEmpty() && captcha.isNotEmpty()
            else userNo.isNotEmpty() && password.isNotEmpty()
        else if (dualFactorToken.isEmpty()) {
            // Other modes use the same rule until a dualFactorToken is present. After that, the
            // captcha is no longer checked and the dual-factor code must be filled instead. For
            // example, token "t" with an empty code gives false even when the captcha is filled.
            if(captchaGpVisibility) userNo.isNotEmpty() && password.isNotEmpty() && captcha.isNotEmpty()
            else userNo.isNotEmpty() && password.isNotEmpty()
        } else userNo.isNotEmpty() && password.isNotEmpty() && dualFactoryVerifyCodeText.isNotEmpty()

}
