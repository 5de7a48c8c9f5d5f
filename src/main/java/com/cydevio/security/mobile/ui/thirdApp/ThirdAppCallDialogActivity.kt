/*
 * Shows a spinning loading view while its view model handles a call from another app that arrives
 * as an intent URI. onStart picks the SDK or scheme handler by the URI scheme and dispatches it.
 * The view model answers only through one-shot events, which initEvent observes. Each event either
 * opens an activation, protection-type or verification screen and closes this one, or sends a
 * result back to the calling app through the SDK or scheme return helpers.
 */
package com.cydevio.security.mobile.ui.thirdApp

import android.app.Activity
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.di.registerKoin
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.returnToThirdAppScheme
import com.cydevio.security.mobile.ext.returnToThirdAppSdk
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.base.ClearDataAndReActiveEvent
import com.cydevio.security.mobile.ui.finger.FingerVerifyActivity
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.cytavio.sdk.ApiV1
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ThirdAppCallDialogActivity : AppCompatActivity() {

    private val viewModel: ThirdAppCallDialogViewModel by viewModel()

    /**
     * Looked up lazily on first use, so it must not be touched before setContentView; the !! turns
     * a missing view into an immediate crash.
     */
    private val loadingImg: ImageView by lazy {
        findViewById<ImageView>(R.id.loadingImg)!!
    }

    private val animation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.rotate_animation)
    }

    private fun initEvent() {
        // Registered once from onCreate; each navigation branch below ends this activity through
        // navigationToActivity.
        viewModel.uiEvent.observeEvent(this) {
            AppLog.e("enter event")
            when (it) {
                ThirdAppCallEvent.OpenActiveActivity -> {
                    navigationToActivity<ActiveActivity>()
                }
                ThirdAppCallEvent.OpenProtectTypeActivity -> {
                    navigationToActivity<ProtectActivity>()
                }
                ThirdAppCallEvent.AuthForFinger -> {
                    navigationToActivity<FingerVerifyActivity>()
                }
                ThirdAppCallEvent.AuthForGesture -> {
                    navigationToActivity<GestureVerifyActivity>()
                }
                is ClearDataAndReActiveEvent -> {
                    // An empty id, sent when the user was never initialised, skips deactivation.
                    val userId = it.userId
                    if (userId.isNotEmpty()) {
                        ApiV1.deactivateUser(App.instance(), userId)
                    }
                    // Falls back to params built from "2" when no call has stored any. isSDKLink
                    // then picks the return channel, and both channels report SUCCESS with no
                    // token.
                    val params = App.instance().thirdAppParams
                        ?: ThirdAppParams("2")
                    if (params.isSDKLink()) {
                        returnToThirdAppSdk(
                            ThirdAppCodeResult(
                                NetWorkErrorCode.SUCCESS,
                                null,
                                null
                            ), params
                        )
                    } else {
                        returnToThirdAppScheme(
                            ThirdAppSchemeResult(
                                null,
                                NetWorkErrorCode.SUCCESS, ""
                            ),
                            params
                        )
                    }
                }
                is ThirdAppCallEvent.SchemeResultEvent -> {
                    returnToThirdAppScheme(
                        it.thirdAppSchemeResult,
                        it.thirdAppParams
                    )
                }
            }
        }
    }

    /**
     * Reified so startActivity can build the intent for T. Finishing right away keeps this dialog
     * off the back stack, and the override replaces the default transition with the enter_alpha
     * and pop_alpha animations.
     */
    inline fun <reified T : Activity> navigationToActivity() {
        startActivity<T>()
        finish()
        overridePendingTransition(R.anim.enter_alpha, R.anim.pop_alpha)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerKoin(this)
        setContentView(R.layout.activity_third_app_dialog)
        loadingImg.startAnimation(animation)
        initEvent()
    }

    override fun onDestroy() {
        // Drops the animation from the view before the activity is torn down.
        loadingImg.animation = null
        super.onDestroy()
    }

    /**
     * Runs on every start, not only the first, so coming back to this activity dispatches the same
     * intent again. Without a URI or a scheme nothing is dispatched and only the spinner shows.
     */
    override fun onStart() {
        super.onStart()
        if (intent.data == null) return
        if (intent.data?.scheme == null) return
        // Exact, case-sensitive match; any other scheme goes to the scheme handler.
        if (intent.data?.scheme == "trusfortoauth") {
            viewModel.dispatch(ThirdAppCallIntent.HandlerSDK(intent))
        } else {
            viewModel.dispatch(ThirdAppCallIntent.HandlerScheme(intent))
        }
    }

}
