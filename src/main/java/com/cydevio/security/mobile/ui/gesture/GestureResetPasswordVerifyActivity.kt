/*
 * Asks the user to draw their existing gesture before letting them reset the password. On creation
 * it requests the bottom text, routes taps on it to the view model and shows the password tip, and
 * each resume re-checks the error limit. Successful input goes out as GestureSuccess. Either
 * popSelf or a "pop_unlock_page" message on FlowBus opens ChangePasswordActivity in reset mode and
 * closes this screen.
 */
package com.cydevio.security.mobile.ui.gesture

import android.view.View
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.GestureType
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.click
import com.cydevio.security.mobile.ui.changePassword.ChangePasswordActivity
import com.cydevio.security.mobile.ui.finger.FingerResetPasswordVerifyActivity
import org.jetbrains.anko.internals.AnkoInternals

class GestureResetPasswordVerifyActivity : BaseGestureActivity<GestureViewModel>() {

    override fun receiverBus() {
        // Registered with this activity, so a "pop_unlock_page" post from GestureVerifyActivity
        // also moves this screen on to the reset page.
        FlowBus.with<String>("pop_unlock_page").register(this) {
            toResetPassword()
        }
    }

    /**
     * Finishes after starting the fingerprint screen, so that screen replaces this one instead of
     * stacking on it.
     */
    override fun bottomDialogToFingerVerifyActivity() {
        AnkoInternals.internalStartActivity(
            this,
            FingerResetPasswordVerifyActivity::class.java, arrayOf()
        )
        finish()
        overridePendingTransition(
            R.anim.enter_alpha, R.anim.none_anim
        )
    }

    override fun getActionBarTitle() = R.string.forget_password_title

    override fun onCreateEvent() {
        viewModel.dispatch(GestureIntent.ShowBottomText)
        gestureMoreTv.click {
            viewModel.dispatch(GestureIntent.BottomTextClick)
        }
        // This tip view is made visible here only, not on the plain unlock screen.
        modifyPwdTipTv.visibility = View.VISIBLE
    }

    override fun getGestureType() = GestureType.CHECKED

    override fun inputSuccess() {
        viewModel.dispatch(GestureIntent.GestureSuccess)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not only on creation, so the error limit is re-applied when the
        // user comes back to the screen.
        viewModel.dispatch(GestureIntent.CheckGestureErrorIsLimit)
    }

    override fun popSelf() {
        toResetPassword()
    }

    //前往重设密码页面
    private fun toResetPassword() {
        // The isResetPassword extra set to true tells ChangePasswordActivity to run as a reset.
        startActivity(
            AnkoInternals.createIntent(
                this,
                ChangePasswordActivity::class.java,
                arrayOf("isResetPassword" to true)
            )
        )
        finish()
        //从右往左出现
        overridePendingTransition(
            R.anim.slide_right_to_left,
            R.anim.none_anim
        )
    }
}
