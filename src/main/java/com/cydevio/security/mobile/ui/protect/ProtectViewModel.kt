package com.cydevio.security.mobile.ui.protect

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ext.OpenSystemSettingUtil
import com.cydevio.security.mobile.finger.FingerHelper
import com.cydevio.security.mobile.ui.base.BaseViewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

/**
 * Choosing the first unlock type. Turning a switch on only asks for confirmation; the setup
 * screen opened after it saves the type.
 */
class ProtectViewModel : BaseViewModel<ProtectStates, ProtectIntent>() {
    /**
     * The "protect" qualifier picks the FingerHelper bound under that name, not an unqualified
     * one.
     */
    private val fingerHelper: FingerHelper by KoinJavaComponent.inject(FingerHelper::class.java, named("protect"))
    private val openSystemSettingUtil: OpenSystemSettingUtil by KoinJavaComponent.inject(OpenSystemSettingUtil::class.java)

    override fun initUiState(): ProtectStates = ProtectStates()

    override fun handlerUserIntent(intent: ProtectIntent) {
        when (intent) {
            is ProtectIntent.GestureIsChecked -> {
                // The switch turns on at once; the dialog only confirms, and UpdateGestureChecked
                // sets it back.
                sendUiState { copy(gestureChecked = true) }
                sendEvent(ProtectEvent.ShowFingerOrGestureDialogEvent(ProtectType.PROTECT_GESTURE, getString(R.string.gesture_open)))
            }
            is ProtectIntent.FingerIsChecked -> {
                sendUiState { copy(fingerChecked = true) }
                sendEvent(ProtectEvent.ShowFingerOrGestureDialogEvent(ProtectType.PROTECT_FINGER, getString(R.string.finger_open)))
            }
            is ProtectIntent.OpenSystemSettingPage -> openSystemSettingUtil.startFingerSettingPage()
            is ProtectIntent.CanOpenFingerVerify -> canOpenFingerVerify()
            is ProtectIntent.UpdateGestureChecked -> sendUiState { copy(gestureChecked = intent.isChecked) }
            is ProtectIntent.UpdateFingerChecked -> sendUiState { copy(fingerChecked = intent.isChecked) }
        }
    }

    /**
     * As on the app-safety screen: with hardware but no enrolled finger, the switch gives way to
     * the enroll tip, and the row leads to the system settings.
     */
    private fun canOpenFingerVerify() {
        // There are three outcomes: no hardware, hardware but no enrolled finger, or usable. Each
        // outcome sets both the switch visibility and the tip.
        if (fingerHelper.fingerHardWareSupport()) {
            if (fingerHelper.systemFingerIsSetting()) {
                // The tip is cleared so an earlier enroll tip does not stay once a finger is
                // enrolled.
                sendUiState { copy(showFingerCheckedView = true, fingerCanNotUseTip = "") }
            } else {
                sendUiState { copy(showFingerCheckedView = false, fingerCanNotUseTip = getString(R.string.enroll_finger)) }
            }
        } else {
            sendUiState { copy(showFingerCheckedView = false, fingerCanNotUseTip = getString(R.string.system_finger_cannot_use)) }
        }
    }
}
