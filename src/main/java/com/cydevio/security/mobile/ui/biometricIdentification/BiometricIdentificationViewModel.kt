package com.cydevio.security.mobile.ui.biometricIdentification

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent

/**
 * Face data of the bound user: confirm, delete on the server, then store the reloaded user.
 */
class BiometricIdentificationViewModel :
    BaseViewModel<BiometricIdentificationStates, BiometricIdentificationIntent>() {

    override fun initUiState(): BiometricIdentificationStates = BiometricIdentificationStates()

    override fun handlerUserIntent(intent: BiometricIdentificationIntent) {
        when (intent) {
            is BiometricIdentificationIntent.ShowDeleteFaceOrVoicesDialog ->
                sendEvent(ShowDialogEvent(getString(R.string.sure_delete_face_info)))
            is BiometricIdentificationIntent.DeleteFaceOrVoices -> deleteFace()
        }
    }

    // The user is saved only on Success; the screen pops on both outcomes, as FaceViewModel does.
    private fun deleteFace() {
        // This is the two-step getData: delete first, then getUserInfo only if the delete
        // succeeded. An Error from either request shows the delete-failed toast.
        getData(
            request = { httpService.deleteUserInfo("", FACE_OP_TYPE, "") },
            result = {
                when (it) {
                    is ApiResult.Error -> showToast(getString(R.string.delte_face_failed))
                    is ApiResult.Success -> {
                        showToast(getString(R.string.delete_face_success))
                        // it.data is the getUserInfo body, not the delete response.
                        dataStoreUtil.saveUser(it.data)
                    }
                }
                sendEvent(PopBackSelfEvent)
            },
            nextMethod = { httpService.getUserInfo("", "") }
        )
    }

    companion object {
        /** opType of init/delUserInfo for face data. */
        const val FACE_OP_TYPE = "1"
    }
}
