/*
 * A Compose form for binding a user: every input and button reads its text, hint, limits and
 * enabled state from the view model's uiState, and every edit or tap goes back only as a
 * BindUserIntent passed to viewModel.dispatch. The cycle is therefore view, then intent, then view
 * model, then a new uiState, then recomposition. The view itself never changes the field values.
 * Optional captcha and dual-factor sections appear only when flags in the state allow them.
 * One-off results come back separately through uiEvent in initEvent, which navigates, shows
 * dialogs or sends MTD data. onCreateEvent asks the view model to set up the starting form style.
 */
package com.cydevio.security.mobile.ui.binduser

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.InputText
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.finishAllActivity
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.sendMTDData
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.resetInitializePwd.ResetInitializePwdActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity
import com.cydevio.security.mobile.view.CaptchaView
import org.jetbrains.anko.startActivity
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign

/**
 * The type argument gives viewModel the type BindUserViewModel, so the intents, uiState and
 * uiEvent used below all come from that class.
 */
class BindUserActivity : BaseActivity<BindUserViewModel>() {
    @Composable
    override fun InitView() {
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED by
        // default, so state is drawn only while the screen is visible. Reading through the
        // delegate makes each new state recompose this tree.
        val bindUserStates by viewModel.uiState.collectAsStateWithLifecycle()
        Column {
            ActionBar(
                backgroundColor = R.color.c_333333,
                actionTitle = stringResource(id = R.string.bind_title),
                actionBarClick = {
                    handlerActionBarDefaultLeftClick(it)
                }
            )
            // weight(1f) lets this box take all the height left in the Column below the action
            // bar, so the gray background fills the rest of the screen.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(color = colorResource(id = R.color.window_gray_color))
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp)
                ) {
                    SpacerHeightOrWidth(height = 20f)
                    UserNoInput(bindUserStates)
                    SpacerHeightOrWidth(height = 20f)
                    UserPasswordOrVerifyCodeView(bindUserStates)
                    // When the flag is false, the captcha row leaves the composition entirely, so
                    // the CaptchaView's remembered state is dropped rather than hidden.
                    if (bindUserStates.captchaGpVisibility) {
                        SpacerHeightOrWidth(height = 20f)
                        UserCaptchaView(bindUserStates)
                    }
                    // DualFactorView emits its label, spacer and row straight into this Column, so
                    // they stack vertically here.
                    if (bindUserStates.showDualFactorView) {
                        SpacerHeightOrWidth(height = 15f)
                        DualFactorView(uiState = bindUserStates)
                    }
                    SpacerHeightOrWidth(height = 30f)
                    // Enabling comes only from isActiveButtonEnabled. ActiveUser carries no field
                    // values, so the view model must act on the values it already holds from the
                    // Update intents.
                    AppButton(
                        isEnable = bindUserStates.isActiveButtonEnabled,
                        text = stringResource(id = R.string.verify),
                        onButtonClick = {
                            viewModel.dispatch(BindUserIntent.ActiveUser)
                        }
                    )
                }
            }
        }
    }

    @Composable
    private fun UserNoInput(uiState: BindUserStates) {
        // The delete icon shows only while the field has text. Tapping it dispatches an empty
        // string instead of clearing the field locally. maxLength is 11 when the state asks for a
        // Phone keyboard and Int.MAX_VALUE, meaning no practical cap, for any other keyboard.
        InputText(
            text = uiState.userNo,
            rightIcon = if (uiState.userNo.isNotEmpty()) R.drawable.delete else null,
            onValueChanged = {
                viewModel.dispatch(BindUserIntent.UpdateUserNo(it))
            },
            hint = uiState.userNoEditHint,
            inputType = uiState.userNoEditInputType,
            leftIcon = R.drawable.ic_user,
            isEnable = uiState.userNoEnable,
            maxLength = if (uiState.userNoEditInputType == KeyboardType.Phone) {
                11
            } else {
                Int.MAX_VALUE
            },
            rightIconClick = {
                viewModel.dispatch(BindUserIntent.UpdateUserNo(""))
            }
        )
    }

    @Composable
    private fun UserPasswordOrVerifyCodeView(uiState: BindUserStates) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The trailing icon is chosen by priority. If the visibility icon is enabled, the eye
            // icon shows even when the field is empty. Otherwise the delete icon shows only when
            // there is text. For example, with isPasswordVisibleIconShow true and
            // isPasswordVisibleIconChecked true, the icon is edit_eye_close and password is false,
            // so the text is shown unmasked. A Number keyboard limits input to 6 characters, and
            // any other keyboard has no cap.
            InputText(
                modifier = Modifier.weight(1f),
                text = uiState.password,
                rightIcon = if (uiState.isPasswordVisibleIconShow) {
                    if (uiState.isPasswordVisibleIconChecked) R.drawable.edit_eye_close else R.drawable.edit_eye
                } else if (uiState.password.isEmpty()) {
                    null
                } else {
                    R.drawable.delete
                },
                onValueChanged = {
                    viewModel.dispatch(BindUserIntent.UpdatePassword(it))
                },
                hint = uiState.passwordEditHint,
                inputType = uiState.passwordEditInputType,
                leftIcon = uiState.passwordDrawable,
                isEnable = uiState.passwordEnable,
                maxLength = if (uiState.passwordEditInputType == KeyboardType.Number) {
                    6
                } else {
                    Int.MAX_VALUE
                },
                password = !uiState.isPasswordVisibleIconChecked,
                // The trailing icon toggles visibility when shown, otherwise it clears the input
                rightIconClick = {
                    if (uiState.isPasswordVisibleIconShow) {
                        viewModel.dispatch(BindUserIntent.ChangePasswordVisible(!uiState.isPasswordVisibleIconChecked))
                    } else {
                        viewModel.dispatch(BindUserIntent.UpdatePassword(""))
                    }
                }
            )
            // This send-code button is dispatched with no argument, unlike the dual-factor button,
            // which passes true. Its label and enabled state come only from the state.
            if (uiState.verifyCodeTvVisibility) {
                SpacerHeightOrWidth(width = 20f)
                AppButton(
                    modifier = Modifier.width(100.dp),
                    isEnable = uiState.verifyCodeTvEnabled,
                    text = uiState.verifyCodeTvText,
                    onButtonClick = {
                        viewModel.dispatch(BindUserIntent.SendVerifyCode())
                    },
                    height = 44f,
                )
            }
        }
    }

    @Composable
    private fun UserCaptchaView(uiState: BindUserStates) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The typed captcha text reaches the view model through UpdateCaptcha, kept apart from
            // the code that CaptchaView reports below.
            InputText(
                modifier = Modifier.weight(1f),
                text = uiState.captcha,
                rightIcon = if (uiState.captcha.isNotEmpty()) R.drawable.delete else null,
                onValueChanged = {
                    viewModel.dispatch(BindUserIntent.UpdateCaptcha(it))
                },
                hint = stringResource(id = R.string.enter_captcha),
                leftIcon = R.drawable.ic_captcha,
                isEnable = uiState.captchaEnable,
                rightIconClick = {
                    viewModel.dispatch(BindUserIntent.UpdateCaptcha(""))
                }
            )
            SpacerHeightOrWidth(width = 20f)
            // changeCaptcha is taken from captchaCodeChanged in the state. Each code that
            // CaptchaView hands to the callback is sent as UpdateCurrentCaptchaCode, so the view
            // model holds both the shown code and the typed text.
            CaptchaView(
                width = 100.dp,
                height = 44.dp,
                changeCaptcha = uiState.captchaCodeChanged
            ) { code ->
                viewModel.dispatch(BindUserIntent.UpdateCurrentCaptchaCode(code))
            }
        }
    }

    /**
     * The dual-factor section is fixed to a Number keyboard and 6 characters, whatever the state's
     * input types are. Its hint, label and button text all come from the state.
     */
    @Composable
    private fun DualFactorView(uiState: BindUserStates) {
        MaxWidthText(
            text = uiState.dualFactorViewPhoneOrEmailText,
            fontSize = 14,
            textAlign = TextAlign.Start,
        )
        SpacerHeightOrWidth(height = 5f)
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            InputText(
                modifier = Modifier.weight(1f),
                text = uiState.dualFactoryVerifyCodeText,
                rightIcon = if (uiState.dualFactoryVerifyCodeText.isNotEmpty()) R.drawable.delete else null,
                onValueChanged = {
                    viewModel.dispatch(BindUserIntent.UpdateDualFactoryVerifyCode(it))
                },
                hint = uiState.dualFactorViewVerifyCodeHintText,
                inputType = KeyboardType.Number,
                leftIcon = R.drawable.ic_verifycode,
                maxLength = 6,
                rightIconClick = {
                    viewModel.dispatch(BindUserIntent.UpdateDualFactoryVerifyCode(""))
                }
            )
            SpacerHeightOrWidth(width = 20f)
            AppButton(
                modifier = Modifier.width(100.dp),
                isEnable = uiState.dualFactoryVerifyCodeTvEnabled,
                text = uiState.dualFactoryVerifyCodeTvText,
                onButtonClick = {
                    viewModel.dispatch(BindUserIntent.SendVerifyCode(true))
                },
                height = 44f,
            )
        }
    }

    /**
     * Events are observed against this activity's lifecycle. Each branch handles one event type,
     * either from BindUserEvent or one of the shared base events.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) { event ->
            when (event) {
                is BindUserEvent.ShowTokenExpiredDialogEvent -> {
                    showTokenExpiredDialog(event.msg)
                }

                is BindUserEvent.ToMandatoryModifyPwdFrgEvent -> {
                    // The token and the password rules travel as extras under these exact string
                    // keys, so the receiving activity has to read the same keys. This screen then
                    // finishes, and the slide animation applies to that change.
                    startActivity<ResetInitializePwdActivity>(
                        "resetInitializePwdToken" to event.token,
                        "resetInitializePwdRule" to event.pwdRule,
                        "resetInitializePwdRuleDesc" to event.pwdRuleDes
                    )
                    finish()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }

                is ShowDialogEvent -> {
                    // Confirming this dialog dismisses it and closes the bind screen.
                    showCustomDialog(
                        event.msg, ""
                    ).sureListener = {
                        it.dismiss()
                        finish()
                    }
                }

                is BindUserEvent.ToMainFragmentEvent -> {
                    // The activity stack is cleared before MainActivity is started. finish() also
                    // closes this activity explicitly, and the fade animation covers the change.
                    finishAllActivity()
                    startActivity<MainActivity>()
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }

                is SendMTDEvent -> {
                    sendMTDData()
                }

                is BindUserEvent.ShowActiveTypeErrorDialogEvent -> {
                    showActiveTypeErrorDialog(event.msg)
                }

                is BindUserEvent.ShowCheckUserInfoErrorDialogEvent -> {
                    // The dialog cannot be cancelled, so confirming is the only way out.
                    // Confirming dispatches HideDualFactorView and keeps the user on this screen,
                    // just like the token-expired dialog.
                    showCustomDialog(
                        event.msg, ""
                    ).apply { setCancelable(false) }
                        .sureListener = {
                            it.dismiss()
                            viewModel.dispatch(BindUserIntent.HideDualFactorView)
                        }
                }
            }
        }
    }

    override fun onCreateEvent() {
        // This is the only intent the view sends without user action, and it sets up the form's
        // starting style.
        viewModel.dispatch(BindUserIntent.ShowActiveStyle)
    }

    private fun showTokenExpiredDialog(msg: String) {
        // Because the dialog is not cancellable, the user has to confirm it. Confirming hides the
        // dual-factor section and does not leave the screen.
        showCustomDialog(
            msg, ""
        ).apply { setCancelable(false) }
            .sureListener = {
                it.dismiss()
                viewModel.dispatch(BindUserIntent.HideDualFactorView)
            }
    }

    private fun showActiveTypeErrorDialog(msg: String) {
        // The confirm button is labelled with go_scan. Confirming opens ScanActivity with scanType
        // ACTIVE and does not finish this activity, so the bind screen stays in the back stack
        // underneath.
        showCustomDialog(
            msg, "",
            sureTxt = getString(R.string.go_scan)
        )
            .apply { setCancelable(false) }
            .sureListener = {
                it.dismiss()
                startActivity<ScanActivity>(
                    "scanType" to ScanType.ACTIVE
                )
                overridePendingTransition(R.anim.enter_scale, R.anim.none_anim)
            }
    }
}
