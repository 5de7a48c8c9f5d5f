/*
 * Models the gesture actions and checks that a screen dispatches to its view model as one sealed
 * set of intents.
 */
package com.cydevio.security.mobile.ui.gesture

import com.cydevio.security.mobile.bean.GestureType

/**
 * 对手势操作行为 进行抽象
 */
sealed class GestureIntent {

    object GestureSuccess : GestureIntent()

    /**
     * Carries the drawn pattern as a list of ints.
     */
    data class GestureInputOver(val pattern: List<Int>) : GestureIntent()

    object CheckGestureIsSuccess : GestureIntent()

    object CheckGestureErrorIsLimit : GestureIntent()

    object UnBindApp : GestureIntent()

    object ShowBottomText : GestureIntent()

    object BottomTextClick : GestureIntent()

    object ResetGesturePassword : GestureIntent()

    data class UpdateGestureType(val type: GestureType) : GestureIntent()
}
