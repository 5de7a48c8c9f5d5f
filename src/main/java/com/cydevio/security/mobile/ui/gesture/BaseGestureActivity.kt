/*
 * Runs a pattern-lock screen that puts a Compose action bar above an inflated XML layout and sends
 * all gesture input to GestureViewModel as intents. InitView builds the views, and each
 * AndroidView update dispatches the subclass's gesture type and attaches the pattern listener.
 * Finished or cleared patterns go to the view model. initEvent turns its one-off events into
 * pattern-view status changes, dialogs, navigation or results sent back to a calling app, while
 * initState binds the tip and bottom texts from state. Subclasses supply the title, gesture type,
 * success handling and how the screen closes.
 */
package com.cydevio.security.mobile.ui.gesture

import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.GestureType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.observeState
import com.cydevio.security.mobile.ext.returnToThirdAppScheme
import com.cydevio.security.mobile.ext.returnToThirdAppSdk
import com.cydevio.security.mobile.ext.showBottomDialog
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.patternlocker.OnPatternChangeListener
import com.cydevio.security.mobile.patternlocker.PatternLockerView
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.BaseEvent
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.finger.FingerVerifyActivity

/**
 * exitAnim is handed to BaseActivity as popExitAnim and defaults to pop_left_to_right.
 */
abstract class BaseGestureActivity<VM>(val exitAnim: Int = R.anim.pop_left_to_right) :
    BaseActivity<GestureViewModel>(popExitAnim = exitAnim) {

    /**
     * These four views are assigned only inside the AndroidView factory, so reading them before
     * the factory runs throws UninitializedPropertyAccessException.
     */
    lateinit var patternLockerView: PatternLockerView
    lateinit var tipTv: AppCompatTextView
    lateinit var gestureMoreTv: AppCompatTextView
    lateinit var modifyPwdTipTv: AppCompatTextView

    @Composable
    override fun InitView() {
        Column {
            ActionBar(
                actionTitle = stringResource(getActionBarTitle()),
                leftImage = if (hasBackButton()) R.drawable.back else null,
                titleColor = R.color.c_333333,
                actionBarClick = { handlerActionBarDefaultLeftClick(it) }
            )
            // The factory inflates activity_gesture once and caches its views in the fields. The
            // update block can run again on recomposition, and each run dispatches
            // UpdateGestureType again and registers a new pattern listener.
            AndroidView(
                factory = { context ->
                    val inflate = LayoutInflater.from(this@BaseGestureActivity)
                        .inflate(R.layout.activity_gesture, null)
                    patternLockerView =
                        inflate.findViewById(R.id.patternLockerView)!!
                    tipTv = inflate.findViewById(R.id.tipTv)!!
                    gestureMoreTv = inflate.findViewById(R.id.gestureMoreTv)!!
                    modifyPwdTipTv = inflate.findViewById(R.id.modifyPwdTipTv)!!
                    inflate
                },
                modifier = Modifier.fillMaxSize(),
                update = { inflate ->
                    viewModel.dispatch(GestureIntent.UpdateGestureType(getGestureType()))
                    checkPatterView()
                }
            )
        }
    }

    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) { event: BaseEvent ->
            if (event is GestureEvent.UpdatePatternView) {
                // The view gets the inverse of isOk, so an event with isOk = true calls
                // updateStatus(false).
                patternLockerView?.updateStatus(!event.isOk)
            } else if (event is GestureEvent.GestureInputSuccess) {
                inputSuccess()
            } else if (event is GestureEvent.GestureErrorUpperLimit) {
                val dialog = showCustomDialog(
                    "\u624b\u52bf\u5bc6\u7801\u9519\u8bef\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650\uff0c\u8bf7\u91cd\u8bbe\u624b\u52bf\u5bc6\u7801\uff1f",
                    event.cancelButtonText
                )
                // The dialog cannot be cancelled, so the user must choose a button. Sure unbinds
                // the app. Cancel opens FingerVerifyActivity and finishes this screen, using the
                // same transition as bottomDialogToFingerVerifyActivity.
                dialog.isCancelable = false
                dialog.sureListener = {
                    it.dismiss()
                    viewModel.dispatch(GestureIntent.UnBindApp)
                }
                dialog.cancelListener = {
                    it.dismiss()
                    startActivity(Intent(this, FingerVerifyActivity::class.java))
                    finish()
                    overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                }
            } else if (event is GestureEvent.ShowBottomDialog) {
                // The item at position 0 (msg1) resets the gesture password and the item at
                // position 1 (msg2) goes to finger verification. Any other position only dismisses
                // the dialog.
                showBottomDialog(
                    textArray = arrayOf(event.msg1, event.msg2)
                ).onItemClickListener = { fragment, position ->
                    fragment.dismiss()
                    if (position == 0) {
                        viewModel.dispatch(GestureIntent.ResetGesturePassword)
                    }
                    if (position == 1) {
                        bottomDialogToFingerVerifyActivity()
                    }
                }
            } else if (event is ShowDialogEvent) {
                val dialog = showCustomDialog(event.msg)
                // Sure unbinds the app, as in the upper-limit dialog, but cancel here only
                // dismisses and leaves the screen open.
                dialog.sureListener = {
                    it.dismiss()
                    viewModel.dispatch(GestureIntent.UnBindApp)
                }
                dialog.cancelListener = {
                    it.dismiss()
                }
            } else if (event is PopBackSelfEvent) {
                popSelf()
            } else if (event is GestureEvent.ReturnThirdAppSdk) {
                // Hands the SDK result code and the caller's parameters back to the calling app.
                returnToThirdAppSdk(
                    event.thirdAppCodeResult,
                    event.thirdAppParams
                )
            } else if (event is GestureEvent.ReturnThirdAppScheme) {
                // This is the scheme-based counterpart of the SDK return above, using the scheme
                // result instead.
                returnToThirdAppScheme(
                    event.thirdAppSchemeResult,
                    event.thirdAppParams
                )
            }
        }
    }

    override fun initState() {
        val uiState = viewModel.uiState
        // Text and color are observed together, and color is a color resource id resolved through
        // ContextCompat.
        uiState.observeState(
            this,
            GestureStates::tipText,
            GestureStates::tipTextColor
        ) { text: String, color: Int ->
            tipTv.setText(text)
            // -1 keeps the current text color
            if (color != -1) {
                tipTv.setTextColor(ContextCompat.getColor(this@BaseGestureActivity, color))
            }
        }
        // Any bottomText emission makes gestureMoreTv visible, and nothing in this class hides it
        // again.
        uiState.observeState(
            this,
            GestureStates::bottomText
        ) { it: String ->
            with(gestureMoreTv) {
                visibility = View.VISIBLE
                text = it
            }
        }
    }

    private fun checkPatterView() {
        // Only onClear and onComplete do anything. Starting or extending a pattern dispatches
        // nothing.
        patternLockerView?.setOnPatternChangedListener(object : OnPatternChangeListener {

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

            override fun onClear(view: PatternLockerView) {
                viewModel.dispatch(GestureIntent.CheckGestureIsSuccess)
            }

            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                // The hit indexes are passed on unchanged, and the view model decides whether the
                // pattern matches.
                viewModel.dispatch(GestureIntent.GestureInputOver(hitIndexList))
            }

            override fun onStart(view: PatternLockerView) {
            }
        })
    }

    /**
     * Returns a string resource id, which InitView resolves with stringResource.
     */
    abstract fun getActionBarTitle(): Int

    abstract fun getGestureType(): GestureType

    abstract fun inputSuccess()

    abstract fun popSelf()

    /**
     * When the screen is destroyed, the current push token is posted on "bus_refresh_push_list"
     * through lifecycleScope.
     */
    override fun onDestroyEvent() {
        FlowBus.with<String>("bus_refresh_push_list")
            .post(lifecycleScope, App.instance().jPushToken)
    }

    /**
     * This is open so subclasses can replace it. The default opens FingerVerifyActivity, finishes
     * this activity and swaps in the alpha enter transition.
     */
    open fun bottomDialogToFingerVerifyActivity() {
        startActivity(Intent(this, FingerVerifyActivity::class.java))
        finish()
        overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
    }

    /**
     * Returning false passes a null leftImage, so the action bar shows no back icon.
     */
    open fun hasBackButton(): Boolean {
        return true
    }
}
