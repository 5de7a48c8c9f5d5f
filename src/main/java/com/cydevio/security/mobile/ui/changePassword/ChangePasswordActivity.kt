/*
 * Runs a Compose screen that either changes the password (old, new and confirm fields) or resets
 * it (new and confirm only), chosen by the "isResetPassword" launch extra. On creation it passes
 * that mode to the view model and asks it for the password rule. From then on the view model's
 * state drives every field, the rule text and the confirm button, and each keystroke or eye-icon
 * tap goes back to it as an intent. One-off events from the view model either close the screen,
 * posting to "pop_back_protect" first, or open the gesture or fingerprint verification screen.
 */
package com.cydevio.security.mobile.ui.changePassword

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.InputText
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.finger.FingerResetPasswordVerifyActivity
import com.cydevio.security.mobile.ui.gesture.GestureResetPasswordVerifyActivity
import org.jetbrains.anko.startActivity

class ChangePasswordActivity :
    BaseActivity<ChangePasswordViewModel>() {

    /**
     * Read from the launching intent's extras under the key "isResetPassword". The title uses this
     * value directly, while the layout branches on the copy held in the view model's state.
     */
    private val isResetPassword by bindExtra<Boolean>("isResetPassword")

    override fun onCreateEvent() {
        // The mode is dispatched before the rule request, so the view model receives
        // isResetPassword ahead of GetPasswordRule.
        viewModel.dispatch(
            ChangePasswordIntent.UpdatePasswordType(
                isResetPassword
            )
        )
        viewModel.dispatch(ChangePasswordIntent.GetPasswordRule)
    }

    @Composable
    override fun InitView() {
        // Collected with lifecycle awareness, so updates pause while the activity is below the
        // started state. Each child composable gets the same uiState.value snapshot and recomposes
        // when it changes.
        val uiState = viewModel.uiState.collectAsStateWithLifecycle()

        Column {
            ActionBar(
                titleColor = R.color.c_333333,
                actionTitle = stringResource(id = if (isResetPassword) R.string.reset_password else R.string.modify_password),
                actionBarClick = { handlerActionBarDefaultLeftClick(it) })
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = colorResource(id = R.color.window_gray_color)
                    )
                    .padding(horizontal = 20.dp)
            ) {
                // In modify mode the old-password field and its spacer come first. In reset mode
                // both are skipped, so the new-password field sits at the top.
                if (!uiState.value.isResetPassword) {
                    SpacerHeightOrWidth(height = 20f)
                    OldPasswordView(uiState.value)
                }
                SpacerHeightOrWidth(height = 20f)
                NewPasswordView(uiState.value)
                SpacerHeightOrWidth(height = 10f)
                // Shows passwordRuleDesc as multi-line text. It is expected to be filled once the
                // GetPasswordRule intent has been handled.
                PasswordRulesView(uiState.value)
                SpacerHeightOrWidth(height = 20f)
                SureNewPasswordView(uiState.value)
                SpacerHeightOrWidth(height = 30f)
                SureButtonView(uiState.value)
                // The forgot-password link appears only in modify mode. Its background and pressed
                // colours are the same, so a press shows no highlight. The tap only dispatches
                // HandlerForgetPassword, and any navigation arrives later as one of the events
                // handled in initEvent.
                if (!uiState.value.isResetPassword) {
                    Text(
                        text = stringResource(R.string.forget_password),
                        modifier = Modifier
                            .padding(top = 50.dp)
                            .align(Alignment.CenterHorizontally)
                            .configShapeAndClick(
                                backgroundColor = R.color.window_gray_color,
                                pressedColor = R.color.window_gray_color,
                                onClick = {
                                    viewModel.dispatch(ChangePasswordIntent.HandlerForgetPassword)
                                })
                            .padding(20.dp),
                        color = colorResource(id = R.color.theme_color),
                        fontSize = 15.sp
                    )
                }
            }
        }
    }

    override fun initEvent() {
        // Handles one-off events from the view model. Any event type not matched below is ignored.
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is PopBackSelfEvent -> {
                    // Before finishing, posts an empty string on the "pop_back_protect" bus,
                    // scoped to lifecycleScope, so subscribers on that channel hear that this
                    // screen is closing.
                    FlowBus.with<String>("pop_back_protect").post(lifecycleScope, "")
                    this.finish()
                }
                //去图案验证
                is ChangePasswordEvent.ToGestureVerifyFragment -> {
                    // Opens gesture verification sliding in from the right while this screen plays
                    // none_anim. This activity is not finished and stays on the back stack.
                    startActivity<GestureResetPasswordVerifyActivity>()
                    this.overridePendingTransition(
                        R.anim.slide_right_to_left,
                        R.anim.none_anim
                    )
                }
                //去指纹验证
                is ChangePasswordEvent.ToFingerVerifyFragment -> {
                    // Same as the gesture case, but opens fingerprint verification.
                    startActivity<FingerResetPasswordVerifyActivity>()
                    this.overridePendingTransition(
                        R.anim.slide_right_to_left,
                        R.anim.none_anim
                    )
                }
                else -> {

                }
            }
        }
    }

    @Composable
    private fun SureButtonView(unStampedUiState: ChangePasswordStates) {
        // The button is enabled only while isSureButtonEnable is true. The tap sends
        // ModifyPassword with no field values, so the view model must use the passwords it already
        // holds in state.
        AppButton(
            padding = 0f,
            text = stringResource(id = R.string.sure),
            onButtonClick = {
                viewModel.dispatch(ChangePasswordIntent.ModifyPassword)
            },
            isEnable = unStampedUiState.isSureButtonEnable
        )
    }

    @Composable
    private fun SureNewPasswordView(unStampedUiState: ChangePasswordStates) {
        // The field displays state text, so each keystroke appears only after
        // UpdateSureNewPassword round-trips through the view model. The text is masked unless the
        // eye flag is set. The icon tap sends the negation of the current snapshot, so false
        // becomes true. While the text is visible the icon shows edit_eye_close.
        InputText(
            hint = stringResource(id = R.string.sure_new_pwd),
            text = unStampedUiState.sureNewPassword,
            onValueChanged = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateSureNewPassword(
                        it
                    )
                )
            },
            password = !unStampedUiState.sureNewPasswordEyeChecked,
            rightIconClick = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateSureNewPasswordVisible(
                        !unStampedUiState.sureNewPasswordEyeChecked
                    )
                )
            },
            rightIcon = if (unStampedUiState.sureNewPasswordEyeChecked) R.drawable.edit_eye_close
            else R.drawable.edit_eye
        )
    }

    @Composable
    private fun PasswordRulesView(unStampedUiState: ChangePasswordStates) {
        MaxWidthText(
            text = unStampedUiState.passwordRuleDesc,
            textColor = R.color.c_666666,
            fontSize = 12,
            textAlign = TextAlign.Left,
            singleLine = false
        )
    }

    @Composable
    private fun NewPasswordView(unStampedUiState: ChangePasswordStates) {
        // Follows the confirm field's pattern, using UpdateNewPassword and
        // UpdateNewPasswordVisible with the newPassword flags.
        InputText(
            hint = stringResource(id = R.string.enter_new_pwd),
            text = unStampedUiState.newPassword,
            onValueChanged = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateNewPassword(
                        it
                    )
                )
            },
            password = !unStampedUiState.newPasswordEyeChecked,
            rightIconClick = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateNewPasswordVisible(
                        !unStampedUiState.newPasswordEyeChecked
                    )
                )
            },
            rightIcon = if (unStampedUiState.newPasswordEyeChecked) R.drawable.edit_eye_close
            else R.drawable.edit_eye
        )
    }

    @Composable
    private fun OldPasswordView(unStampedUiState: ChangePasswordStates) {
        // Follows the same pattern for the old password. It is composed only in modify mode, so
        // these intents are never sent during a reset.
        InputText(
            hint = stringResource(id = R.string.enter_old_password),
            text = unStampedUiState.oldPassword,
            onValueChanged = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateOldPassword(
                        it
                    )
                )
            },
            password = !unStampedUiState.oldPasswordEyeChecked,
            rightIconClick = {
                viewModel.dispatch(
                    ChangePasswordIntent.UpdateOldPasswordVisible(
                        !unStampedUiState.oldPasswordEyeChecked
                    )
                )
            },
            rightIcon = if (unStampedUiState.oldPasswordEyeChecked) R.drawable.edit_eye_close
            else R.drawable.edit_eye
        )
    }
}
