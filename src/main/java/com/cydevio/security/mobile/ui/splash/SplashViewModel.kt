/*
 * Maps SplashIntent values to SplashEvent navigation events for SplashActivity. CheckIfLogin picks
 * the first screen, and ToMainAct hides the loading dialog before sending the main-screen event.
 */
package com.cydevio.security.mobile.ui.splash

import com.cydevio.security.mobile.ext.isSdpChannel
import com.cydevio.security.mobile.ext.isUserInit
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cytavio.sdk.CydevioSDPManager

class SplashViewModel : BaseViewModel<SplashState, SplashIntent>() {

    override fun initUiState(): SplashState {
        return SplashState()
    }

    override fun handlerUserIntent(intent: SplashIntent) {
        when (intent) {
            is SplashIntent.CheckIfLogin -> {
                checkIfLogin()
            }
            is SplashIntent.ToMainAct -> {
                toMainAct()
            }
        }
    }

    /**
     * On the SDP channel, SDP is stopped first. A user who is not initialised is deleted and sent
     * to SDP init or activation, depending on the channel. An initialised SDP-channel user goes to
     * connectSdp, with no event here. Any other user goes to Main.
     */
    private fun checkIfLogin() {
        if (isSdpChannel()) {
            CydevioSDPManager.INSTANCE.stopSDP()
        }
        if (!dataStoreUtil.isUserInit()) { //是否激活
            dataStoreUtil.deleteUser()
            val event = if (isSdpChannel()) SplashEvent.ToSdpInitActEvent else SplashEvent.ToActiveActEvent
            sendEvent(event)
            return
        }
        if (isSdpChannel()) {
            connectSdp()
            return
        }
        sendEvent(SplashEvent.ToMainActEvent)
    }

    private fun toMainAct() {
        changeLoadingDialogStates(false)
        sendEvent(SplashEvent.ToMainActEvent)
    }
}
