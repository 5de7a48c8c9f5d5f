/*
 * Fingerprint verification screen built on the shared fingerprint base activity. It reports the
 * VERIFY type, sends bottom-text intents to the view model, and on closing posts two bus events
 * before finishing.
 */
package com.cydevio.security.mobile.ui.finger

import androidx.lifecycle.lifecycleScope

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.ExitDoubleClick
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.click

@ExitDoubleClick
@IgnoreProtect
class FingerVerifyActivity : BaseFingerActivity<FingerViewModel>(R.anim.pop_alpha) {

    override val fingerType: FingerType get() {
        return FingerType.VERIFY
    }

    override fun onCreateEvent() {
        // Asks for the bottom text on creation, and wires later taps on fingerMoreTv to
        // BottomTextClick.
        viewModel.dispatch(FingerIntent.ShowBottomText)
        fingerMoreTv.click {
            viewModel.dispatch(FingerIntent.BottomTextClick)
        }
    }

    override fun popsSelf() {
        // Both events are posted with an empty string before finish() is called.
        FlowBus.with<String>("pop_unlock_page").post(lifecycleScope, "")
        FlowBus.with<String>("get_refresh_token").post(lifecycleScope, "")
        finish()
    }

    /**
     * Tells the base activity that this screen has no back button.
     */
    override fun hasBackButton(): Boolean {
        return false
    }
}
