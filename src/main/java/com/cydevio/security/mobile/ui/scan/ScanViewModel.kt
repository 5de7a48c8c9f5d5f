/*
 * Turns a scanned QR code into a server switch or an auth code. Each ProcessQrCode intent reaches
 * processQrCode, which pulls a value out with extractQRCode and shows an error dialog if that
 * value is empty. For ACTIVE scans the value is a server URL, and getAppProperties and
 * handlerResult use it to switch RetrofitClient.BASE_URL, which is shared state. For AUTH scans
 * the code is forwarded in a ToAuthFragmentEvent.
 */
package com.cydevio.security.mobile.ui.scan

import androidx.lifecycle.viewModelScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ext.isUrlValid
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.ui.base.BaseEvent
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import kotlinx.coroutines.launch

class ScanViewModel : BaseViewModel<Any, ScanIntent>() {
    override fun initUiState(): Any {
        return Any()
    }

    /**
     * Returns an empty string whenever the content matches no expected form, and callers treat
     * that as an invalid code.
     */
    private fun extractQRCode(qrCodeContent: String, scanType: ScanType): String {
        if (scanType == ScanType.ACTIVE) {
            val index = qrCodeContent.indexOf("download.html?", startIndex = 0)
            return if (index != -1) {
                qrCodeContent.substring(0, index)
            } else {
                ""
            }
        }

        val list = qrCodeContent.split("?")
        if (list.size < 2) {
            return ""
        }
        if (list.first().contains("api/idp/scan")) {
            val pair = list.last().split("=")
            if (pair.size < 2) {
                return ""
            }
            if (pair.first() == "authcode") {
                return pair.last()
            }
        } else if (list.last().contains("op=login")) {
            val params = list.last().split("&")
            if (params.size < 2) {
                return ""
            }
            val pair = params.last().split("=")
            if (pair.first() == "authcode") {
                return pair.last()
            }
        }
        return ""
    }

    private fun getAppProperties(serverUrl: String) {
        viewModelScope.launch {
            //先设置url， 再用于请求初始化接口
            val previousUrl = RetrofitClient.BASE_URL
            RetrofitClient.BASE_URL = serverUrl
            // The service is rebuilt after each BASE_URL change so later requests use the new
            // address.
            loadHttpService()
            var propertiesInfo = getPropertiesInfo(true)
            val resultUrl = propertiesInfo?.cims_server_url
            // Rolls back when the response is missing or carries no valid URL, but only if a URL
            // was set before; with an empty previous URL the scanned one stays in place.
            if (previousUrl.isNotEmpty() && (resultUrl.isNullOrEmpty() || !resultUrl.isUrlValid())) {
                RetrofitClient.BASE_URL = previousUrl
                loadHttpService()
            }
            if (propertiesInfo == null) {
                sendEvent(
                    ShowDialogEvent(
                        getString(R.string.change_server_failed)
                    )
                )
            } else {
                // handlerResult checks the returned URL again, so a non-null response can still
                // end in the failure dialog.
                handlerResult(propertiesInfo)
            }
        }
    }

    private fun handlerResult(info: PropertiesInfo) {
        val baseEvent: BaseEvent
        val initUrl = info.cims_server_url
        if (initUrl.isNotEmpty() && initUrl.isUrlValid()) {
            // Switches to the server-supplied URL and persists it with the properties only when it
            // is non-empty and valid; otherwise the previous URL, if any, is set back in RetrofitClient.
            RetrofitClient.BASE_URL = initUrl
            dataStoreUtil.saveServerUrl(initUrl);
            dataStoreUtil.savePropertiesInfo(info);
            baseEvent = ScanEvent.ToBindUserFragmentEvent
        } else {
            baseEvent = ShowDialogEvent(
                getString(R.string.change_server_failed)
            )
        }
        sendEvent(baseEvent)
    }

    private fun processQrCode(scanType: ScanType, qrCode: String) {
        val code = extractQRCode(qrCode, scanType)
        // Both checks run on the same extracted code, and only the branch matching scanType acts.
        if (ScanType.ACTIVE == scanType) {
            if (code.isEmpty()) {
                sendEvent(
                    ShowDialogEvent(
                        getString(R.string.auth_error_qrcode)
                    )
                )
            } else {
                getAppProperties(code)
            }
        }

        if (ScanType.AUTH == scanType) {
            if (code.isEmpty()) {
                sendEvent(
                    ShowDialogEvent(
                        getString(R.string.auth_error_qrcode)
                    )
                )
            } else {
                sendEvent(ScanEvent.ToAuthFragmentEvent(code))
            }
        }
    }

    override fun handlerUserIntent(intent: ScanIntent) {
        when (intent) {
            is ScanIntent.ProcessQrCode -> processQrCode(intent.scanType, intent.qrCode)
        }
    }
}
