/*
 * Runs the camera-based face liveness check and sends the best captured face image to the view
 * model for registration or verification, depending on the isCheckFace extra. InitView builds the
 * layout, asks for camera permission and then calls onResumeEvent, which opens the front camera
 * through startPreview. Each preview frame goes to a liveness strategy that is created on the
 * first frame and fed every frame after that. Results come back through the liveness callbacks,
 * which update tips, step images and action animations. onPauseEvent stops the strategy, releases
 * the camera and clears the strategy, so the next resume and frame start a fresh run.
 */
package com.cydevio.security.mobile.ui.face

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.media.AudioManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout

import liveness.LivenessCallback
import liveness.LivenessManager
import liveness.LivenessStrategy
import liveness.LivenessViewCallback

import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.click
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.setBrightness
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.face.FaceDetectRoundView
import com.cydevio.security.mobile.face.FaceSDKResSettings
import com.cydevio.security.mobile.face.registerVolumeReceiver
import com.cydevio.security.mobile.face.setVolumeChanged
import com.cydevio.security.mobile.face.unregisterVolumeReceiver
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.view.CustomDialog

import countdown.CountdownManager
import faceinfo.FaceFrameInfo
import faceinfo.FaceImageInfo
import report.ReportManager
import util.DensityUtils
import util.DeviceUtils

import org.koin.java.KoinJavaComponent

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import kotlin.math.min

/**
 * 人脸识别Activity界面
 */
