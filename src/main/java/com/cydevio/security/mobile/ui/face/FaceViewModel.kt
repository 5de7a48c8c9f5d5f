/*
 * Turns a face intent into one network call, either verifying a face against a token or syncing
 * face data to register it. Both paths go through getData, show a success or failure toast, and
 * then send PopBackSelfEvent, so the screen closes whatever the outcome. Verification also posts
 * to two FlowBus channels so that other listeners can react, while registration saves the returned
 * user. No code here changes FaceStates from its default.
 */
package com.cydevio.security.mobile.ui.face

import androidx.lifecycle.viewModelScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.CheckTokenType
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent

class FaceViewModel : BaseViewModel<FaceStates, FaceIntent>() {
    override fun initUiState(): FaceStates {
        return FaceStates()
    }

    override fun handlerUserIntent(intent: FaceIntent) {
        when (intent) {
            is FaceIntent.RegisterOrCheckFace -> {
                registerOrCheckFace(intent.isCheckFace, intent.faceToken, intent.faceStr)
            }
        }
    }

    /**
     * isCheckFace picks the path; only verification uses the token, and registration ignores it.
     */
    private fun registerOrCheckFace(isCheckFace: Boolean, token: String, faceStr: String) {
        if (isCheckFace) {
            checkFace(token, faceStr)
        } else {
            registerFace(faceStr)
        }
    }

    private fun checkFace(token: String, faceStr: String) {
        // Verification sends the CONFIRM check token type. The result block runs for both Error
        // and Success, so the bus posts and the pop-back after the when run even after a failed
        // check.
        getData(
            request = { httpService.faceVerify("", token, CheckTokenType.CONFIRM.type, "", faceStr) },
            result = {
                when(it) {
                    is ApiResult.Error -> {
                        // status 9004 carries a message from the server that is shown as is
                        if (it.status == 9004) {
                            showToast(it.msg)
                        } else {
                            showToast(getString(R.string.face_verify_failed))
                        }
                    }
                    is ApiResult.Success -> {
                        showToast(getString(R.string.face_verify_success))
                    }
                }
                FlowBus.with<String>("pop_back_auth").post(viewModelScope, "")
                FlowBus.with<String>("bus_refresh_push_list").post(viewModelScope, "")
                sendEvent(PopBackSelfEvent)
            }
        )
    }

    // Syncs the face info, then reloads the user to store it
    private fun registerFace(faceStr: String) {
        // Unlike checkFace, no FlowBus posts follow here, but the screen still pops on both
        // success and failure.
        getData(
            request = { httpService.faceInfoSync("", "", faceStr) },
            result = {
                when(it) {
                    is ApiResult.Error -> {
                        showToast(getString(R.string.register_failed))
                    }
                    is ApiResult.Success -> {
                        showToast(getString(R.string.register_success))
                        // The user is saved only on success; on an error the stored user is left
                        // unchanged.
                        dataStoreUtil.saveUser(it.data)
                    }
                }
                sendEvent(PopBackSelfEvent)
            },
            nextMethod = { httpService.getUserInfo("", "") }
        )
    }
}
