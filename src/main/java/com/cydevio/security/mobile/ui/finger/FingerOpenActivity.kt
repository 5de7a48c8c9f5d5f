package com.cydevio.security.mobile.ui.finger

import androidx.lifecycle.lifecycleScope
import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.ext.FlowBus

/**
 * Turns the fingerprint lock on after one check; then the protect and app-safety screens close too.
 */
class FingerOpenActivity : BaseFingerActivity<FingerViewModel>() {

    override val fingerType: FingerType get() = FingerType.OPEN

    override fun popsSelf() {
        // Posted before finish so screens listening on pop_back_protect close along with this one.
        FlowBus.with<String>("pop_back_protect").post(lifecycleScope, "")
        finish()
    }
}
