/*
 * Shows the splash layout and, once composed, runs entry checks before asking SplashViewModel
 * where to go. The view model replies with SplashEvent values. initEvent turns each handled value
 * into a jump to the activation, SDP init or main screen, finishing this activity each time.
 */
package com.cydevio.security.mobile.ui.splash

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.ext.checkAppLegal
import com.cydevio.security.mobile.ext.checkTaskRoot
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.sdpInit.SdpInitActivity
import org.jetbrains.anko.startActivity

@IgnoreProtect
@SuppressLint("CustomSplashScreen")
class SplashActivity :
    BaseActivity<SplashViewModel>(R.color.theme_color, R.color.theme_color, false) {

    @Composable
    override fun InitView() {
        // Keyed on Unit, this block runs once when InitView enters composition, not on
        // recomposition, so the checks and the dispatch happen a single time.
        LaunchedEffect(Unit) {
            // When checkTaskRoot returns true, nothing else runs and no navigation starts from
            // here.
            if (checkTaskRoot()) {
                return@LaunchedEffect
            }
            // On a failed legality check, the dialog cannot be cancelled, and its confirm button
            // dismisses it and finishes the activity; CheckIfLogin is never dispatched.
            if (!checkAppLegal()) {
                showCustomDialog(getString(R.string.illegal_app), "").apply {
                    setCancelable(false)
                    sureListener = {
                        it.dismiss()
                        finish()
                    }
                }
                return@LaunchedEffect
            }
            viewModel.dispatch(SplashIntent.CheckIfLogin)
        }
        Column(
            verticalArrangement = Arrangement.Center
        ) {
            // The weighted spacer takes all free height above the icon, pushing icon and text
            // toward the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                painter = painterResource(id = R.drawable.splash_icon),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                tint = colorResource(id = R.color.white)
            )
            SpacerHeightOrWidth(70f)
            MaxWidthText(
                text = stringResource(id = R.string.splash_text),
                textColor = R.color.white, fontSize = 15
            )
            SpacerHeightOrWidth(100f)
        }
    }

    override fun initEvent() {
        // Finishing after each start keeps Back from returning to the splash.
        // overridePendingTransition must follow startActivity or finish directly to apply the
        // fade-in.
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is SplashEvent.ToActiveActEvent -> {
                    startActivity<ActiveActivity>()
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }
                is SplashEvent.ToMainActEvent -> {
                    startActivity<MainActivity>()
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }
                is SplashEvent.ToSdpInitActEvent -> {
                    startActivity<SdpInitActivity>()
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Dispatching ToMainAct clears the loading dialog state and emits ToMainActEvent, which
     * initEvent turns into opening MainActivity.
     */
    fun sdpConnectAndToMainAct() {
        viewModel.dispatch(SplashIntent.ToMainAct)
    }
}
