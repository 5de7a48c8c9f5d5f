package com.cydevio.security.mobile.ui.scan

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.click
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.binduser.BindUserActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.util.concurrent.Executors

@IgnoreProtect
class ScanActivity : BaseActivity<ScanViewModel>(
    pageBackground = android.R.color.transparent,
    popExitAnim = R.anim.pop_top_to_bottom,
    modifier = Modifier
)  {
    private lateinit var scanLine: AppCompatImageView
    private lateinit var scanPreView: PreviewView
    private lateinit var backImg: AppCompatImageView

    private val scanType: ScanType by bindExtra("scanType")
    private val cameraExecutor by lazy { Executors.newSingleThreadExecutor() }
    private val scanAnimation by lazy {  AnimationUtils.loadAnimation(this, R.anim.scan_push_out_top)  }

    @Composable
    override fun InitView() {
        AndroidView(
            modifier =Modifier.fillMaxSize(),
            factory = {
                LayoutInflater.from(it).inflate(R.layout.activity_scan, null).apply {
                    scanLine = findViewById(R.id.scanLine)!!
                    scanPreView = findViewById(R.id.scanPreView)!!
                    backImg = findViewById(R.id.backImg)!!
                }
            },
            update = {
                backImg.click {
                    finish()
                }
                permissionUtils.requestCameraPermission {
                    startCamera()
                }
            })
    }


    private fun scanLineVisibility(isVisibility: Boolean) {
        scanLine.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    internal fun restartScan(){
        startCamera()
    }

     fun stopCamera(cameraProvider: ProcessCameraProvider) {
        scanLineVisibility(false)
        cameraProvider.unbindAll()
    }

     fun startCamera() {
        scanLine.animation = scanAnimation
        scanLineVisibility(true)
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because binding use cases to the lifecycle and
        // touching views must happen on the main thread.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(scanPreView.surfaceProvider)
            }
            val qrCodeAnalyzer = QrCodeAnalyzer(this@ScanActivity).apply {
                setOnQrCodeScanned { qrCode ->
                    stopCamera(cameraProvider)
                    AppLog.e("二维码内容" + qrCode)
                    viewModel.dispatch(ScanIntent.ProcessQrCode(scanType, qrCode))
                }
            }
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                .build()
                .also {
                    // Analysis runs on a single background thread, keeping decoding off the main
                    // thread and handling frames one at a time.
                    it.setAnalyzer(cameraExecutor, qrCodeAnalyzer)
                }
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbinding first lets a restart after a failed scan rebind preview and analysis
                // without the earlier use cases still holding the camera.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    this as LifecycleOwner,
                    cameraSelector,
                    preview,
                    imageAnalysis
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) { event ->
            when (event) {
                is ShowDialogEvent -> showCustomDialog(event.msg, "").setSureListener {
                    it.dismiss()
                    // After the dialog is dismissed, scanning restarts because the camera was
                    // unbound when the code was read.
                    restartScan()
                }
                is ScanEvent.ToBindUserFragmentEvent -> {
                    startActivity<BindUserActivity>()
                    // Finishing before the transition override removes the scanner from the back
                    // stack, so going back does not reopen the camera.
                    finish()
                    overridePendingTransition(R.anim.slide_right_to_left,R.anim.none_anim)
                }
                is ScanEvent.ToAuthFragmentEvent -> {
                    startActivity(intentFor<AuthActivity>("authToken" to event.authToken))
                    finish()
                    overridePendingTransition(R.anim.slide_bottom_to_top,R.anim.none_anim)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the animation stops the scan line from running after the views are gone.
        scanAnimation.cancel()
        // The executor is created lazily, so it is shut down here only if it is still running.
        if (!cameraExecutor.isShutdown) {
            cameraExecutor.shutdown()
        }
        super.onDestroy()
    }
}
