/*
 * Runs a password-change screen in which each user intent produces a new copy of the UI state
 * through sendUiState. ModifyPwd reads the passwords, rule, rule description and token from the
 * current state. UpdateView must therefore arrive before ModifyPwd, or the initial state's values
 * are used. A valid pair is sent through getData; success sends ReturnBindUserFragEvent and an
 * error shows its message as a toast.
 */
package com.cydevio.security.mobile.ui.resetInitializePwd

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.ext.validator
import com.cydevio.security.mobile.ui.base.BaseViewModel

class ResetInitializePwdViewModel : BaseViewModel<ResetInitializePwdStates, ResetInitializePwdIntent>() {

    private fun modifyPwd() {
        val newPassword = uiState.value.newPassword
        val sureNewPassword = uiState.value.sureNewPassword
        val passwordRule = uiState.value.passwordRule
        val passwordRuleDes = uiState.value.passwordRuleDes
        val token = uiState.value.token
        // The match check runs first, so a mismatched pair never reaches the rule check or the
        // request.
        if (newPassword != sureNewPassword) {
            showToast(getString(R.string.pwd_not_same))
            return
        }
        // An empty rule skips validation entirely, so any two equal entries go straight to the
        // request.
        if (passwordRule.isNotEmpty() && !newPassword.validator(passwordRule)) {
            showToast(String.format(getString(R.string.pwd_rules_wrong), passwordRuleDes))
            return
        }

        // getData runs the request and passes its ApiResult to the result lambda; only token and
        // newPassword come from state here.
        getData(
            request = { httpService.modifyPwdOnInit("",token,newPassword,"") }, result = {
                when (it) {
                    is ApiResult.Error -> {
                        showToast(it.msg)

                    }
                    is ApiResult.Success -> {
                        sendEvent(ReturnBindUserFragEvent)
                    }
                }
            })


    }

    /**
     * Replaces only these three fields, so typed passwords and visibility flags survive.
     */
    private fun updateView(passwordRule: String, passwordRuleDes: String, token: String) {
        sendUiState {
            copy(
                passwordRule = passwordRule,
                passwordRuleDes = passwordRuleDes,
                token = token
            )
        }
    }

    /**
     * Every intent except ModifyPwd only copies one field into state.
     */
    override fun handlerUserIntent(intent: ResetInitializePwdIntent) {
        when (intent) {
            is ResetInitializePwdIntent.ModifyPwd -> {
                modifyPwd()
            }
            is ResetInitializePwdIntent.SureNewPasswordVisibleChecked -> {
                sendUiState {
                    copy(sureNewPasswordIsVisible = intent.isChecked)
                }
            }
            is ResetInitializePwdIntent.NewPasswordVisibleChecked -> {
                sendUiState {
                    copy(newPasswordIsVisible = intent.isChecked)
                }
            }
            is ResetInitializePwdIntent.UpdateSureNewPassword -> {
                sendUiState {
                    copy(sureNewPassword = intent.sureNewPassword)
                }
            }
            is ResetInitializePwdIntent.UpdateNewPassword -> {
                sendUiState {
                    copy(newPassword = intent.newPassword)
                }
            }
            is ResetInitializePwdIntent.UpdateView->{
                updateView(intent.passwordRule,intent.passwordRuleDes,intent.token)
            }
        }
    }

    override fun initUiState(): ResetInitializePwdStates {
        return ResetInitializePwdStates()
    }
}
