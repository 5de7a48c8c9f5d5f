/*
 * Runs the main screen's logic: it turns user intents into UI state updates and one-off events.
 * Data comes from cached settings in dataStoreUtil and from httpService requests sent through
 * getData. Refreshing loads the portal list, OTP time sync, properties and push list in parallel,
 * then marks the swipe refresh as done. A local TOTP code is shown with a countdown animator, and
 * each time the animator ends the next code is fetched. That loop runs until onCleared cancels the
 * current animator.
 */
package com.cydevio.security.mobile.ui.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.AuthInfoStates
import com.cydevio.security.mobile.bean.PortalInfo
import com.cydevio.security.mobile.bean.PortalType
import com.cydevio.security.mobile.bean.PropertiesUpdateType
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.NotifyManager
import com.cydevio.security.mobile.ext.OTP_UPDATE_TIME
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.view.SmartSwipeStateFlag
import com.cydevio.cytavio.sdk.ApiV1
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

class MainViewModel : BaseViewModel<MainStates, MainIntent>() {

    /**
     * The countdown animator that is running now; startAnimator replaces it on each new code and
     * onCleared uses it to stop the OTP loop.
     */
    private var animator: ValueAnimator? = null
    /**
     * Resolved from Koin only when first read, so ViewModels that never check notifications never
     * look it up.
     */
    private val notifyManager by KoinJavaComponent.inject<NotifyManager>(NotifyManager::class.java)


    /**
     * Each intent maps to exactly one private handler; only RefreshPushList, HandlerPortalItem,
     * AndroidSchemeOpenError and CheckPushTokenIsExpired carry data.
     */
    override fun handlerUserIntent(intent: MainIntent) {
        when (intent) {
            is MainIntent.CheckNeedSetUnLockType -> {
                checkNeedSetUnLockType()
            }

            is MainIntent.CheckNotifyPermission -> {
                checkNotifyPermission()
            }

            is MainIntent.CheckProperties -> {
                checkProperties()
            }


            is MainIntent.GetOtpNumber -> {
                getOtpNumber()
            }


            is MainIntent.GetHasPortalData -> {
                getHasPortalData()
            }


            is MainIntent.GetNoPortalData -> {
                getNoPortalData()
            }

            is MainIntent.GetAuthData -> {
                getAuthData()
            }

            is MainIntent.RefreshPushList -> {
                refreshPushList(intent.token)
            }

            is MainIntent.GetRefreshToken -> {
                getRefreshToken()
            }

            is MainIntent.NotifyReject -> {
                notifyReject()
            }

            is MainIntent.HandlerPortalItem -> {
                handlerPortalItem(intent.item)
            }

            is MainIntent.AndroidSchemeOpenError -> {
                androidSchemeOpenError(intent.downloadUrl)
            }

            is MainIntent.BeginRefresh -> {
                beginRefresh()
            }


            is MainIntent.CheckPushTokenIsExpired -> {
                checkPushTokenIsExpired(intent.token)
            }

        }
    }


    private fun beginRefresh() {
        // The spinner stays in REFRESHING until getHasPortalData or getNoPortalData sets SUCCESS
        // after all of its requests finish.
        sendUiState {
            copy(refreshFlag = SmartSwipeStateFlag.REFRESHING)
        }
    }


    private fun androidSchemeOpenError(downloadUrl: String) {

        // With no download URL there is nothing to fall back to, so the user only sees a toast.
        if (downloadUrl.isEmpty()) {
            showToast(getString(R.string.downloadurl_null))
            return
        }
        sendEvent(MainEvent.DownLoadPortalAppEvent(downloadUrl))

    }


