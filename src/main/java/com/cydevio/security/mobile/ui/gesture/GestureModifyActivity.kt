package com.cydevio.security.mobile.ui.gesture

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.GestureType

/**
 * Changes the pattern: the old one first, then the new one twice.
 */
class GestureModifyActivity : BaseGestureActivity<GestureViewModel>() {

    override fun getActionBarTitle() = R.string.modify_gesture

    override fun getGestureType() = GestureType.MODIFY

    override fun inputSuccess() {
        viewModel.dispatch(GestureIntent.GestureSuccess)
    }

    /**
     * Unlike the init screen, nothing is posted on pop_back_protect, so only this screen closes.
     */
    override fun popSelf() {
        finish()
    }
}
