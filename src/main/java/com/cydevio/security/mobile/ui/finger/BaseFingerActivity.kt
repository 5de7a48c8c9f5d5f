/*
 * Runs a fingerprint verification screen: a Compose action bar sits above an inflated XML layout
 * whose views are captured into lateinit fields, and a FingerViewModel drives both. Authentication
 * starts when the fingerprint image is tapped, and also either on every resume or from the
 * AndroidView update block, depending on showShowAuthenticateForResume. It is cancelled on stop.
 * Events from the view model open dialogs, dispatch follow-up intents, pop the screen or return
 * results to a third app, while state updates restyle the image and tip text. Two nullable dialog
 * fields track what is open, so each start request can report whether a dialog is showing.
 */
package com.cydevio.security.mobile.ui.finger

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AnimatorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.click
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.observeState
import com.cydevio.security.mobile.ext.returnToThirdAppScheme
import com.cydevio.security.mobile.ext.returnToThirdAppSdk
import com.cydevio.security.mobile.ext.showBottomDialog
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.view.BottomDialog
import com.cydevio.security.mobile.view.CustomDialog
import org.jetbrains.anko.internals.AnkoInternals

/**
 * exitAnim is passed to BaseActivity as its popExitAnim, so subclasses only choose the pop
 * animation here and must supply fingerType and popsSelf.
 */
abstract class BaseFingerActivity<VM> constructor(@AnimatorRes val exitAnim: Int = R.anim.pop_left_to_right) : BaseActivity<FingerViewModel>(popExitAnim = exitAnim) {

    /**
     * These four views are assigned only inside the AndroidView factory in InitView, so touching
     * them before that factory has run throws UninitializedPropertyAccessException.
     */
    lateinit var fingerBg: AppCompatImageView
    lateinit var tipTv:AppCompatTextView
    lateinit var fingerMoreTv:AppCompatTextView
    lateinit var modifyPwdTipTv:AppCompatTextView
    /**
     * Each dialog field is non-null only while its dialog is showing, because the dismissListener
     * set in initEvent clears it.
     */
    private var tipDialog: CustomDialog? = null
    private var bottomDialog: BottomDialog?= null
    /**
     * 获取指纹类型
     */
    abstract val fingerType: FingerType

    /**
     * Invoked when the view model emits PopBackSelfEvent.
     */
    abstract fun popsSelf()

    /**
     * Defaults to the generic fingerprint title; subclasses may override it.
     */
    open val actionBarTitle:Int
        get() {
            return R.string.finger_str
        }

    @Composable
    override fun InitView() {
        Column{
            val text = stringResource(id = actionBarTitle)
            // The back arrow is drawn only when hasBackButton returns true, and clicks go to the
            // base class's default left-click handling.
            ActionBar(leftImage = if (hasBackButton()) R.drawable.back else null, titleColor = R.color.c_333333, actionTitle = text, actionBarClick = {
                handlerActionBarDefaultLeftClick(it)
            })
            // The factory inflates and binds the views once, but update also runs again on
            // recomposition, so it re-dispatches UpdateFingerType, rebinds the click and may start
            // authentication again each time.
            AndroidView(factory = {
                val root = LayoutInflater.from(this@BaseFingerActivity).inflate(R.layout.activity_finger, null)
                fingerBg = root.findViewById(R.id.fingerBg)!!
                tipTv = root.findViewById(R.id.tipTv)!!
                fingerMoreTv = root.findViewById(R.id.fingerMoreTv)!!
                modifyPwdTipTv = root.findViewById(R.id.modifyPwdTipTv)!!
                root
            }, modifier = Modifier.fillMaxWidth(), update = {
                viewModel.dispatch(FingerIntent.UpdateFingerType(fingerType))
                fingerBg.click {
                    startAuthenticate()
                }
                if (showShowAuthenticateForResume().not()){
                    startAuthenticate()
                }
            })
        }
    }

