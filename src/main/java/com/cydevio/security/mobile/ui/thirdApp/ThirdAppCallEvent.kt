/*
 * Groups the events of a third-app call: opening two activities, asking for finger or gesture
 * auth, and delivering a scheme result with its params.
 */
package com.cydevio.security.mobile.ui.thirdApp

import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * The nested types implement BaseEvent rather than extending this sealed class, so the class only
 * serves as a name scope for them.
 */
sealed class ThirdAppCallEvent {
    object OpenActiveActivity : BaseEvent
    object OpenProtectTypeActivity : BaseEvent
    object AuthForFinger : BaseEvent
    object AuthForGesture : BaseEvent
    data class SchemeResultEvent(
        val thirdAppSchemeResult: ThirdAppSchemeResult,
        val thirdAppParams: ThirdAppParams
    ) : BaseEvent
}
