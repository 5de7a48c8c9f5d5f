/*
 * Each request MineActivity can make of MineViewModel through dispatch. All are argument-free
 * objects, so each is one shared instance.
 */
package com.cydevio.security.mobile.ui.mine

/**
 * What MineActivity asks of MineViewModel.
 */
sealed class MineIntent {
    object GetUser : MineIntent()
    object ShowMineView : MineIntent()
    object SyncOtpTime : MineIntent()
    object CheckFaceExist : MineIntent()
    object CheckVoiceExist : MineIntent()
    object DeleteApp : MineIntent()
    object IsShowUpdateTipDrawable : MineIntent()
    object CheckProperties : MineIntent()
}
