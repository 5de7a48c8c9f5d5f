/*
 * Shows a screen where the user enters a controller address, then hands control to
 * SdpBindUserActivity with an activation type. On first composition it dispatches SetEndPoint,
 * each edit dispatches UpdateIp, and the button dispatches SdpGetActiveType. The field shows
 * uiState.ip, so it changes only when the view model's state changes. Navigation happens in
 * initEvent when a ToSdpBindAct event arrives.
 */
package com.cydevio.security.mobile.ui.sdpInit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.InputText
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserActivity
import org.jetbrains.anko.intentFor

@IgnoreProtect
class SdpInitActivity : BaseActivity<SdpInitViewModel>() {
    @Composable
    override fun InitView() {
        // Collects the state only while the lifecycle is at least started, and recomposes on every
        // new value.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        // Keyed on Unit, so SetEndPoint is sent once when this composable enters composition, not
        // on each recomposition.
        LaunchedEffect(Unit) {
            viewModel.dispatch(SdpInitIntent.SetEndPoint)
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ActionBar(actionTitle = stringResource(id = R.string.sdp_setting_controller))
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = colorResource(id = R.color.window_gray_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SpacerHeightOrWidth(height = 100f)
                MaxWidthText(text = stringResource(id = R.string.sdp_setting_controller))
                SpacerHeightOrWidth(height = 20f)
                // The digits list limits input to numerals, dots and colons, enough for a
                // host:port address like the default state value.
                InputText(
                    modifier = Modifier.padding(vertical = 0.dp, horizontal = 20.dp),
                    text = uiState.ip,
                    singleLine = true,
                    hint = stringResource(id = R.string.sdp_setting_controller),
                    inputType = KeyboardType.Number,
                    digits = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", ":")
                ) { viewModel.dispatch(SdpInitIntent.UpdateIp(it)) }
                SpacerHeightOrWidth(height = 30f)
                // Enabled only while the field is non-empty, so with the default state it starts
                // out enabled.
                AppButton(
                    padding = 15f,
                    isEnable = uiState.ip.isNotEmpty(),
                    text = "下一步"
                ) {
                    viewModel.dispatch(SdpInitIntent.SdpGetActiveType)
                }

            }
        }

    }

    override fun initEvent() {
        // The next screen opens only when a ToSdpBindAct event arrives, not directly from the
        // button click.
        viewModel.uiEvent.observeEvent(this) { event ->
            when (event) {
                is SdpInitEvents.ToSdpBindAct -> {
                    // activeType travels as the Int extra "sdpActiveType", and the receiving
                    // screen must read the same key.
                    startActivity(
                        intentFor<SdpBindUserActivity>(
                            Pair("sdpActiveType", event.activeType)
                        )
                    )
                    // Replaces the default transition with these two animation resources, and must
                    // follow startActivity to apply.
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }
            }
        }
    }
}
