/*
 * Screen that makes the user set a new password before going on. The three launch extras are
 * handed to the view model once in onCreateEvent. From then on, the Compose UI only renders the
 * state it collects and dispatches ResetInitializePwdIntent values for every edit, visibility
 * toggle and confirm tap. Navigation comes back through uiEvent: a ReturnBindUserFragEvent opens
 * BindUserActivity and closes this screen.
 */
package com.cydevio.security.mobile.ui.resetInitializePwd

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.InputText
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.binduser.BindUserActivity

@IgnoreProtect
class ResetInitializePwdActivity : BaseActivity<ResetInitializePwdViewModel>() {
    /**
     * Token, rule and rule description are bound through bindExtra under these keys. They are only
     * read in onCreateEvent, so the UI shows the rule text from state, not from these fields.
     */
    private val token: String by bindExtra("resetInitializePwdToken")
    private val pwdRule: String by bindExtra("resetInitializePwdRule")
    private val pwdRuleDesc: String by bindExtra("resetInitializePwdRuleDesc")

    /**
     * Despite its name, this edits newPassword. Each keystroke dispatches UpdateNewPassword, and
     * the eye icon dispatches the negation of the current visibility flag, so masking follows
     * view-model state rather than local state.
     */
    @Composable
    private fun InputOldPasswordView(states: ResetInitializePwdStates) {
        SpacerHeightOrWidth(height = 20f)
        InputText(
            text = states.newPassword,
            hint = stringResource(id = R.string.enter_new_pwd),
            password = !states.newPasswordIsVisible,
            rightIcon = if (states.newPasswordIsVisible) R.drawable.edit_eye_close else R.drawable.edit_eye,
            rightIconClick = { viewModel.dispatch(ResetInitializePwdIntent.NewPasswordVisibleChecked(!states.newPasswordIsVisible)) },
        ) {
            viewModel.dispatch(ResetInitializePwdIntent.UpdateNewPassword(it))
        }
    }

    /**
     * Same pattern as the new-password field, but bound to sureNewPassword and its own visibility
     * flag, so each field toggles independently.
     */
    @Composable
    private fun SurePasswordInputView(states: ResetInitializePwdStates) {
        SpacerHeightOrWidth(height = 20f)
        InputText(
            text = states.sureNewPassword,
            hint = stringResource(id = R.string.sure_new_pwd),
            password = !states.sureNewPasswordIsVisible,
            rightIcon = if (states.sureNewPasswordIsVisible) R.drawable.edit_eye_close else R.drawable.edit_eye,
            rightIconClick = { viewModel.dispatch(ResetInitializePwdIntent.SureNewPasswordVisibleChecked(!states.sureNewPasswordIsVisible)) },
        ) {
            viewModel.dispatch(ResetInitializePwdIntent.UpdateSureNewPassword(it))
        }
    }

    @Composable
    override fun InitView() {
        // Recomposes with each new state while the lifecycle is at least started.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ActionBar(
                leftImageTint = R.color.c_333333,
                actionTitle = stringResource(id = R.string.mandatory_modify_pwd),
                actionBarClick = ::handlerActionBarDefaultLeftClick,
            )
            // weight(1f) lets the gray form area fill all height left below the action bar.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .background(colorResource(id = R.color.window_gray_color))
                    .padding(start = 20.dp, end = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SpacerHeightOrWidth(height = 20f)
                MaxWidthText(
                    text = stringResource(R.string.new_pwd_tip),
                    fontSize = 16,
                    textAlign = TextAlign.Start
                )
                InputOldPasswordView(states = uiState)
                SpacerHeightOrWidth(height = 20f)
                // The rule description comes from uiState.passwordRuleDes, which UpdateView fills.
                // It is centered and may wrap over several lines.
                MaxWidthText(
                    text = uiState.passwordRuleDes,
                    textColor = R.color.c_666666,
                    fontSize = 12,
                    textAlign = TextAlign.Center,
                    singleLine = false
                )
                SurePasswordInputView(states = uiState)
                SpacerHeightOrWidth(height = 30f)
                // The enabled flag is computed by the view model. The click passes no text, so
                // ModifyPwd must work from the passwords already held in state.
                AppButton(
                    text = stringResource(id = R.string.sure),
                    isEnable = uiState.isButtonsEnabled,
                ) {
                    viewModel.dispatch(ResetInitializePwdIntent.ModifyPwd)
                }
            }
        }
    }

    override fun initEvent() {
        // Only ReturnBindUserFragEvent is acted on; any other event falls to the empty branch and
        // is ignored.
        viewModel.uiEvent.observeEvent(this){
            when(it){
                is ReturnBindUserFragEvent -> {
                    // BindUserActivity is started before finish() so that back does not return
                    // here. overridePendingTransition then applies the slide animation to that
                    // switch.
                    startActivity(Intent(this, BindUserActivity::class.java))
                    finish()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)

                }
                else -> {}
            }
        }
    }

    override fun onCreateEvent() {
        // Sends rule, description and token to the view model in that order, once per creation.
        viewModel.dispatch(ResetInitializePwdIntent.UpdateView(pwdRule,pwdRuleDesc,token))
    }

}
