/*
 * Backs the app-security settings screen by turning user intents into UI state and one-off events,
 * and tracks which of gesture and fingerprint protection is on through protectType, which is
 * mirrored into dataStoreUtil. Toggling a switch happens in two steps: a *IsChecked intent only
 * raises a confirmation dialog, and the matching *OpenOrClose intent then acts. Turning a
 * protection off lowers protectType here, while turning one on only navigates to a setup fragment.
 * Leaving the screen is refused while protectType is PROTECT_NONE.
 */
package com.cydevio.security.mobile.ui.appsafe

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ext.OpenSystemSettingUtil
import com.cydevio.security.mobile.finger.FingerHelper
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class AppSafeViewModel : BaseViewModel<AppSafeStates, AppSafeIntent>() {
    /**
     * Loaded lazily, so storage is first read when showAppSafeView builds the state.
     */
    val properties: PropertiesInfo by lazy { dataStoreUtil.getPropertiesInfo() }
    private val fingerHelper: FingerHelper by KoinJavaComponent.inject(FingerHelper::class.java, qualifier = named("appSafe"))
    private val openSystemSettingUtil: OpenSystemSettingUtil by KoinJavaComponent.inject(OpenSystemSettingUtil::class.java)
    /**
     * Read once when the ViewModel is built. In this class only setProtectType changes it, and
     * only by removing a protection.
     */
    private var protectType: ProtectType = ProtectType.getType(dataStoreUtil.getProtectType())

    override fun handlerUserIntent(intent: AppSafeIntent) {
        when (intent) {
            is AppSafeIntent.ShowAppSafeView -> showAppSafeView()
            is AppSafeIntent.GestureIsChecked -> gestureIsChecked(intent.isSelected)
            is AppSafeIntent.FingerIsChecked -> fingerIsChecked(intent.isSelected)
            is AppSafeIntent.GestureOpenOrClose -> gestureOpenOrClose()
            is AppSafeIntent.FingerOpenOrClose -> fingerOpenOrClose()
            is AppSafeIntent.CanOpenFingerVerify -> canOpenFingerVerify()
            is AppSafeIntent.OpenSystemSettingPage -> openSystemSettingPage()
            is AppSafeIntent.BackPressedDispatcher -> backPressedDispatcher()
        }
    }

    override fun initUiState(): AppSafeStates = AppSafeStates()

    private fun backPressedDispatcher() {
        /** 配置界面点击返回时, 当只剩下最后一个安全验证时，且均已关闭，提示至少需要开启一个验证 */
        if (protectType == ProtectType.PROTECT_NONE) {
            showToast(getString(R.string.setting_one_protect_type_least))
            return
        }
        sendEvent(PopBackSelfEvent)
    }

    /**
     * There are three outcomes. Without fingerprint hardware the item is hidden. With hardware but
     * no enrolled finger, the item shows the enroll tip and no switch. With both, the switch shows
     * and the tip is cleared.
     */
    private fun canOpenFingerVerify() {
        if (fingerHelper.fingerHardWareSupport()) {
            if (fingerHelper.systemFingerIsSetting()) {
                sendUiState { copy(showFingerVerifyItem = true, showFingerCheckedView = true, fingerCanNotUseTip = "") }
            } else {
                sendUiState { copy(showFingerVerifyItem = true, showFingerCheckedView = false, fingerCanNotUseTip = getString(R.string.enroll_finger)) }
            }
        } else {
            sendUiState { copy(showFingerVerifyItem = false, fingerCanNotUseTip = "") }
        }
    }

    /**
     * Only asks for confirmation. The state changes later, when FingerOpenOrClose arrives.
     */
    private fun fingerIsChecked(isChecked: Boolean) {
        sendEvent(AppSafeEvent.ShowFingerDialog(getString(if (isChecked) R.string.finger_open else R.string.finger_close)))
    }

    private fun fingerOpenOrClose() {
        // Turning off lowers the type, so PROTECT_ALL becomes PROTECT_GESTURE and any other value
        // becomes PROTECT_NONE.
        if (uiState.value.fingerChecked) {
            sendUiState { copy(fingerChecked = false) }
            setProtectType(if (
                protectType == ProtectType.PROTECT_ALL
            ) ProtectType.PROTECT_GESTURE else ProtectType.PROTECT_NONE)
        } else {
            // The fingerprint is not turned on here, and protectType stays unchanged.
            sendEvent(AppSafeEvent.ToFingerOpenFragmentEvent)
        }
    }

    private fun gestureIsChecked(isChecked: Boolean) {
        sendEvent(AppSafeEvent.ShowGestureDialog(getString(if (isChecked) R.string.gesture_open else R.string.gesture_close)))
    }

    private fun gestureOpenOrClose() {
        // Turning off also removes the stored gesture, then PROTECT_ALL becomes PROTECT_FINGER and
        // any other value becomes PROTECT_NONE.
        if (uiState.value.gestureChecked) {
            sendUiState { copy(gestureChecked = false) }
            dataStoreUtil.removeGesture()
            setProtectType(if (
                protectType == ProtectType.PROTECT_ALL
            ) ProtectType.PROTECT_FINGER else ProtectType.PROTECT_NONE)
        } else {
            sendEvent(AppSafeEvent.ToGestureInitFragmentEvent)
        }
    }

    private fun openSystemSettingPage() {
        openSystemSettingUtil.startFingerSettingPage()
    }

    private fun setProtectType(newType: ProtectType) {
        // Hiding the back button forces the user to turn a protection back on. Nothing in this
        // class shows the button again.
        if (ProtectType.PROTECT_NONE == newType) {
            sendUiState { copy(showBackButton = false) }
        }
        // Storage is written before the field, so later reads of either one agree.
        dataStoreUtil.saveProtectType(newType.type)
        protectType = newType
    }

    private fun showAppSafeView() {
        // For example, PROTECT_ALL checks both switches and PROTECT_NONE checks neither.
        val gestureChecked = protectType == ProtectType.PROTECT_GESTURE || protectType == ProtectType.PROTECT_ALL
        val fingerChecked = protectType == ProtectType.PROTECT_FINGER || protectType == ProtectType.PROTECT_ALL
        sendUiState { copy(gestureChecked = gestureChecked, fingerChecked = fingerChecked, modifyPasswordViewVisible = properties.showModifyPasswordView()) }
    }
}
