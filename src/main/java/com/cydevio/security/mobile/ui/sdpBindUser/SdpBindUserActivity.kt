/*
 * Binds a user account through a Compose form whose whole look comes from one SdpBindUserStates
 * snapshot held by the view model. The activation type passed in the launching intent is sent to
 * the view model once. After that, every keystroke, icon tap and button press becomes an
 * SdpBindUserIntent dispatch, and the screen only redraws from uiState. Results that need more
 * than a redraw, such as going to the main screen, sending MTD data or showing a toast, come back
 * as one-off uiEvent emissions that initEvent handles.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.InputText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.finishAllActivity
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.sendMTDData
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cydevio.security.mobile.ui.main.MainActivity

import org.jetbrains.anko.startActivity

class SdpBindUserActivity : BaseActivity<SdpBindUserViewModel>() {

    /**
     * Read from the launching intent's "sdpActiveType" extra by the bindExtra delegate, and used
     * only in InitView's one-time UpdateActiveType dispatch.
     */
    private val sdpActiveType: Int by bindExtra("sdpActiveType")


    @Composable
    private fun PhoneVerifyView(states: SdpBindUserStates) {
        Row {
            InputText(
                modifier = Modifier.weight(1f),
                text = states.phoneVerifyCode,
                leftIcon = R.drawable.ic_verifycode,
                rightIcon = if (states.phoneVerifyCode.isNotEmpty()) R.drawable.delete else null,
                hint = String.format(
                    stringResource(id = R.string.enter_verifyCode),
                    stringResource(id = R.string.message)
                ),
                maxLength = 6,
                inputType = KeyboardType.Number,
                onValueChanged = { text ->
                    viewModel.dispatch(
                        SdpBindUserIntent.UpdatePhoneVerifyCode(
                            text
                        )
                    )
                },
                rightIconClick = {
                    viewModel.dispatch(
                        SdpBindUserIntent.UpdatePhoneVerifyCode(
                            ""
                        )
                    )
                })
            // The input takes all width left after this 20 spacer and the fixed 100dp button,
            // because of its weight(1f).
            SpacerHeightOrWidth(width = 20f)
            AppButton(
                modifier = Modifier
                    .width(100.dp),
                padding = 0f,
                height = 44f,
                isEnable = states.verifyCodeTvEnabled,
                text = states.verifyCodeTvText,
                onButtonClick = {
                    viewModel.dispatch(SdpBindUserIntent.SendVerifyCode)
                })
        }
    }

    @Composable
    private fun UserNoInput(states: SdpBindUserStates) {
        InputText(
            text = states.userNo,
            leftIcon = R.drawable.ic_user,
            rightIcon = if (states.userNo.isNotEmpty()) R.drawable.delete else null,
            hint = states.userNoHint,
            inputType = states.userNoInputType,
            // Phone numbers are limited to 11 digits
            maxLength = if (states.userNoInputType == KeyboardType.Phone) 11 else Int.MAX_VALUE,
            onValueChanged = { text ->
                viewModel.dispatch(SdpBindUserIntent.UpdateUserNo(text))
            },
            rightIconClick = {
                viewModel.dispatch(SdpBindUserIntent.UpdateUserNo(""))
            })
    }

    @Composable
    private fun UserPasswordOrVerifyCodeView(states: SdpBindUserStates) {
        Row {
            InputText(
                modifier = Modifier.weight(1f),
                text = states.password,
                leftIcon = states.passwordDrawable,
                rightIcon = if (states.isPasswordVisibleIconShow) {
                    // With the visibility icon shown, checked means the text is visible (password
                    // = !checked) and shows edit_eye_close. Unchecked masks the text and shows
                    // edit_eye. Without that icon, delete appears only for non-empty text.
                    if (states.isPasswordVisibleIconChecked) R.drawable.edit_eye_close else R.drawable.edit_eye
                } else if (states.password.isEmpty()) null else R.drawable.delete,
                hint = states.passwordHint,
                inputType = states.passwordInputType,
                maxLength = if (states.passwordInputType == KeyboardType.Number) 6 else Int.MAX_VALUE,
                password = !states.isPasswordVisibleIconChecked,
                onValueChanged = { text ->
                    viewModel.dispatch(SdpBindUserIntent.UpdatePassword(text))
                },
                rightIconClick = {
                    // The trailing icon either toggles password visibility or clears the input
                    viewModel.dispatch(
                        if (states.isPasswordVisibleIconShow) SdpBindUserIntent.ChangePasswordVisible(
                            !states.isPasswordVisibleIconChecked
                        ) else SdpBindUserIntent.UpdatePassword(
                            ""
                        )
                    )
                })
            // This send button shares verifyCodeTvEnabled and verifyCodeTvText with the one in
            // PhoneVerifyView and dispatches the same SendVerifyCode intent.
            if (states.verifyCodeTvVisibility) {
                SpacerHeightOrWidth(width = 20f)
                AppButton(
                    modifier = Modifier
                        .width(100.dp),
                    padding = 0f,
                    height = 44f,
                    isEnable = states.verifyCodeTvEnabled,
                    text = states.verifyCodeTvText,
                    onButtonClick = {
                        viewModel.dispatch(SdpBindUserIntent.SendVerifyCode)
                    })
            }
        }
    }

    @Composable
    override fun InitView() {
        // Collection pauses while the activity's lifecycle is below STARTED, so state changes made
        // in the background show up on return.
        val states by viewModel.uiState.collectAsStateWithLifecycle()
        // Keyed on Unit, so recompositions do not re-send the type. The dispatch runs again only
        // when this composition is created anew.
        LaunchedEffect(key1 = Unit, block = {
            viewModel.dispatch(SdpBindUserIntent.UpdateActiveType(sdpActiveType))
        })
        Column {
            ActionBar(titleColor = R.color.c_333333,
                actionTitle = stringResource(R.string.bind_title),
                actionBarClick = {
                    handlerActionBarDefaultLeftClick(it)
                })
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(
                        color = colorResource(id = R.color.window_gray_color)
                    )
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp)
                ) {
                    SpacerHeightOrWidth(height = 20f)
                    UserNoInput(states)
                    SpacerHeightOrWidth(height = 20f)
                    UserPasswordOrVerifyCodeView(states)
                    SpacerHeightOrWidth(height = 20f)
                    // The SMS row is left out of the layout entirely when hidden, but the spacers
                    // around it stay.
                    if (states.phoneVerifyVisibility) PhoneVerifyView(states)
                    SpacerHeightOrWidth(height = 30f)
                    // Enablement comes from the state's isActiveButtonEnabled(), so the submit
                    // button never reads the field values itself.
                    AppButton(
                        padding = 0f,
                        isEnable = states.isActiveButtonEnabled(),
                        text = stringResource(id = R.string.verify),
                        onButtonClick = {
                            viewModel.dispatch(SdpBindUserIntent.ActiveSdpUser)
                        })
                }
            }
        }
    }

    /**
     * Starts the IAM binding through the same intent path the form uses, without touching any
     * composable.
     */
    fun bindIAMUser() {
        viewModel.dispatch(SdpBindUserIntent.ActiveIAMUser)
    }

    override fun initEvent() {
        // Only the main-screen navigation, the MTD send and the toast events are handled; any other
        // event is ignored.
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is SdpBindUserEvents.ToMainActEvent -> {
                    // All other activities are finished first, so the back stack holds only
                    // MainActivity. overridePendingTransition comes after startActivity and finish
                    // so the fade-in applies to this switch.
                    finishAllActivity()
                    startActivity<MainActivity>()
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }
                is SendMTDEvent -> sendMTDData()
                is SdpBindUserEvents.ShowToastEvent -> viewModel.showToast(it.msg)
            }
        }
    }

}
