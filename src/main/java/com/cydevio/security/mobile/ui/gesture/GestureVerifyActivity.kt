/*
 * Shows the gesture unlock screen in CHECKED mode, with no back button and pop_alpha passed to the
 * base class. It dispatches the same bottom text, success and error-limit intents as the reset
 * screen. When it pops, it tells other screens through FlowBus, then closes.
 */
package com.cydevio.security.mobile.ui.gesture

import androidx.lifecycle.lifecycleScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.ExitDoubleClick
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.GestureType
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.click

@ExitDoubleClick
@IgnoreProtect
class GestureVerifyActivity : BaseGestureActivity<GestureViewModel>(R.anim.pop_alpha) {

    override fun getActionBarTitle() = R.string.gesture_str

    override fun hasBackButton() = false

    override fun onCreateEvent() {
        viewModel.dispatch(GestureIntent.ShowBottomText)
        gestureMoreTv.click {
            viewModel.dispatch(GestureIntent.BottomTextClick)
        }
    }

    override fun getGestureType() = GestureType.CHECKED

    override fun inputSuccess() {
        viewModel.dispatch(GestureIntent.GestureSuccess)
    }

    override fun onResume() {
        super.onResume()
        viewModel.dispatch(GestureIntent.CheckGestureErrorIsLimit)
    }

    override fun popSelf() {
        // Both posts go out before finish, while lifecycleScope is still active.
        FlowBus.with<String>("pop_unlock_page").post(lifecycleScope, "")
        FlowBus.with<String>("get_refresh_token").post(lifecycleScope, "")
        finish()
    }
}
