/*
 * Decodes QR codes from camera frames. Each frame becomes a bitmap, and the first non-empty
 * decoded text marks the analyzer done and is posted to the listener on the main thread.
 */
package com.cydevio.security.mobile.ui.scan

import android.content.Context
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import com.king.wechat.qrcode.WeChatQRCodeDetector

/**
 * 相机帧二维码识别：每帧交给二维码引擎解码，识别到内容后在主线程回调一次
 */
class QrCodeAnalyzer(private val context: Context) : ImageAnalysis.Analyzer {
    private var onQrCodeScanned: (String) -> Unit = {}
    @Volatile
    private var scanned = false

    fun setOnQrCodeScanned(listener: (String) -> Unit) {
        onQrCodeScanned = listener
    }

    override fun analyze(image: ImageProxy) {
        try {
            if (scanned) return
            val qrCode = WeChatQRCodeDetector.detectAndDecode(image.toBitmap()).firstOrNull { it.isNotEmpty() } ?: return
            // Set before posting, so later frames return at once and the listener fires at most
            // once per analyzer.
            scanned = true
            ContextCompat.getMainExecutor(context).execute { onQrCodeScanned(qrCode) }
        } finally {
            // Closing every frame, even after an early return, lets the camera deliver the next
            // frame.
            image.close()
        }
    }
}