    private fun checkNotifyPermission() {

        // From Android 13 on, notification access is a runtime permission, so the UI is asked to
        // request it; older versions can only be checked and pointed to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sendEvent(MainEvent.RequestNotifyPermission)
        } else {
            //判断应用是否允许使用通知
            val userNotifyResolve = dataStoreUtil.isUserNotifyResolve()
            // The dialog shows only while notifications are off and the stored user flag is true;
            // notifyReject sets that flag to false, so the dialog stops after one refusal.
            if (!notifyManager.isNotifyEnable() && userNotifyResolve) {
                sendEvent(MainEvent.ShowNotifyNotOpenEvent(notifyManager))
                setNotificationDialogShowing(true)
            }
        }
    }



    private fun checkNeedSetUnLockType() {
        val lastProtectType = dataStoreUtil.getProtectType()
        // The stored raw value is mapped through ProtectType.getType, and only PROTECT_NONE sends
        // the user to set up an unlock method.
        val currentProtect = ProtectType.getType(lastProtectType)

        if (ProtectType.PROTECT_NONE == currentProtect) {
            sendEvent(MainEvent.ToSettingUnLockTypeActivity)
        }

    }

    private fun checkProperties() {
        // Reads the locally cached properties only; getProperties is what fetches newer ones from
        // the server.
        val properties = dataStoreUtil.getPropertiesInfo()
        sendUiState {
            copy(
                hasSessionControl = properties.showSessionControlIcon(),
                hasPortal = properties.showPortalView()
            )
        }

    }


    private fun getOtpNumber() {
        //获取本地存储的服务器和本地的时间差获取totp 每30秒刷新一次

        val userId = dataStoreUtil.getUserId()
        // The offset saved by syncOtpTime, in milliseconds, is added to the device clock so that
        // the code follows server time.
        val timeDiff = dataStoreUtil.getOtpDelayTime()
        val time = (System.currentTimeMillis() + timeDiff) / 1000

        // Counter and offset within the window: if OTP_UPDATE_TIME is 30 and time is 95, hotp is 3
        // and otp is 5, so 25 seconds remain.
        val hotp = time / OTP_UPDATE_TIME
        val otp = time % OTP_UPDATE_TIME
        val map = ApiV1.generateTOTP(App.instance(), userId, hotp, 6)

        // A status of "0" is treated as success; any other status retries once per second, without
        // limit, until a code is produced or viewModelScope is cancelled.
        if ("0" == map["status"]) {
            val authCode = map["authcode"]
            sendUiState {
                copy(
                    otpNumber = authCode?:""
                )
            }
            //开始动画
            startAnimator(otp.toInt())
        } else {
            //1秒后重新获取otp
            viewModelScope.launch {
                delay(1000)
                getOtpNumber()
            }
        }

    }


    private fun getHasPortalData() {
        viewModelScope.launch {

            // Each helper suspends until its getData result callback resumes it, so awaitAll waits
            // for all four responses; errors only raise toasts, so SUCCESS is still set when some
            // of the requests fail.
            awaitAll(
                async { getPortalData() },
                async { syncOtpTime() },
                async { getProperties() },
                async { getPushList() }
            )
            AppLog.e("hasportal data is done")
            sendUiState {
                copy(
                    refreshFlag = SmartSwipeStateFlag.SUCCESS
                )
            }

        }

    }


    private fun getNoPortalData() {
        viewModelScope.launch {

            // The same refresh as getHasPortalData, without requesting the portal list.
            awaitAll(
                async { syncOtpTime() },
                async { getProperties() },
                async { getPushList() }
            )

            sendUiState {
                copy(
                    refreshFlag = SmartSwipeStateFlag.SUCCESS
                )
            }

        }
    }

    /**
     * An empty token means a normal refresh; a non-empty token comes from refreshPushList and also
     * hides error toasts.
     */
    private suspend fun getPushList(token: String = "") =
        suspendCoroutine<Unit> { continuation ->
            getData(
                showLoading = false,
                request = { httpService.getPushList("", "", "") },
                result = {


                    when (it) {
                        is ApiResult.Error -> {
                            if (token.isEmpty()) {
                                showToast(it.msg)
                            }
                        }

                        is ApiResult.Success -> {
                            val appListBean = it.data
                            // An empty list clears the auth info, so getAuthData then sends no
                            // event.
                            if (appListBean.isEmpty()) {
                                sendUiState {
                                    copy(
                                        authInfoStates = null
                                    )
                                }
                            } else {
                                // Only the first entry becomes the auth info, and state is emitted
                                // only when its token differs from the one already shown.
                                if (appListBean[0].token != uiState.value.authInfoStates?.authToken) {
                                    val authInfo = appListBean[0]
                                    val newAuthInfo = AuthInfoStates(authInfo.appname ?: "", authInfo.token ?: "")
                                    sendUiState {
                                        copy(
                                            authInfoStates = newAuthInfo
                                        )
                                    }
                                }

                                if (token.isNotEmpty()) {
                                    // The auth screen opens only if the requested token is still
                                    // in the server's list.
                                    if (appListBean.any { info -> info.token == token }) {
                                        sendEvent(MainEvent.ToAuthActivityEvent(token))
                                    }
                                }

                            }
                        }
                    }

                    continuation.resume(Unit)
                }

            )
        }


    /**
     * Resumes the coroutine in both branches so that getHasPortalData's awaitAll cannot hang on a
     * failed request.
     */
    private suspend fun getPortalData() = suspendCoroutine<Unit> { continuation ->
        getData(

            showLoading = false,
            request = { httpService.getAppList("", "") },
            result = {
                when (it) {
                    is ApiResult.Error -> {
                        showToast(it.msg)
                    }

                    is ApiResult.Success -> {
                        sendUiState {
                            copy(
                                portalData = it.data
                            )
                        }
                    }
                }
                continuation.resume(Unit)
            }
        )
    }




    private fun notifyReject() {
        // Hides the dialog and stores the refusal that checkNotifyPermission checks before showing
        // it again.
        setNotificationDialogShowing(false)
        dataStoreUtil.userNotifyEnable(false)
    }




    private fun handlerPortalItem(info: PortalInfo) {

        // Only SCHEME and H5 portals are handled; any other type is ignored without feedback.
        if (PortalType.SCHEME.type == info.type) {

            if (info.androidSchema.isNullOrEmpty()) {
                showToast(getString(R.string.scheme_error))
                return
            }
            // The download URL goes along so that AndroidSchemeOpenError can offer to download the
            // app if the scheme cannot be opened.
            sendEvent(MainEvent.OpenAppEvent(info.androidSchema, info.androidDownloadUrl ?: ""))
        } else if (PortalType.H5.type == info.type) {
            //获取accessToken 进行h5跳转
            openUrlByWebView(info)

        }
    }

    private fun openUrlByWebView(item: PortalInfo) {
        if (item.h5Url.isNullOrEmpty()) {
            showToast(getString(R.string.h5_url_error))
            return
        }

        // Chained request: checkResult saves the fetched refresh token and returns whether it is
        // non-null, and nextMethod exchanges it, with the user id and item.appId, for an access
        // token.
        getData(
            request = { httpService.getRefreshToken("", "") },
            checkResult = {
                val refreshToken = it.refresh_token
                dataStoreUtil.saveRefreshToken(it.refresh_token)
                refreshToken != null
            },
            nextMethod = {
                val userId = dataStoreUtil.getUserId()
                httpService.refreshToken("", "", userId, it.refresh_token ?: "", item.appId ?: "")
            },
            result = {
                when (it) {
                    is ApiResult.Error -> {
                        showToast(it.msg)
                    }

                    is ApiResult.Success -> {
                        val accessToken = it.data.access_token
                        // The access token is added to h5Url as a "token" query parameter.
                        val url = item.h5Url + "?token=" + accessToken
                        sendEvent(MainEvent.OpenWebView(item.appName, url))
                    }
                }
            }
        )
    }


    private fun getRefreshToken() {

        // A background refresh with no loading UI; errors are ignored and a successful result is
        // stored as the refresh token.
        getData(
            showLoading = false,
            request = { httpService.getRefreshToken("", "") },
            result = {
                when (it) {
                    is ApiResult.Error -> {

                    }

                    is ApiResult.Success -> {
                        val refreshToken = it.data.refresh_token
                        dataStoreUtil.saveRefreshToken(refreshToken)
                    }
                }
            }

        )

    }

    private fun getAuthData() {
        // Uses the auth info taken from the last push list; when there is none, no event is sent.
        val authToken = uiState.value.authInfoStates?.authToken
        if (authToken != null) {
            sendEvent(MainEvent.ToAuthActivityEvent(authToken))
        }
    }


    private fun refreshPushList(token: String) {
        viewModelScope.launch {
            getPushList(token)
        }
    }

    private suspend fun getProperties() {


        // A null result means there is nothing to compare, so no update events are raised.
        val propertiesInfo = getPropertiesInfo()

        if (propertiesInfo != null) {
            checkPropertiesOrAppUpdate(propertiesInfo) {

                // PROPERTIES_UPDATE reports whether the portal view should now be shown,
                // APP_UPDATE_SUCCESS asks for the update dialog, and other values do nothing.
                if (it == PropertiesUpdateType.PROPERTIES_UPDATE) {
                    sendEvent(MainEvent.PropertiesUpdateEvent(propertiesInfo.showPortalView()))
                } else if (it == PropertiesUpdateType.APP_UPDATE_SUCCESS) {
                    sendEvent(MainEvent.ShowUpdateDialogEvent)
                }
            }
        }



    }

    /**
     * Opens the auth screen for a pushed token. If the push list cannot be loaded it opens anyway;
     * if the list loads, it opens only when the token is still listed.
     */
    private fun checkPushTokenIsExpired(token: String) {
        //获取最新的消息列表然后
        getData(
            showLoading = false,
            request = { httpService.getPushList("", "", "") },
            result = {

                when (it) {
                    is ApiResult.Error -> {

                        sendEvent(MainEvent.ToAuthActivityEvent(token))
                    }

                    is ApiResult.Success -> {
                        val appListBean = it.data
                        if (appListBean.any { info -> info.token == token }) {
                            sendEvent(MainEvent.ToAuthActivityEvent(token))
                        }


                    }
                }

            }

        )

    }



    /**
     * The random UUID without dashes (32 hex characters) serves as a nonce that the returned
     * signature must cover.
     */
    private suspend fun syncOtpTime() = suspendCoroutine<Unit> { continuation ->
        val randomUuid = UUID.randomUUID().toString().replace("-", "")
        getData(
            showLoading = false,
            request = { httpService.totpSync("", randomUuid, "") },
            result = {

                when (it) {
                    is ApiResult.Error -> {
                        showToast(it.msg)
                    }

                    is ApiResult.Success -> {

                        //hmac 末尾44位为签名，前面为服务器时间戳
                        val signedTime = it.data.hmac
                        // The hmac string holds a server timestamp followed by a 44-character
                        // signature; for a 57-character value, the first 13 characters are the
                        // timestamp.
                        val valiedLength = 44
                        if (signedTime.length >= valiedLength) {
                            val userId = dataStoreUtil.getUserId()
                            val subSignedHmac = signedTime.substring(signedTime.length - 44, signedTime.length)
                            val subTime = signedTime.substring(0, signedTime.length - 44)
                            // The signature is computed again locally over nonce plus timestamp,
                            // and the offset is accepted only if the status is "0" and both
                            // signatures match.
                            val resultParams =
                                ApiV1.getUserParamsHmac(App.instance(), userId, randomUuid + subTime)
                            if ("0" == resultParams["status"] && subSignedHmac == resultParams["token"]) {
                                // A positive offset means the server clock is ahead of the device;
                                // getOtpNumber adds it to the current time.
                                val timeDiff = subTime.toLong() - System.currentTimeMillis()
                                dataStoreUtil.saveOtpDelayTime(timeDiff)
                            } else {
                                showToast(getString(R.string.sync_opt_failed))
                            }
                        } else {
                            // A response too short to split keeps the previous saved offset and
                            // only shows a toast.
                            showToast(getString(R.string.sync_opt_failed))
                        }

                    }
                }
                continuation.resume(Unit)
            }

        )
    }


    private fun startAnimator(time: Int) {

        // The number of seconds left in the current OTP window.
        val remain = (OTP_UPDATE_TIME - time)

        // Progress runs from the share of the window that is left, down to 0: if OTP_UPDATE_TIME
        // is 30 and time is 10, it goes from about 66.67 to 0 over 20000 ms.
        val animator = ValueAnimator.ofFloat((remain.toDouble() / OTP_UPDATE_TIME * 100).toFloat(), 0f)
        animator.duration = (OTP_UPDATE_TIME - time) * 1000L
        animator.addUpdateListener {
            // The animated value of a float animator is parsed back into a Float through its
            // string form.
            val value = it.animatedValue.toString().toFloat()
            sendUiState {
                copy(
                    progress = value
                )
            }
            // Converts progress back into seconds: 66.67 × 30 / 100 rounds to 20.
            val remainTime = ((value * OTP_UPDATE_TIME) / 100).roundToInt()
            sendUiState {
                copy(
                    remainTime = remainTime
                )
            }

        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // When the window ends, a new code is requested, which starts the next animator
                // and keeps the loop going.
                getOtpNumber()
            }
        })
        animator.start()
        // Only the latest animator is kept so onCleared can cancel it. A cancelled animator still
        // calls onAnimationEnd, so onCleared removes its listeners first.
        this.animator = animator
    }

    override fun initUiState(): MainStates {
        // The state starts from MainStates' defaults until the first intents fill it in.
        return MainStates()
    }

    override fun onCleared() {
        super.onCleared()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
    }
}
