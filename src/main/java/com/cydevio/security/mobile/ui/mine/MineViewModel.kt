/*
 * Turns each MineIntent into work for the "mine" screen. Every handler reads the cached user or
 * properties from dataStoreUtil, or calls httpService through the base getData helper. Results
 * come back as a new MineStates via sendUiState, a one-shot MineEvent via sendEvent, or a toast.
 * The properties record is read from the store on first use and kept for the life of the view
 * model. OTP sync and the update check finish their work inside viewModelScope coroutines.
 */
package com.cydevio.security.mobile.ui.mine

import androidx.lifecycle.viewModelScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.PropertiesUpdateType
import com.cydevio.security.mobile.bean.User
import com.cydevio.security.mobile.ext.initializeBaiduFace
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.cytavio.sdk.ApiV1
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * 操作：
 * 删除应用
 * 查看属性是否更新
 * 属性信息
 * 人脸录入
 * 语音录入
 */
class MineViewModel : BaseViewModel<MineStates, MineIntent>() {

    /**
     * The face flag in showMineView and the version tip both come from this one lazily loaded
     * snapshot.
     */
    private val properties: PropertiesInfo by lazy { dataStoreUtil.getPropertiesInfo() }

    override fun initUiState(): MineStates = MineStates()

    override fun handlerUserIntent(intent: MineIntent) {
        when (intent) {
            is MineIntent.GetUser -> getUser()
            is MineIntent.ShowMineView -> showMineView(dataStoreUtil.getUser())
            is MineIntent.SyncOtpTime -> syncOtpTime()
            is MineIntent.CheckFaceExist -> checkFaceExist()
            is MineIntent.CheckVoiceExist -> checkVoiceExist()
            is MineIntent.DeleteApp -> deleteApp()
            is MineIntent.IsShowUpdateTipDrawable -> isShowUpdateTipDrawable()
            is MineIntent.CheckProperties -> checkProperties()
        }
    }

    private fun getUser() {
        // On success the returned user replaces the stored one, so a later ShowMineView shows
        // fresh data. On error the stored user stays as it was.
        getData(
            showLoading = false,
            request = { httpService.getUserInfo("", "") },
            result = {
                when (it) {
                    is ApiResult.Success -> dataStoreUtil.saveUser(it.data)
                    is ApiResult.Error -> false
                }

            }
        )
    }

    private fun showMineView(user: User) {
        // copy keeps every other state field and replaces only the name, the account and the face
        // flag.
        sendUiState {
            copy(
                userRealName = user.realname,
                userAccount = user.account,
                hasFace = properties.showFaceView()
            )
        }
    }

    /**
     * 同步otp时间
     */
    private fun syncOtpTime() {
        // This dash-free UUID is sent with the request and later placed before the returned
        // timestamp for the HMAC check, which ties the response to this request.
        val randomUuid = UUID.randomUUID().toString().replace("-", "")
        getData(
            loadingMsg = R.string.otp_sync_loading_msg,
            request = {
                httpService.totpSync("", randomUuid, "")
            }, result = {
                when (it) {
                    is ApiResult.Success -> {
                        viewModelScope.launch {
                            val hmacCode = it.data.hmac
                            val msg: String
                            // All but the last 44 characters are the server timestamp, and the
                            // last 44 are the digest. For example, a 57-character value gives a
                            // 13-character timestamp. Shorter values count as a failed sync.
                            if (hmacCode.length >= 44) {
                                //OTP时间戳
                                val staticTime =
                                    hmacCode.substring(0, hmacCode.length - 44)
                                //末尾44位为hmac摘要
                                val hmacDigest = hmacCode.substring(
                                    hmacCode.length - 44, hmacCode.length
                                )
                                //验证服务端hmac
                                val resultHmac = ApiV1.getUserParamsHmac(
                                    App.instance(), dataStoreUtil.getUserId(), randomUuid + staticTime
                                )
                                // The timestamp is accepted only when the SDK reports status "0"
                                // and its token equals the server digest. The SDK computes that
                                // token over uuid plus timestamp for the stored user id.
                                if ("0" == resultHmac["status"] && hmacDigest == resultHmac["token"]) {
                                    //服务器时间与本地时间差
                                    val staticTimeLong = staticTime.toLong()
                                    val localTime = System.currentTimeMillis()
                                    // The offset is server time minus local time in milliseconds.
                                    // For example, a server time of 1000500 and a local time of
                                    // 1000000 give 500.
                                    val delayTime = staticTimeLong - localTime
                                    dataStoreUtil.saveOtpDelayTime(delayTime)
                                    msg = getString(R.string.sync_opt_success)
                                } else {
                                    msg = getString(R.string.sync_opt_failed)
                                }
                            } else {
                                msg = getString(R.string.sync_opt_failed)
                            }
                            // Each successful response shows exactly one toast, reporting either
                            // success or failure.
                            showToast(msg)
                        }
                    }
                    is ApiResult.Error -> showToast(it.msg)
                }
            }
        )
    }

    /**
     * 校验人脸是否存在
     */
    private fun checkFaceExist() {
        val user = dataStoreUtil.getUser()
        // A user who already has a face goes straight to biometric identification. Otherwise the
        // registration event is sent only when the initializer reports true, and false sends
        // nothing.
        if (user.hasFace()) {
            sendEvent(MineEvent.ToBiometricIdentificationActivityEvent)
        } else {
            initializeBaiduFace {
                if (it) {
                    sendEvent(MineEvent.ToFaceRegisterActivityEvent)
                }
            }
        }
    }

    private fun checkVoiceExist() {
        val user = dataStoreUtil.getUser()
        // Sends the same identification event as the face path, with no check.
        sendEvent(MineEvent.ToBiometricIdentificationActivityEvent)
    }

    /**
     * 删除应用并解绑
     */
    private fun deleteApp() {
        // All the work happens in the base helper.
        deleteBindAndToUnActive()
    }


    /**
     * 判断是否显示属性更新图标
     */
    private fun isShowUpdateTipDrawable() {
        sendUiState {
            copy(showVersionTip = properties.needUpdate())
        }
    }

    /**
     * 检查属性和app更新
     */
    private fun checkProperties() {
        viewModelScope.launch {
            // A null result means the fetch failed, which leads to the error toast in the else
            // branch.
            val propertiesInfo = getPropertiesInfo(true)
            if (null != propertiesInfo) {
                checkPropertiesOrAppUpdate(propertiesInfo) { type ->
                    when (type) {
                        // This uses showPortalView of the freshly fetched info, not the cached
                        // properties. Any type not listed here shows the error toast.
                        PropertiesUpdateType.PROPERTIES_UPDATE -> sendEvent(MineEvent.PropertiesUpdateEvent(propertiesInfo.showPortalView()))
                        PropertiesUpdateType.APP_UPDATE_SUCCESS -> sendEvent(MineEvent.ShowUpdateDialogEvent)
                        PropertiesUpdateType.APP_CURRENT_LAST_VERSION -> showToast(getString(R.string.current_last_version))
                        else -> showToast(getString(R.string.check_update_error))
                    }
                }
            } else {
                showToast(getString(R.string.check_update_error))
            }
        }
    }
}
