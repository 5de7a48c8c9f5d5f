package com.cydevio.security.mobile.ui.gesture

import androidx.lifecycle.lifecycleScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.GestureType
import com.cydevio.security.mobile.ext.FlowBus

/**
 * Sets the first pattern (drawn twice); once saved, the protect and app-safety screens close too.
 */
class GestureInitActivity : BaseGestureActivity<GestureViewModel>() {

    override fun getActionBarTitle() = R.string.gesture_setting

    override fun getGestureType() = GestureType.INIT

    override fun inputSuccess() {
        // Dispatched once the pattern input succeeds; the view model handles the saving.
        viewModel.dispatch(GestureIntent.GestureSuccess)
    }

    override fun popSelf() {
        // Posted before finish so the protect and app-safety screens listening on pop_back_protect
        // close too; the payload is empty.
        FlowBus.with<String>("pop_back_protect").post(lifecycleScope, "")
        finish()
    }
}
