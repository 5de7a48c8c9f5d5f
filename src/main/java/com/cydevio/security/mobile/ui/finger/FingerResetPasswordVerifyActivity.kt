/*
 * Uses fingerprint verification as the forgot-password check, filling in the type, title and hooks
 * that BaseFingerActivity calls. Both popsSelf and any message on the "pop_unlock_page" bus lead
 * to toResetPassword, which opens ChangePasswordActivity in reset mode and closes this screen. The
 * bottom dialog can instead switch to gesture verification.
 */
package com.cydevio.security.mobile.ui.finger

import android.view.View

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.click
import com.cydevio.security.mobile.ui.changePassword.ChangePasswordActivity
import com.cydevio.security.mobile.ui.gesture.GestureResetPasswordVerifyActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class FingerResetPasswordVerifyActivity : BaseFingerActivity<FingerViewModel>() {

    override val fingerType: FingerType get() {
        return FingerType.VERIFY
    }

    override val actionBarTitle: Int get() {
        return R.string.forget_password_title
    }

    /**
     * Requests the bottom text from the view model, routes taps on it back as BottomTextClick, and
     * shows the password-change tip.
     */
    override fun onCreateEvent() {
        viewModel.dispatch(FingerIntent.ShowBottomText)

        fingerMoreTv.click {
            viewModel.dispatch(FingerIntent.BottomTextClick)
        }

        modifyPwdTipTv.visibility = View.VISIBLE
    }

    /**
     * The posted String is ignored, so any message on this key triggers the reset.
     */
    override fun receiverBus() {
        FlowBus.with<String>("pop_unlock_page").register(this) {
            toResetPassword()
        }
    }


    /**
     * finish() keeps this screen off the back stack, and overridePendingTransition follows it so
     * the fade applies to this switch.
     */
    override fun bottomDialogToGestureVerifyActivity() {
        startActivity<GestureResetPasswordVerifyActivity>()
        finish()
        // 激活指定的转场动画
        overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
    }

    override fun popsSelf() {
        toResetPassword()
    }

    override fun showShowAuthenticateForResume() = false

    private fun toResetPassword() {
        startActivity(intentFor<ChangePasswordActivity>("isResetPassword" to true))
        finish()
        // 激活指定的转场动画
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
    }
}
