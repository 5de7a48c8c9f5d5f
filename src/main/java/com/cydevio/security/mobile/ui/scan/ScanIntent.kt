/*
 * Carries a decoded QR string and its scan type to the view model.
 */
package com.cydevio.security.mobile.ui.scan

import com.cydevio.security.mobile.bean.ScanType

/**
 * 用户扫码事件
 */
sealed class ScanIntent {
    data class ProcessQrCode(val scanType: ScanType = ScanType.AUTH,val qrCode: String) : ScanIntent()
}