    open fun hasBackButton():Boolean{
        return true
    }

    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) {
            when(it) {
                is FingerEvent.ShowFingerChangeDialogEvent -> {
                    // The empty second label gives a single-action dialog that can only be closed
                    // with its sure button.
                    val showCustomDialog = showCustomDialog(it.msg, "")
                    showCustomDialog.setCancelable(false)
                    showCustomDialog.sureListener = {
                        it.dismiss()
                    }
                }
                is FingerEvent.ShowFingerCanNotUserDialogEvent -> {
                    // The second button is labelled close_finger_verify only when
                    // canCloseFingerVerify is set; choosing it dismisses the dialog and switches
                    // the protection type.
                    val showCustomDialog = showCustomDialog(it.msg, if(it.canCloseFingerVerify) getString(R.string.close_finger_verify) else "")
                    showCustomDialog.setCancelable(false)
                    showCustomDialog.sureListener = {
                        it.dismiss()
                    }
                    showCustomDialog.cancelListener = {
                        it.dismiss()
                        viewModel.dispatch(FingerIntent.ChangeProtectType)
                    }
                }
                is ShowDialogEvent -> {
                    // Confirming this dialog unbinds the app; it is kept in tipDialog so
                    // authentication requests made while it is open are flagged.
                    val showCustomDialog = showCustomDialog(it.msg)
                    showCustomDialog.sureListener = {
                        it.dismiss()
                        viewModel.dispatch(FingerIntent.UnBindApp)
                    }
                    showCustomDialog.cancelListener = {
                        it.dismiss()
                    }
                    showCustomDialog.dismissListener = {
                        tipDialog = null
                    }
                    tipDialog = showCustomDialog
                }
                is FingerEvent.FingerAuthenticationSuccess -> {
                    // Success is routed back into the view model as an intent, so the follow-up
                    // work happens there rather than in the activity.
                    viewModel.dispatch(FingerIntent.HandlerFingerAuthenticationSuccess)
                }
                is PopBackSelfEvent-> popsSelf()
                else->{
                    if (it is FingerEvent.ShowBottomDialog){
                        val showBottomDialog = showBottomDialog(textArray = arrayOf(it.msg1, it.msg2))
                        showBottomDialog.onItemClickListener = { dialog, i ->
                            dialog.dismiss()
                            if (i == 0){
                                viewModel.dispatch(FingerIntent.BottomDialogFingerNotVerifyClick)
                            }
                            if (i == 1){
                                bottomDialogToGestureVerifyActivity()
                            }
                        }
                        showBottomDialog.dismissListener = {
                            bottomDialog = null
                        }
                        bottomDialog = showBottomDialog
                    }else if (it is FingerEvent.ReturnThirdAppSdk){
                        returnToThirdAppSdk(it.thirdAppCodeResult, it.thirdAppParams)
                    }else if (it is FingerEvent.ReturnThirdAppScheme){
                        returnToThirdAppScheme(it.thirdAppSchemeResult, it.thirdAppParams)
                    }
                }
            }
        }
    }

    override fun initState() {
        // The three state fields are observed together, so the image selection, tip selection and
        // tip text update as one group.
        viewModel.uiState.observeState(this,
            FingerStates::errorFingerBg, FingerStates::errorTipBg, FingerStates::errorMsg){ fingerBgSelected, tipSelected, errorMsg -> fingerBg.isSelected = fingerBgSelected; tipTv.isSelected = tipSelected; tipTv.text = errorMsg}
        viewModel.uiState.observeState(this, FingerStates::bottomText) {
            // The bottom text becomes visible on the first bottomText emission and is never hidden
            // again here.
            fingerMoreTv.visibility = View.VISIBLE
            fingerMoreTv.text = it
        }
    }

    open fun bottomDialogToGestureVerifyActivity() {
        // Opens GestureVerifyActivity with no extras, finishes this screen and applies a fade-in
        // transition.
        AnkoInternals.internalStartActivity(this, GestureVerifyActivity::class.java, arrayOf())
        finish()
        overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim);
    }

    override fun onDestroyEvent() {
        // Posts the current push token on the bus_refresh_push_list channel as this screen is torn
        // down.
        FlowBus.with<String>("bus_refresh_push_list").post(lifecycleScope, App.instance().jPushToken)
    }

    open fun showShowAuthenticateForResume() = true

    override fun onResume() {
        super.onResume()
        if (showShowAuthenticateForResume()){
            startAuthenticate()
        }
    }

    override fun onStop() {
        super.onStop()
        AppLog.e("on finger stop")
        // Authentication is cancelled whenever the screen stops, and onResume starts it again when
        // resume-driven starts are enabled.
        viewModel.dispatch(FingerIntent.CancelFingerAuthenticate)
    }

    // Tells the view model whether a dialog is currently shown
    fun startAuthenticate(){
        // For example, after a ShowDialogEvent and before that dialog is dismissed, tipDialog is
        // non-null, so true is sent.
        viewModel.dispatch(FingerIntent.StartFingerAuthenticate(tipDialog != null || bottomDialog != null))

    }
}
