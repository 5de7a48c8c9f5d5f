/*
 * Renders an app-security settings screen in Jetpack Compose: a gesture-lock toggle, a fingerprint
 * row and optional modify-gesture and modify-password rows, all driven by the view model's
 * uiState. User taps become AppSafeIntent values sent through viewModel.dispatch. The view model
 * replies with one-shot events on uiEvent, which initEvent turns into navigation, confirmation
 * dialogs or finishing the screen. onCreateEvent requests the initial state and routes the system
 * back button through the view model. Every onResume dispatches CanOpenFingerVerify, and a message
 * on the "pop_back_protect" bus channel also closes the screen.
 */
package com.cydevio.security.mobile.ui.appsafe

import androidx.activity.addCallback
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.ItemRow
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.changePassword.ChangePasswordActivity
import com.cydevio.security.mobile.ui.finger.FingerOpenActivity
import com.cydevio.security.mobile.ui.gesture.GestureInitActivity
import com.cydevio.security.mobile.ui.gesture.GestureModifyActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * The screen holds no state of its own; everything shown comes from uiState, and every change goes
 * through dispatch, so state changes belong in AppSafeViewModel rather than here.
 */
class AppSafeActivity :
    BaseActivity<AppSafeViewModel>() {

    @Composable
    override fun InitView() {
        // collectAsStateWithLifecycle collects only while the activity is at least started, and
        // each new state recomposes this tree.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        Column {
            // The back arrow appears only when showBackButton is set; its click goes to the base
            // class's default left-click handler.
            ActionBar(
                leftImage = if (uiState.showBackButton) R.drawable.back else null,
                titleColor = R.color.c_333333,
                actionTitle = stringResource(R.string.app_safe_str),
                actionBarClick = ::handlerActionBarDefaultLeftClick
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.window_gray_color))
            ) {
                SpacerHeightOrWidth(10f)

                // The trailing lambda is the toggle action. It sends the opposite of the shown
                // value, e.g. gestureChecked true sends GestureIsChecked(false), and the view
                // model decides whether the switch actually flips or a dialog is shown first.
                ItemRow(
                    leftImageResource = R.drawable.gesture_icon,
                    text = R.string.gesture_str,
                    rightImageResource = if (uiState.gestureChecked) {
                        R.drawable.turn_on
                    } else {
                        R.drawable.turn_off
                    }
                ) {
                    viewModel.dispatch(
                        AppSafeIntent.GestureIsChecked(
                            !uiState.gestureChecked
                        )
                    )
                }

                // The modify-gesture row and its divider exist only while the gesture lock is on.
                if (uiState.gestureChecked) {
                    AppDivider(Modifier.padding(start = 20.dp), backgroundColor = R.color.window_gray_color)

                    ItemRow(
                        leftImageResource = null,
                        text = R.string.modify_gesture,
                        rightImageResource = R.drawable.image_next,
                        rightPadding = 20f,
                        itemClickEnable = true,
                        onItemClick = {
                            startActivity<GestureModifyActivity>()
                            overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                        }
                    )
                }

                SpacerHeightOrWidth(10f)

                // When showFingerCheckedView is false, rightImageResource is null and
                // itemClickEnable is true, so the row click dispatches OpenSystemSettingPage. When
                // it is true, a turn_on or turn_off image is passed and the row click is disabled.
                // The content block, holding fingerCanNotUseTip and an arrow, is passed in both
                // cases.
                if (uiState.showFingerVerifyItem) {
                    ItemRow(
                        leftImageResource = R.drawable.finger_icon,
                        text = R.string.finger_str,
                        rightImageResource = if (uiState.showFingerCheckedView) {
                            if (!uiState.fingerChecked) {
                                R.drawable.turn_off
                            } else {
                                R.drawable.turn_on
                            }
                        } else null,
                        content = {
                            Text(
                                text = uiState.fingerCanNotUseTip
                            )
                            SpacerHeightOrWidth(width = 10f)
                            Image(
                                painter = painterResource(id = R.drawable.image_next),
                                contentDescription = ""
                            )
                            SpacerHeightOrWidth(width = 10f)
                        },
                        itemClickEnable = !uiState.showFingerCheckedView,
                        onItemClick = {
                            viewModel.dispatch(
                                AppSafeIntent.OpenSystemSettingPage
                            )
                        }
                    ) {
                        // Like the gesture toggle, this sends the negation of the current
                        // fingerChecked and leaves the outcome to the view model.
                        viewModel.dispatch(
                            AppSafeIntent.FingerIsChecked(
                                !uiState.fingerChecked
                            )
                        )
                    }
                }

                // The password row is added only when modifyPasswordViewVisible is true, with an
                // extra 15 of spacing above it.
                if (uiState.modifyPasswordViewVisible) {
                    SpacerHeightOrWidth(15f)
                    ItemRow(
                        leftImageResource = R.drawable.modify_pwd_icon,
                        text = R.string.modify_password,
                        rightImageResource = R.drawable.image_next,
                        rightPadding = 20f,
                        itemClickEnable = true,
                        onItemClick = {
                            startActivity(
                                intentFor<ChangePasswordActivity>(
                                    "isResetPassword" to false
                                )
                            )
                            overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                        }
                    )
                }
            }
        }
    }

    override fun initEvent() {
        // Events are observed with this activity as the owner, and any event type not listed falls
        // into the empty else branch and is ignored.
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is AppSafeEvent.ToGestureInitFragmentEvent -> {
                    startActivity<GestureInitActivity>()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }

                is PopBackSelfEvent -> {
                    finish()
                }

                is AppSafeEvent.ShowGestureDialog -> {
                    // The dialog cannot be dismissed by back or an outside tap, so only its two
                    // buttons close it. Only the confirm button dispatches GestureOpenOrClose;
                    // cancel just closes the dialog and leaves the state as it was.
                    showCustomDialog(it.msg).apply {
                        this.setCancelable(false)
                        sureListener = {
                            it.dismiss()
                            viewModel.dispatch(AppSafeIntent.GestureOpenOrClose)
                        }
                        cancelListener = {
                            it.dismiss()
                        }
                    }
                }

                is AppSafeEvent.ShowFingerDialog -> {
                    // Same confirm-or-cancel pattern as the gesture dialog; confirming dispatches
                    // FingerOpenOrClose.
                    showCustomDialog(it.msg)
                        .apply {
                            this.setCancelable(false)
                            sureListener = {
                                it.dismiss()
                                viewModel.dispatch(
                                    AppSafeIntent.FingerOpenOrClose
                                )
                            }
                            cancelListener = {
                                it.dismiss()
                            }
                        }
                }

                is AppSafeEvent.ToFingerOpenFragmentEvent -> {
                    startActivity<FingerOpenActivity>()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }

                else -> {

                }
            }
        }
    }

    override fun onCreateEvent() {
        // Dispatched once per creation so the view model can build the first uiState before any
        // toggle is used.
        viewModel.dispatch(AppSafeIntent.ShowAppSafeView)
        // The callback is bound to this activity's lifecycle and replaces the default back
        // behaviour. Back does not finish the screen directly; the view model decides, e.g. by
        // emitting PopBackSelfEvent, which reaches finish() in initEvent.
        onBackPressedDispatcher.addCallback(this) {
            viewModel.dispatch(AppSafeIntent.BackPressedDispatcher)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one, so it is dispatched after ShowAppSafeView
        // from onCreateEvent.
        viewModel.dispatch(AppSafeIntent.CanOpenFingerVerify)
    }

    override fun receiverBus() {
        // The String payload is ignored; any message on this channel finishes the screen.
        FlowBus.with<String>("pop_back_protect").register(this) {
            finish()
        }
    }
}
