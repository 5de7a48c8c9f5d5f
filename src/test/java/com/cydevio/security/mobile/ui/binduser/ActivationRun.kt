/*
 * Base class for tests that run activation and binding from the app's start against a
 * StandInServer. setUp gives each test an empty data store, a new server, the camera permission
 * and one fake back camera registered for CameraX; tearDown stops both. The CameraFrames shadow
 * saves the analyzer ScanActivity attaches into the companion's analyzer. activateByQr then hands
 * that analyzer a made-up ImageProxy holding a generated QR bitmap. waitFor and next poll the main
 * looper; bind fills the bind screen's two fields and presses verify.
 */
package com.cydevio.security.mobile.ui.binduser

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Size
import android.widget.TextView
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.resetInitializePwd.ResetInitializePwdActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity
import com.cydevio.standin.server.StandInServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.util.concurrent.Executor

/**
 * A run of activation and binding from the program's start (ManifestStartRunner, in a process named as the app's) with the
 * stand-in server on loopback and a back camera: ActiveActivity's scan control opens ScanActivity, whose
 * analyzer is handed a frame of the activation QR. Each subclass binds at most once: the app's network
 * objects keep the first Application's data store for the JVM, and the build gives each class its own JVM.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class, ActivationRun.CameraFrames::class], instrumentedPackages = ["androidx.camera.core"])
abstract class ActivationRun {
    /** The device's camera: keeps the analyzer the screen attaches, so the run can hand it frames. */
    @Implements(ImageAnalysis::class)
    class CameraFrames {
        /**
         * The ImageAnalysis behind this shadow; the reflector below uses it to run the real
         * setAnalyzer.
         */
        @RealObject lateinit var real: ImageAnalysis

        @Implementation
        fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
            // Stored where activateByQr can reach it, from whatever thread the screen attaches it
            // on.
            ActivationRun.analyzer = analyzer
            // The real method still runs via the Direct reflector, so CameraX is wired as usual;
            // calling real.setAnalyzer would re-enter this shadow.
            reflector(Real::class.java, real).setAnalyzer(executor, analyzer)
        }

        @ForType(ImageAnalysis::class)
        interface Real {
            @Direct
            fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer)
        }
    }

    companion object {
        /**
         * Volatile because it is written where the screen attaches the analyzer and read on the
         * test thread by waitFor; setUp clears it.
         */
        @Volatile var analyzer: ImageAnalysis.Analyzer? = null
    }

    protected val app = ApplicationProvider.getApplicationContext<Application>()
    protected lateinit var server: StandInServer

    @Before
    fun setUp() {
        analyzer = null
        AppDataStoreUtil(app).clearAll() // a fresh install: nothing stored by an earlier run
        server = StandInServer.start(0, 0)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A back camera at FULL hardware level with the sensor at 90 degrees.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            // One 640 by 480 size, offered for YUV_420_888, PRIVATE and the blob format.
            val size = Size(640, 480)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(ImageFormat.PRIVATE, size)
                .addOutputSize(0x21 /* HAL blob: JPEG */, size).build())
        }
        // Registered with CameraManager as camera "0" before CameraX is configured on the next
        // line.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
        // Configured in every test; tearDown shuts the provider down, which lets the next test
        // configure it again.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
    }

    @After
    fun tearDown() {
        server.stop()
        // get() blocks until shutdown completes, so the next setUp can configure a fresh instance.
        ProcessCameraProvider.shutdown().get()
    }

    /**
     * Up to 500 checks 20 ms apart (about 10 s), idling the main looper before each; returns the
     * first non-null value, or fails with timed out.
     */
    protected fun <T> waitFor(what: () -> T?): T {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Waits until the activity has started another, asserts its class and returns the intent,
     * ready for buildActivity.
     */
    protected fun next(activity: Activity, cls: Class<*>): Intent = waitFor {
        shadowOf(activity).nextStartedActivity?.also { assertEquals(cls.name, it.component!!.className) }
    }

    /**
     * Text of the toastTv view in the app's custom toast layout; null when no toast was shown or
     * it lacks that view.
     */
    protected fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toastTv)?.text?.toString()

    /** A camera frame showing the QR code of [text] (the device converts it to a bitmap as ImageProxy.toBitmap does). */
    private fun frame(text: String): ImageProxy {
        // With side 400, the QR is encoded at 400 by 400 modules and drawn one pixel per module.
        val side = 400
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        // The BitMatrix is read as matrix[x, y]: set cells black, the rest white.
        for (y in 0 until side) for (x in 0 until side) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return object : ImageProxy {
            var crop = Rect(0, 0, side, side)
            override fun close() {}
            override fun getCropRect() = crop
            // A null crop restores the full 400 by 400 frame.
            override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, side, side) }
            override fun getFormat() = PixelFormat.RGBA_8888
            override fun getHeight() = side
            override fun getWidth() = side
            override fun getPlanes() = emptyArray<ImageProxy.PlaneProxy>()
            // The frame offers pixels only through toBitmap: getImageInfo throws, getImage is null
            // and there are no planes.
            override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
            override fun getImage(): Image? = null
            override fun toBitmap() = bitmap
        }
    }

    /** ActiveActivity -> scan control -> ScanActivity(ACTIVE) -> a frame of the activation QR: the BindUser screen. */
    protected fun activateByQr(): Intent {
        val active = Robolectric.buildActivity(ActiveActivity::class.java).setup().get()
        // The icon clicked is the scan control, which must start ScanActivity.
        ComposeNodes.clickIcon(active)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, next(active, ScanActivity::class.java)).setup().get()
        // Waits until ScanActivity has attached its analyzer, then calls it directly on the test
        // thread with a frame of the server's activation QR.
        waitFor { analyzer }.analyze(frame(server.activationQr()))
        return next(scan, BindUserActivity::class.java)
    }

    /**
     * Field 0 takes the account and field 1 the password before verify; the screen is returned
     * without waiting, so each test waits for its own outcome.
     */
    protected fun bind(intent: Intent, account: String, password: String): Activity {
        val bind = Robolectric.buildActivity(BindUserActivity::class.java, intent).setup().get()
        ComposeNodes.type(bind, 0, account)
        ComposeNodes.type(bind, 1, password)
        ComposeNodes.click(bind, app.getString(R.string.verify))
        return bind
    }
}
