package com.cydevio.security.mobile.ui.auth

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ActionBarClickType
import com.cydevio.security.mobile.bean.CheckTokenType
import com.cydevio.security.mobile.bean.PushFetchDisplayField
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.sendMTDData
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.face.FaceActivity

/**
 * Shows the fields of one authorization request, lets the user confirm or cancel it, and hands off
 * to face verification when the view model asks.
 */
class AuthActivity : BaseActivity<AuthViewModel>(popExitAnim = R.anim.pop_top_to_bottom) {

    private val authToken by bindExtra<String?>("authToken")

    @Composable
    private fun AuthInfoView(states: AuthStates) {
        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
        ) {
            SpacerHeightOrWidth(30f)
            MaxWidthText(
                text = states.authTitle,
                fontSize = 22,
                fontStyle = TextStyle.Default,
                softWrap = false,
            )
            SpacerHeightOrWidth(30f)
            Box(
                modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // The list is centered within the remaining height of the info block.
                LazyColumn {
                    items(states.authDisplayInfoList) {
                        AuthInfoItem(it)
                    }
                }
            }
        }

    }

    @Composable
    private fun AuthOperateView() {
        Column(
            Modifier.fillMaxSize(),
            Arrangement.Center,
            Alignment.CenterHorizontally
        ) {
            AppButton(
                modifier = Modifier.width(110.dp),
                elevation = 0f,
                shape = CircleShape,
                text = stringResource(R.string.sure),
                fontSize = 20
            ) {
                // Confirm and cancel both go through CheckToken and differ only in the type, so
                // what happens next comes from the view model's events.
                viewModel.dispatch(AuthIntent.CheckToken(CheckTokenType.CONFIRM))
            }
            Text(
                text = stringResource(R.string.cancel),
                modifier = Modifier
                    .configShapeAndClick(
                        bgColor = R.color.white,
                        pressedBgColor = R.color.white
                    ) {
                        viewModel.dispatch(AuthIntent.CheckToken(CheckTokenType.CANCEL))
                    }
                    .padding(horizontal = 20.dp, vertical = 30.dp),
                color = colorResource(id = R.color.c_333333),
                fontSize = 15.sp
            )
        }
    }

    @Composable
    fun AuthInfoItem(pushFetchDisplayField: PushFetchDisplayField) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 45.dp, end = 45.dp)
        ) {

            Row(
                Modifier
                    .padding(top = 14.dp, bottom = 14.dp)
                    .fillMaxWidth()
            ) {

                Text(
                    text = pushFetchDisplayField.displayName ?: "",
                    color = colorResource(
                        id = R.color.c_333333
                    ),
                    fontSize = 16.sp
                )

                Text(
                    text = pushFetchDisplayField.value ?: "",
                    modifier = Modifier.weight(1f),
                    color = colorResource(
                        id = R.color.c_999999
                    ),
                    fontSize = 16.sp,
                    textAlign = TextAlign.End
                )
            }
            AppDivider()
        }
    }

    @Composable
    override fun InitView() {
        val uiStates by viewModel.uiState.collectAsStateWithLifecycle()
        Column(
            Modifier
                .background(Color.White)
                .fillMaxSize()
        ) {
            ActionBar(
                title = stringResource(id = R.string.auth_login),
                rightIconRes = R.drawable.close
            ) {
                // Only the right icon, the close button, is handled here; other action bar clicks
                // do nothing.
                if (ActionBarClickType.RIGHT_CLICK == it) {
                    finish()
                }
            }

            AuthInfoView(uiStates)

            AuthOperateView()
        }
    }


    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is ShowDialogEvent -> {
                    // The dialog cannot be dismissed by back or outside touch, so its confirm
                    // button is the only way out and it always closes this screen.
                    showCustomDialog(it.msg, "").apply {
                        setCancelable(false)
                        setSureListener { dialog ->
                            dialog.dismiss()
                            finish()
                        }
                    }
                }

                is PopBackSelfEvent -> {
                    finish()
                }

                is SendMTDEvent -> {
                    sendMTDData()
                }

                is AuthEvent.ToFaceVerifyActivityEvent -> {
                    // The face screen is told to run a check and is given the verifyToken carried
                    // by the event.
                    startActivity(
                        Intent(
                            this@AuthActivity, FaceActivity::class.java
                        ).apply {
                            putExtra(
                                "isCheckFace", true
                            )
                            putExtra("verifyToken", it.verifyToken)
                        }
                    )
                    // Overrides the default transition for this launch only; this screen's own
                    // exit animation is set in the constructor.
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }

                else -> {}
            }
        }
    }

    override fun onCreateEvent() {
        // A missing token is sent as an empty string, so the first load always runs.
        viewModel.dispatch(AuthIntent.GetAuthData(authToken ?: ""))
    }

    override fun onDestroyEvent() {
        // Posts on every destroy, including dismissal by the close icon, cancel or the dialog, so
        // listeners on "bus_refresh_push_list" can reload; the empty string is only a trigger.
        FlowBus.with<String>("bus_refresh_push_list").post(lifecycleScope, "")

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val randomNum = intent?.getStringExtra("authToken")
        // Compares against the token read from the launch intent by bindExtra; a repeated token is
        // ignored so the same request is not fetched again, while a different or missing one
        // reloads the screen.
        if (randomNum == authToken) {
            return
        }
        // A missing token is sent as an empty string, matching what onCreateEvent sends when the
        // launch intent has none.
        viewModel.dispatch(AuthIntent.GetAuthData(randomNum ?: ""))
    }

    override fun receiverBus() {
        // Face verification reports back through this bus rather than an activity result, so the
        // outcome is handed to the view model as FaceAuthSuccess.
        FlowBus.with<String>("pop_back_auth").register(this) {
            viewModel.dispatch(AuthIntent.FaceAuthSuccess)
        }
    }
}
