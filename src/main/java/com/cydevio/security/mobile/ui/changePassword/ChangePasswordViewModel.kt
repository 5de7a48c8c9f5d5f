/*
 * Runs the change-password and reset-password screen as an intent-driven view model. The UI sends
 * intents to handlerUserIntent. Most intents copy one field into the immutable state through
 * sendUiState. GetPasswordRule stores the server's rule pattern and its readable description in
 * that state. modifyPassword reads the fields back, checks them, and only then sends the request,
 * so the rule check applies only after the rule has been fetched. Outcomes reach the UI as toasts
 * and events: PopBackSelfEvent closes the screen, and the forgot-password path opens a
 * verification screen.
 */
package com.cydevio.security.mobile.ui.changePassword

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ext.validator
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent

class ChangePasswordViewModel : BaseViewModel<ChangePasswordStates, ChangePasswordIntent>() {

    override fun initUiState(): ChangePasswordStates {
        return ChangePasswordStates()
    }

    /**
     * Routes each intent to one private handler. The when has no else branch, so every subclass
     * listed here must stay handled whenever ChangePasswordIntent gains one.
     */
    override fun handlerUserIntent(intent: ChangePasswordIntent) {
        when (intent) {
            is ChangePasswordIntent.UpdatePasswordType -> updatePasswordType(intent.isResetPassword)
            is ChangePasswordIntent.UpdateOldPassword -> updateOldPassword(intent.oldPassword)
            is ChangePasswordIntent.UpdateNewPassword -> updateNewPassword(intent.newPassword)
            is ChangePasswordIntent.UpdateSureNewPassword -> updateSureNewPassword(intent.sureNewPassword)
            is ChangePasswordIntent.UpdateOldPasswordVisible -> updateOldPasswordVisible(intent.isChecked)
            is ChangePasswordIntent.UpdateNewPasswordVisible -> updateNewPasswordVisible(intent.isChecked)
            is ChangePasswordIntent.UpdateSureNewPasswordVisible -> updateSureNewPasswordVisible(intent.isChecked)
            is ChangePasswordIntent.GetPasswordRule -> getPasswordRule()
            is ChangePasswordIntent.ModifyPassword -> modifyPassword()
            is ChangePasswordIntent.HandlerForgetPassword -> handlerForgetPassword()
        }
    }

    private fun updatePasswordType(isResetPassword: Boolean) {
        sendUiState {
            copy(isResetPassword = isResetPassword)
        }
    }

    private fun updateOldPassword(oldPassword: String) {
        sendUiState {
            copy(oldPassword = oldPassword)
        }
    }

    private fun updateNewPassword(newPassword: String) {
        sendUiState {
            copy(newPassword = newPassword)
        }
    }

    private fun updateSureNewPassword(sureNewPassword: String) {
        sendUiState {
            copy(sureNewPassword = sureNewPassword)
        }
    }

    private fun updateOldPasswordVisible(isChecked: Boolean) {
        sendUiState {
            copy(oldPasswordEyeChecked = isChecked)
        }
    }

    private fun updateNewPasswordVisible(isChecked: Boolean) {
        sendUiState {
            copy(newPasswordEyeChecked = isChecked)
        }
    }

    private fun updateSureNewPasswordVisible(isChecked: Boolean) {
        sendUiState {
            copy(sureNewPasswordEyeChecked = isChecked)
        }
    }

    /**
     * Shows a loading message while fetching the password rule. On error it toasts and closes the
     * screen instead of leaving the form open.
     */
    private fun getPasswordRule() {
        getData(
            loadingMsg = R.string.get_password_rule_loading,
            request = {
                val uid = ""
                val userAccount = ""
                httpService.getPasswordRule(uid, userAccount)
            }
        ) {
            when (it) {
                is ApiResult.Success -> {
                    sendUiState {
                        copy(
                            passwordRule = it.data.pwdRule ?: "",
                            passwordRuleDesc = it.data.pwdRuleDesc ?: ""
                        )
                    }
                }
                is ApiResult.Error -> {
                    showToast(getString(R.string.get_password_rule_failed))
                    sendEvent(PopBackSelfEvent)
                }
            }
        }
    }

    private fun modifyPassword() {
        // Takes a snapshot of the current state once, so the checks below all see the same values.
        val isResetPassword = uiState.value.isResetPassword
        // In reset mode the old password is passed as null, so both the old-password check and the
        // old value sent to the server are skipped.
        val oldPassword = if (isResetPassword) null else uiState.value.oldPassword
        val newPassword = uiState.value.newPassword
        val sureNewPassword = uiState.value.sureNewPassword
        val pwdRuleReal = uiState.value.passwordRule
        val pwdRule = uiState.value.passwordRuleDesc
        // The checks run in order: old password, new password, confirmation, match, rule. The
        // first failure shows its toast and returns before any request. For example, a new
        // password "abc" with confirmation "abd" stops at the mismatch toast.
        if (!isResetPassword && (oldPassword.isNullOrEmpty())) {
            showToast(getString(R.string.enter_old_password))
            return
        }
        if (newPassword.isEmpty()) {
            showToast(getString(R.string.enter_new_pwd))
            return
        }
        if (sureNewPassword.isEmpty()) {
            showToast(getString(R.string.sure_new_pwd))
            return
        }
        if (newPassword != sureNewPassword) {
            showToast(getString(R.string.pwd_not_same))
            return
        }
        // Only the raw pattern is tested. The readable description is used only to fill the error
        // message template.
        if (pwdRuleReal.isNotEmpty() && !newPassword.validator(pwdRuleReal)) {
            val passwordRule = getString(R.string.pwd_rules_wrong)
            showToast(passwordRule.format(pwdRule))
            return
        }
        getData(
            request = {
                val uid = ""
                val userAccount = ""
                httpService.modifyPwd(uid, userAccount, oldPassword, newPassword)
            }
        ) {
            // On success it toasts and pops the screen. On failure the screen stays open so the
            // user can retry.
            when (it) {
                is ApiResult.Success -> {
                    showToast(getString(R.string.modify_password_success))
                    sendEvent(PopBackSelfEvent)
                }
                is ApiResult.Error -> {
                    // A non-empty server message is shown as it is. An empty one falls back to the
                    // generic failure text.
                    val errorMsg = it.msg
                    when {
                        errorMsg.isNotEmpty() -> showToast(errorMsg)
                        else -> {
                            showToast(getString(R.string.modify_password_failed))
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the verification screen from the stored protection type. PROTECT_ALL goes to
     * fingerprint verification, like PROTECT_FINGER. A type other than these three sends no event.
     */
    private fun handlerForgetPassword() {
        val protectType = dataStoreUtil.getProtectType()
        val protectTypeEnum = ProtectType.getType(protectType)
        if (protectTypeEnum == ProtectType.PROTECT_GESTURE) {
            sendEvent(ChangePasswordEvent.ToGestureVerifyFragment)
        }
        if (protectTypeEnum == ProtectType.PROTECT_FINGER || protectTypeEnum == ProtectType.PROTECT_ALL) {
            sendEvent(ChangePasswordEvent.ToFingerVerifyFragment)
        }
    }
}