class FaceActivity : BaseActivity<FaceViewModel>(R.color.c_484f59, R.color.c_484f59), SurfaceHolder.Callback,
    Camera.PreviewCallback, Camera.ErrorCallback, LivenessCallback, LivenessViewCallback {

    // 是否进行人脸认证
    private val isCheckFace: Boolean by bindExtra("isCheckFace")

    // 验证使用的token
    val verifyToken: String by bindExtra("verifyToken")

    // 返回按钮
    private lateinit var faceBackImg: AppCompatImageView

    // 展示人脸view的布局
    private lateinit var livenessSurfaceLayout: FrameLayout
    private var mImageAnim: ImageView? = null
    private lateinit var relativeAddImageView: RelativeLayout
    private var mAnimationDrawable: AnimationDrawable? = null
    /**
     * Set once the liveness run reports OK; while true, further frames and completion callbacks
     * are ignored, and onPauseEvent clears it for the next run.
     */
    private var mIsCompletion = false
    private var mIsCreateSurface = false
    /**
     * Stays false until onResumeEvent has run once; startPreview sizes the bottom tips group only
     * while it is false.
     */
    private var isFirstResume = false
    /**
     * Screen metrics come from the Koin container and are read once, when the activity is
     * constructed, into the display width and height below.
     */
    private val displayMetrics: DisplayMetrics = KoinJavaComponent.get(DisplayMetrics::class.java)
    private var mCameraId: Int = 0
    private val mDisplayWidth: Int = displayMetrics.widthPixels
    private val mDisplayHeight: Int = displayMetrics.heightPixels
    /**
     * Lazy, so the shared liveness manager's config is first read in initFace, where the settings
     * helper fills in the check or register action list.
     */
    private val mFaceConfig: FaceConfig by lazy { LivenessManager.getInstance().faceConfig }
    private val mSurfaceView: SurfaceView by lazy { SurfaceView(this) }
    private var mCamera: Camera? = null
    private var mCameraParam: Camera.Parameters? = null
    private var mILivenessStrategy: LivenessStrategy? = null
    private var mLiveNessType: LivenessTypeEnum? = null
    private var mPreviewDegree = 0
    /**
     * Frame rectangle handed to the strategy; startPreview fills it with the preview size swapped
     * to width 480 and height 640.
     */
    private val mPreviewRect: Rect = Rect()
    /**
     * Requested camera preview size in landscape sensor terms; the swapped pair is used wherever
     * the preview is treated as portrait.
     */
    private var mPreviewWidth = 640
    private var mPreviewHight = 480
    private var mSurfaceHolder: SurfaceHolder? = null
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0

    // 包括tips和提示操作的图片的布局
    private lateinit var antiActionTv: TextView
    private lateinit var actionImg: ImageView
    private lateinit var antiGroupTv: LinearLayout

    /**
     * Inflates the camera layout and caches its views in the factory. The update block attaches
     * the surface view once, wires the back button, starts the camera after permission is granted,
     * and then prepares the face settings and the animation view.
     */
    @Composable
    override fun InitView() {
        AndroidView(modifier = Modifier.fillMaxWidth(), factory = {
            LayoutInflater.from(this).inflate(R.layout.activity_face_camera1, null).apply {
                livenessSurfaceLayout = requireViewById<FrameLayout>(R.id.livenessSurfaceLayout)
                faceBackImg = requireViewById<AppCompatImageView>(R.id.faceBackImg)
                relativeAddImageView = requireViewById<RelativeLayout>(R.id.relativeAddImageView)
                antiActionTv = requireViewById<TextView>(R.id.antiActionTv)
                actionImg = requireViewById<ImageView>(R.id.actionImg)
                antiGroupTv = requireViewById<LinearLayout>(R.id.antiGroupTv)
            }
        },
            update = {
                if (livenessSurfaceLayout.childCount == 0) livenessSurfaceLayout.addView(mSurfaceView)
                faceBackImg.click { finish() }
                permissionUtils.requestCameraPermission { onResumeEvent() }
                initFace()
                addImageView()
            })
    }

    /**
     * Called from the liveness SDK callback to stop any running action animation and hide its
     * container.
     */
    override fun animStop() {
        stopAnim()
    }

    override fun initEvent() {
        // The only UI event handled is PopBackSelfEvent, which closes the screen.
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is PopBackSelfEvent -> finish()
            }
        }
    }

    override fun onDestroyEvent() {
        // Undoes the keep-screen-on flag that initFace adds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onError(error: Int, camera: Camera?) {}

    /**
     * Receives each liveness status from the strategy. It updates the UI, and on OK it latches
     * completion and uploads the best image. On a detection timeout it shows the retry dialog. The
     * report event is sent for every callback that arrives before completion.
     */
    override fun onLivenessCompletion(
        status: FaceStatusNewEnum?,
        message: String?,
        base64ImageCropMap: HashMap<String, FaceImageInfo>?,
        base64ImageSrcMap: HashMap<String, FaceImageInfo>?,
        currentLivenessCount: Int
    ) {
        // Once OK has been handled, late callbacks from the strategy must not upload a second
        // image or change the tips.
        if (mIsCompletion) return
        onRefreshView(status, message, currentLivenessCount)
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true
        }
        ReportManager.getInstance().onEvent("liveness")
        // The mIsCompletion test is already true whenever the status is OK, so this branch runs
        // exactly once per run.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) getBestImage(
            base64ImageCropMap,
            base64ImageSrcMap
        ) else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) showMessageDialog()
    }

    /**
     * Order matters: the strategy is stopped before stopPreview clears it and releases the camera.
     * Resetting mIsCompletion allows a new liveness run after the next resume.
     */
    override fun onPauseEvent() {
        mILivenessStrategy?.stop()

        unregisterVolumeReceiver()
        setAction(0)
        stopPreview()
        mIsCompletion = false
    }

    /**
     * Camera preview callback, called on every frame while the preview runs.
     */
    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
        if (mIsCompletion) {
            return
        }
        // The strategy is created lazily on the first frame after each stopPreview, so a resumed
        // session starts a fresh liveness sequence with the current rotation.
        if (mILivenessStrategy == null) {
            mILivenessStrategy = LivenessManager.getInstance().createStrategy(this)
            mILivenessStrategy?.setRotation(mPreviewDegree)
            mILivenessStrategy?.setEnabled(true)
            // Detection area computed from the screen width and the portrait preview size of 480
            // by 640.
            val rect = FaceDetectRoundView.getPreviewDetectRect(
                mDisplayWidth,
                mPreviewHight, mPreviewWidth
            )
            mILivenessStrategy?.start(mFaceConfig.livenessTypeList, mPreviewRect, rect, this)
        }
        mILivenessStrategy?.processFrame(bytes)
    }

    /**
     * Also used as the permission-granted callback and the dialog retry action. It restarts the
     * camera and the volume listener and resets the tip text.
     */
    override fun onResumeEvent() {
        AppLog.e("onResume")
        volumeControlStream = AudioManager.STREAM_MUSIC
        registerVolumeReceiver()
        setTips(getString(R.string.face_to_camera))
        startPreview()
        isFirstResume = true
    }

    /**
     * Stores the action the strategy is asking for; loadAnimSource picks the matching animation
     * from it.
     */
    override fun setCurrentLiveType(liveNessType: LivenessTypeEnum?) {
        mLiveNessType = liveNessType
    }

    override fun setFaceInfo(frameInfo: FaceFrameInfo?) {
    }

    /**
     * Keeps the latest surface size and reopens the preview on the new surface. Without a surface
     * there is nothing to draw into, so the method returns early.
     */
    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int, width: Int, height: Int
    ) {
        mSurfaceWidth = width
        mSurfaceHeight = height
        if (holder.surface == null) {
            return
        }
        startPreview()
    }

    /**
     * Only records whether the surface exists; preview start is driven by surfaceChanged and
     * onResumeEvent.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        mIsCreateSurface = true
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mIsCreateSurface = false
    }

    /**
     * A reset from the liveness SDK puts the step indicator back on its first image.
     */
    override fun viewReset() {
        setAction(0)
    }

    // 添加图片布局
    private fun addImageView() {
        // Posted so the layout has been measured and livenessSurfaceLayout.height is no longer
        // zero.
        livenessSurfaceLayout.post {
            mImageAnim = ImageView(this)
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // 按照比例，设置高宽以及边距
            params.height = DensityUtils.dpToPx(this, 110f)
            params.width = DensityUtils.dpToPx(this, 87f)
            val halfHeight: Float = (livenessSurfaceLayout.height / 2).toFloat()
            // Places the animation just above the vertical centre. For example, a layout 2000 px
            // tall gives halfHeight 1000; with 110 dp equal to 330 px, the top margin is 1000 -
            // 100 - 165 = 735.
            val image = (halfHeight - 0.1f * halfHeight - params.height / 2).toInt()
            params.setMargins(0, image, 0, 0)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            mImageAnim?.layoutParams = params
            mImageAnim?.scaleType = ImageView.ScaleType.FIT_XY
            relativeAddImageView.addView(mImageAnim)
        }
    }

    // 计算相机预览的显示角度
    private fun displayOrientation(mContext: Context): Int {
        // Turns display rotation and camera mounting into the angle passed to
        // setDisplayOrientation.
        val rotation = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        // Fallback when camera info is unsupported: rotation 90 gives (0 - 90 + 360) % 360 = 270.
        var result = (0 - degrees + 360) % 360
        if (DeviceUtils.isCameraInfoSupported()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(mCameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front camera is mirrored, so the angle is inverted. Sensor 270 with rotation
                // 0 gives 270, then (360 - 270) % 360 = 90. For a back camera with sensor 90 and
                // rotation 90, (90 - 90 + 360) % 360 = 0.
                result = (info.orientation + degrees) % 360
                result = (360 - result) % 360
            } else {
                result = (info.orientation - degrees + 360) % 360
            }
        }
        return result
    }

    /**
     * 从结果中获取最好的一张图片
     */
    private fun getBestImage(
        base64ImageCropMap: HashMap<String, FaceImageInfo>?,
        base64ImageSrcMap: HashMap<String, FaceImageInfo>?
    ) {
        var base64ImageCrop: String? = null
        var cropImageSize: MutableList<Map.Entry<String, FaceImageInfo>>? = null
        if (base64ImageCropMap != null && base64ImageCropMap.size > 0) {
            cropImageSize = ArrayList(
                base64ImageCropMap.entries
            )

            // Sorts in descending order of the float in the third underscore-separated part of
            // each key, so a key ending "_0.95" comes before one ending "_0.80". A key with fewer
            // than three parts, or a part that is not a number, throws.
            Collections.sort(cropImageSize,
                Comparator { first: Map.Entry<String, FaceImageInfo>, second: Map.Entry<String, FaceImageInfo> ->
                    val firstScoreText = first
                        .key.split("_".toRegex())
                        .toTypedArray()[2]
                    val secondScore = second.key.split("_".toRegex())
                        .toTypedArray()[2].toFloat()
                    val firstScore = firstScoreText.toFloat()
                    secondScore.compareTo(firstScore)
                })
        }
        var srcImageSize: MutableList<Map.Entry<String, FaceImageInfo>>? = null
        if (base64ImageSrcMap != null && base64ImageSrcMap.size > 0) {
            srcImageSize =
                ArrayList(base64ImageSrcMap.entries)

            Collections.sort(srcImageSize,
                Comparator { first: Map.Entry<String, FaceImageInfo>, second: Map.Entry<String, FaceImageInfo> ->
                    val firstScoreText = first
                        .key.split("_".toRegex())
                        .toTypedArray()[2]
                    val secondScore = second.key.split("_".toRegex())
                        .toTypedArray()[2].toFloat()
                    val firstScore = firstScoreText.toFloat()
                    secondScore.compareTo(firstScore)
                })
            // The top-scored entry of the source-image map is the image sent; if that map is null
            // or empty, an empty string is sent instead.
            base64ImageCrop = srcImageSize.get(0).value.image
        }
        // Hands the chosen image to the view model, together with the mode flag and the verify
        // token from the intent extras.
        viewModel.dispatch(
            FaceIntent.RegisterOrCheckFace(
                isCheckFace,
                verifyToken,
                base64ImageCrop ?: ""
            )
        )
    }

    /**
     * 初始化人脸识别
     */
    private fun initFace() {
        setBrightness()
        // Keeps the screen awake during capture; onDestroyEvent clears this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val faceSDKResSettings = FaceSDKResSettings
        faceSDKResSettings.initializeResId()
        faceSDKResSettings.setFaceConfig()

        // Chooses which action list the liveness config uses: the check list for verification, the
        // register list otherwise.
        if (isCheckFace) faceSDKResSettings.setLiveNessCheckedList(mFaceConfig) else faceSDKResSettings.setLiveNessRegisterList(
            mFaceConfig
        )
        // Registers this activity for the surface lifecycle so that surfaceChanged can start the
        // preview once the surface has a size.
        mSurfaceHolder = mSurfaceView.holder
        mSurfaceHolder?.setSizeFromLayout()
        mSurfaceHolder?.addCallback(this)
        mSurfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        mILivenessStrategy?.setEnabled(true)
        // A volume change turns the strategy back on if one already exists.
        setVolumeChanged {
            mILivenessStrategy?.setEnabled(true)
        }
    }

    /**
     * 加载所需要的图片合集
     */
    private fun loadAnimSource() {
        // With no current action type nothing is loaded. For types outside the six listed, the
        // view's existing background is cast to AnimationDrawable and started.
        if (mLiveNessType != null) {
            when (mLiveNessType) {
                LivenessTypeEnum.Eye -> mImageAnim!!.setBackgroundResource(R.drawable.anim_eye)
                LivenessTypeEnum.HeadLeft -> mImageAnim!!.setBackgroundResource(R.drawable.anim_left)
                LivenessTypeEnum.HeadRight -> mImageAnim!!.setBackgroundResource(R.drawable.anim_right)
                LivenessTypeEnum.HeadDown -> mImageAnim!!.setBackgroundResource(R.drawable.anim_down)
                LivenessTypeEnum.HeadUp -> mImageAnim!!.setBackgroundResource(R.drawable.anim_up)
                LivenessTypeEnum.Mouth -> mImageAnim!!.setBackgroundResource(R.drawable.anim_mouth)
                else -> {
                }
            }
            mAnimationDrawable = mImageAnim!!.background as AnimationDrawable
            mAnimationDrawable?.start()
        }
    }

    /**
     * 更新view布局
     */
    private fun onRefreshView(
        status: FaceStatusNewEnum?,
        message: String?,
        currentLivenessCount: Int
    ) {
        // Distance, framing, no-face and completion statuses show their message, update the step
        // and hide any action animation. Action prompts only change the tip.
        when (status) {
            FaceStatusNewEnum.OK, FaceStatusNewEnum.FaceLivenessActionComplete, FaceStatusNewEnum.DetectRemindCodeTooClose, FaceStatusNewEnum.DetectRemindCodeTooFar, FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame, FaceStatusNewEnum.DetectRemindCodeNoFaceDetected -> {
                setTips(message ?: "")
                setAction(currentLivenessCount)
                stopAnim()
                return
            }

            FaceStatusNewEnum.FaceLivenessActionTypeLiveEye, FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth, FaceStatusNewEnum.FaceLivenessActionTypeLivePitchUp, FaceStatusNewEnum.FaceLivenessActionTypeLivePitchDown, FaceStatusNewEnum.FaceLivenessActionTypeLiveYawLeft, FaceStatusNewEnum.FaceLivenessActionTypeLiveYawRight, FaceStatusNewEnum.FaceLivenessActionTypeLiveYaw -> setTips(
                message ?: ""
            )

            // On an action timeout the action animation is shown and started, and a countdown is
            // run for the length of one cycle. For example, three frames of 300 ms give a 900 ms
            // countdown.
            FaceStatusNewEnum.FaceLivenessActionCodeTimeout -> {
                setAction(currentLivenessCount)
                if (relativeAddImageView.visibility == View.INVISIBLE) {
                    relativeAddImageView.visibility = View.VISIBLE
                }
                loadAnimSource()
                var duration = 0
                for (i in 0 until mAnimationDrawable!!.numberOfFrames) {
                    duration += mAnimationDrawable!!.getDuration(i)
                }
                CountdownManager.getInstance().start(duration)
                return
            }

            else -> setTips("请保持正脸")
        }
        // Reached by the action-prompt and default branches; the other two branches return after
        // setting the step themselves.
        setAction(currentLivenessCount)
    }

    /**
     * 打开前置摄像头
     */
    private fun open(): Camera? {
        // Returns null when the device has no camera. Camera.open can throw, and startPreview
        // catches that.
        val numCameras = Camera.getNumberOfCameras()
        if (numCameras == 0) {
            return null
        }
        var index = 0
        // Stops at the first front-facing index; with a back camera at 0 and a front camera at 1
        // it opens camera 1.
        while (index < numCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(index, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break
            }
            index++
        }
        val camera: Camera
        if (index < numCameras) {
            camera = Camera.open(index)
            mCameraId = index
        } else {
            // No front camera was found, so the first camera is used and mCameraId is kept in step
            // for displayOrientation.
            camera = Camera.open(0)
            mCameraId = 0
        }
        return camera
    }

    /**
     * 提示操作图片
     */
    private fun setAction(action: Int) {
        // Check mode has a single step image. Register mode maps counts 0 to 2 to three step
        // images, and any other value leaves the current image unchanged.
        if (isCheckFace) {
            when (action) {
                0 -> actionImg.setImageResource(R.drawable.step_active)
            }
        } else {
            when (action) {
                0 -> actionImg.setImageResource(R.drawable.step01)
                1 -> actionImg.setImageResource(R.drawable.step02)
                2 -> actionImg.setImageResource(R.drawable.step03)
            }
        }
    }

    /**
     * 提示tips
     */
    private fun setTips(tips: String) {
        antiActionTv.text = tips
    }

    /**
     * 检测超时信息弹框
     */
    private fun showMessageDialog() {
        val customDialog: CustomDialog =
            showCustomDialog(getString(R.string.face_verify_timeout))

        // Retry closes the dialog and restarts the camera; cancel closes the screen.
        customDialog.sureListener = {
            it.dismiss()
            onResumeEvent()
        }
        customDialog.cancelListener = {
            it.dismiss()
            finish()
        }
        // The camera is paused as soon as the dialog appears, so no frames are analysed while it
        // is open.
        onPauseEvent()
    }

    /**
     * 启动人脸识别预览
     */
    private fun startPreview() {
        // The callback is re-added because stopPreview removes it.
        if (mSurfaceView.holder != null) {
            mSurfaceHolder = mSurfaceView.holder
            mSurfaceHolder?.addCallback(this)
        }
        // The camera is opened only once per session; an open failure is logged and leaves mCamera
        // null.
        if (mCamera == null) {
            try {
                mCamera = open()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Without a camera nothing else can be configured, so the method returns.
        if (mCamera == null) return
        if (mCameraParam == null) {
            mCameraParam = mCamera?.parameters
        }
        mCameraParam?.pictureFormat = ImageFormat.JPEG
        val orientation = displayOrientation(this)
        mCamera?.setDisplayOrientation(orientation)
        mCameraParam?.set("rotation", orientation)
        mPreviewDegree = orientation
        mILivenessStrategy?.setRotation(mPreviewDegree)
        // The frame rectangle is fixed at 480 by 640 to match the portrait orientation of the
        // frames.
        mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth)
        mCameraParam?.setPreviewSize(mPreviewWidth, mPreviewHight)
        mCamera?.setParameters(mCameraParam)
        // Scales the portrait preview to fit the screen. On a 1080x2340 screen, scale =
        // min(1080/480, 2340/640) = min(2.25, 3.66) = 2.25, which gives a 1080x1440 surface.
        val scale = min(
            mDisplayWidth * 1f / mPreviewHight, mDisplayHeight * 1f / mPreviewWidth
        )
        val previewHeight = (scale * mPreviewWidth).toInt()
        val width = (mPreviewHight * scale).toInt()
        val params = FrameLayout.LayoutParams(width, previewHeight)
        mSurfaceView.layoutParams = params
        AppLog.e("mDisplayHeight is $mDisplayHeight previewheight is $previewHeight")
        // On the first pass only, the tips group fills the space below the preview, anchored to
        // the root bottom; in the example above that is 2340 - 1440 = 900 px.
        if (!isFirstResume) {
            val lp =
                ConstraintLayout.LayoutParams(width, mDisplayHeight - previewHeight).apply {
                    bottomToBottom = R.id.faceRootView
                }
            AppLog.e("antiGroupTv is ${antiGroupTv == null}")
            antiGroupTv.layoutParams = lp
        }
        // The preview is stopped before the callbacks are set and it is restarted, which also
        // makes this safe to call while a preview is already running.
        try {
            mCamera?.apply {
                setPreviewDisplay(mSurfaceHolder)
                stopPreview()
                setErrorCallback(this@FaceActivity)
                setPreviewCallback(this@FaceActivity)
                startPreview()
            }
            return
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only if attaching or starting the preview threw. The camera is released so the
        // next startPreview call opens it again.
        mCamera?.release()
        mCamera = null
    }

    /**
     * 停止imageView的序列帧动画
     */
    private fun stopAnim() {
        // Stops the frame animation, drops it so a later loadAnimSource loads a fresh one, and
        // hides the container.
        if (mAnimationDrawable != null) {
            mAnimationDrawable?.stop()
            mAnimationDrawable = null
        }
        if (relativeAddImageView.visibility == View.VISIBLE) {
            relativeAddImageView.visibility = View.INVISIBLE
        }
    }

    /**
     * 停止相机预览并且释放资源
     */
    private fun stopPreview() {
        if (mCamera != null) {
            // The finally block releases the camera even if clearing callbacks or stopping the
            // preview throws, so the device camera is not left held.
            try {
                try {
                    mCamera?.setErrorCallback(null)
                    mCamera?.setPreviewCallback(null)
                    mCamera?.stopPreview()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
                mCamera?.release()
                mCamera = null
            }
        }
        mSurfaceHolder?.removeCallback(this)
        // Clearing the strategy makes the next onPreviewFrame create a new one, which restarts
        // liveness detection from the first action.
        mILivenessStrategy = null
    }
}
