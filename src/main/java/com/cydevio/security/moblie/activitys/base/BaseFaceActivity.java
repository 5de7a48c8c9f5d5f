/*
 * Runs a camera liveness check and passes the captured face photo to the subclass. initData reads
 * the ischeck extra and creates the engine, onResume opens the camera, and onCameraOpened sets the
 * preview texture, sizes the layout and starts the engine with a random action order. Each preview
 * frame counts consecutive face frames and prepares the engine once, then feeds frames to
 * startAction. The engine replies through onProcessingTips (sound, tip text, step icon) and
 * onAnti_Spoofing, which saves a scaled photo and calls onVerify with its path, or calls showError
 * with the tip code. onStop resets the flags and closes the camera; onDestroy releases the engine
 * and deletes the photo.
 */
package com.cydevio.security.moblie.activitys.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.baihe.LivenessHandle;
import com.brimero.sdk.Anti_SpoofingResult;
import com.brimero.sdk.FaceEngineIntiParams;
import com.brimero.sdk.FaceEngineListener;
import com.brimero.sdk.FaceProduction;
import com.brimero.sdk.FaceProductionIndustory;
import com.brimero.sdk.LivenessDetector;
import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.media.CameraManager;
import com.cydevio.security.moblie.media.SoundPlayer;
import com.cydevio.security.moblie.util.ImageUtil;
import com.cydevio.security.moblie.util.LogUtils;
import com.cydevio.security.moblie.util.OrientationHelper;
import com.cydevio.security.moblie.ui.CydevioTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class BaseFaceActivity extends BaseActivity implements Camera.PreviewCallback, FaceEngineListener, CameraManager.CameraCallback {
    /**
     * Set from the ischeck extra; when true the engine gets only the first action of the shuffled
     * list, and the icon uses step_active.
     */
    private boolean isCheckMode;
    private Camera camera;
    /**
     * Counts unbroken frames that contain a face; a single frame without one resets it to 0, so
     * ten must come in a row.
     */
    private int faceFrameCount;
    private int previewWidth;
    private int previewHeight;
    private FaceProduction faceProduction;
    private SoundPlayer soundPlayer;
    public TextView titleText;
    public TextView tipsText;
    private ImageView backButton;
    private CydevioTextureView textureView;
    private LinearLayout antiGroup;
    private ImageView actionImage;
    private ImageView groundImage;
    /**
     * Stays true until prepare has been called with a frame; onStart and restartDetection set it
     * back so the engine is prepared again.
     */
    private boolean needPrepare = true;
    private boolean faceDetected, cameraOpened;
    /**
     * 1-based index that picks the step01 to step03 icon; it moves up on the UI thread after each
     * tip once any action flag is set.
     */
    private int stepIndex = 1;
    /**
     * 标识步骤动作完成否
     */
    private boolean yawLeftDone = false;
    private boolean yawRightDone = false;
    private boolean pitchUpDone = false;
    private boolean mouthOpenDone = false;
    private boolean blinkDone = false;
    /**
     * 人脸照片文件名
     */
    private String imageFileName = "image_best.jpg";
    /**
     * 人脸照片文件路径
     */
    private String imagePath;
    /**
     * 标识是否保存人脸照片
     */
    private boolean imageSaved;

    /**
     * 根据检测结果保存彩色照片
     */
    private void saveFaceImage(Anti_SpoofingResult antiSpoofingResult) {
        LogUtils.info("xdsd_BaseFaceActivity", "提取并保存Bitmap");
        try {
            // Only the first key is used, and HashMap iteration order is undefined, so with
            // several faces any one may be picked. An empty map makes next() throw, which lands in
            // the catch and shows error -1.
            HashMap imageMap = (HashMap) antiSpoofingResult.getImageMap();
            Set keys = imageMap.keySet();
            LogUtils.debug("xdsd_BaseFaceActivity", "人脸个数==" + keys.size());
            // 照片作为结果集合的键保存
            Bitmap bitmap = (Bitmap) keys.iterator().next();
            Bitmap compressedBitmap = ImageUtil.scale(bitmap, 240, 320);
            byte[] imageByes = ImageUtil.toBytes(compressedBitmap);
            // saveFile catches its own IO errors, so sendImageForVerify runs even when the write
            // failed; only imageSaved stays false.
            saveFile(imageFileName, imageByes);
            sendImageForVerify();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("xdsd_BaseFaceActivity", "获取人脸照片失败");
            // In getErrorMessage, -1 maps to its own message that no correct face was obtained.
            showError(-1);
        }
    }

    /**
     * 初始化人脸识别引擎
     *
     * @param nativeLoaderInitParams
     */
    private void initEngine(FaceEngineIntiParams nativeLoaderInitParams) {
        List<Integer> actionList = new ArrayList<>();
        List<Integer> temporary = new ArrayList<>();
        //随机选取活体动作：112 仰头，115 张嘴，116 眨眼
        Random randomAction = new Random(System.currentTimeMillis());
        int value = randomAction.nextInt(6);
        if (0 == value) {
            actionList.add(115);
            actionList.add(116);
            actionList.add(112);
        } else if (1 == value) {
            actionList.add(115);
            actionList.add(112);
            actionList.add(116);
        } else if (2 == value) {
            actionList.add(116);
            actionList.add(115);
            actionList.add(112);
        } else if (3 == value) {
            actionList.add(116);
            actionList.add(112);
            actionList.add(115);
        } else if (4 == value) {
            actionList.add(112);
            actionList.add(115);
            actionList.add(116);
        } else if (5 == value) {
            actionList.add(112);
            actionList.add(116);
            actionList.add(115);
        }
        temporary.add(actionList.get(0));
        // In check mode the engine gets only the first action of the shuffled list; otherwise it
        // gets all three.
        if (isCheckMode) {
            nativeLoaderInitParams.setActionList(temporary);
        } else {
            nativeLoaderInitParams.setActionList(actionList);
        }
//        设置检测容忍度
        nativeLoaderInitParams.setDegree(3);
//        初始化人脸识别引擎
        faceProduction.init(this, nativeLoaderInitParams);
//        播放开始提示音
        soundPlayer.play(R.raw.authen_main);
    }

    private void showTips(final String tips) {
        // runOnUiThread lets this be called from any thread, such as the engine's tip callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsText.setText(tips);
            }
        });
    }

    /**
     * 保存照片到应用目录
     */
    private void saveFile(String imageName, byte[] imageByes) {
        LogUtils.info("xdsd_BaseFaceActivity", "保存文件到应用start:" + imageByes.length);
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces any earlier file of the same name; imageSaved becomes true
            // only after both write and close succeed.
            outputStream = openFileOutput(imageName, Context.MODE_PRIVATE);
            outputStream.write(imageByes);
            outputStream.close();
            imageSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.info("xdsd_BaseFaceActivity", "保存文件到应用end:");
    }

    /**
     * 连续10帧检测到人脸时返回true
     */
    private boolean detectFace(byte[] frame) {
        LivenessHandle livenessHandle = LivenessDetector.getLivenessHandle();
        LivenessHandle.FaceResult faceResult = livenessHandle.new FaceResult();
        // Height goes before width, the same order prepare and startAction get; any count above 0
        // counts as a face.
        if (livenessHandle.getFaces(frame, previewHeight, previewWidth, faceResult, 0) > 0) {
            faceFrameCount++;
        } else {
            faceFrameCount = 0;
        }
        // On the tenth unbroken face frame the ring animates and true is returned; after that
        // onPreviewFrame stops calling this because faceDetected is set.
        if (faceFrameCount >= 10) {
            playScaleAnimation();
            return true;
        }
        return false;
    }

    /**
     * 根据动作完成情况修改图标
     */
    private void updateStepIcon(final int type) {
        // Tip 105 only plays the next-step sound and never moves the step icon.
        if (type == 105) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The done flags are cleared only by stopDetection or restartDetection, so once
                // any action has been reported, every later tip other than 105 moves stepIndex on.
                if (blinkDone || mouthOpenDone || yawLeftDone || yawRightDone || pitchUpDone) {
                    if (isCheckMode) {
                        if (stepIndex == 1) {
                            actionImage.setImageResource(R.mipmap.step_active);
                        }
                    } else {
                        if (stepIndex == 1) {
                            actionImage.setImageResource(R.mipmap.step01);
                        } else if (stepIndex == 2) {
                            actionImage.setImageResource(R.mipmap.step02);
                        } else if (stepIndex == 3) {
                            actionImage.setImageResource(R.mipmap.step03);
                        }
                    }
                    // Past 3 no icon matches, so stepIndex keeps growing while the icon stays
                    // unchanged; in check mode only step 1 changes it.
                    stepIndex++;
                }
            }
        });
    }

    /**
     * 重置检测状态并停止检测
     */
    private void stopDetection() {
        actionImage.setImageResource(R.mipmap.step_inactive);
        faceDetected = false;
        pitchUpDone = false;
        yawRightDone = false;
        yawLeftDone = false;
        mouthOpenDone = false;
        blinkDone = false;
        // The engine is stopped only if a camera was obtained, but the camera is closed in every
        // case; needPrepare is left for onStart to reset.
        if (camera != null && faceProduction != null) faceProduction.stop();
        CameraManager.getInstance().closeCamera();
    }

    /**
     * 销毁人脸引擎
     */
    private void releaseEngine() {
        // The engine is destroyed only if a camera was obtained; soundPlayer is always released
        // and is non-null because initData created it.
        if (camera != null && faceProduction != null) {
            faceProduction.unRegistListener(this);
            faceProduction.destroy();
        }
        soundPlayer.release();
    }

    /**
     * 初始化人脸相关参数
     */
    private void initFaceEngine() {
        LogUtils.info("xdsd_BaseFaceActivity", "初始化action");
        // Matched by unregister in onDestroy.
        OrientationHelper.getInstance().register(this);
        // The sound player is reused across restarts; the previous engine is stopped and released
        // before a new one is created and registered.
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundPlayer(this);
        }
        if (this.faceProduction != null) {
            this.faceProduction.stop();
            this.faceProduction.unRegistListener(this);
            this.faceProduction.destroy();
        }
//        创建活体引擎
        this.faceProduction = FaceProductionIndustory.createFaceProduction(1);
        this.faceProduction.registListener(this);
    }

    /**
     * 开始打开相机
     * 初始化相关信息
     */
    private void openCamera() {
        // open takes this as its CameraCallback, and the rest of setup runs in onCameraOpened; a
        // null camera shows the error dialog instead.
        camera = CameraManager.getInstance().open(this);
        if (camera != null) {
            camera.setPreviewCallback(this);
            // In buffer mode frames arrive only in buffers queued with addCallbackBuffer, which
            // onPreviewFrame queues again on every frame.
            camera.setPreviewCallbackWithBuffer(this);
        } else {
            showCameraErrorDialog();
        }
    }

    private void showCameraErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("无法开启摄像头，请检查是否有访问摄像头的权限，或重启设备后重试")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On Android M and later, OK opens this app's system settings page and
                        // leaves the activity open; on older versions it closes the dialog and
                        // finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        } else {
                            dialog.dismiss();
                            BaseFaceActivity.this.finish();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaseFaceActivity.this.finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Both calls block dismissal by outside touch and by back, so the user must choose a
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initEngineParams() {
        FaceEngineIntiParams nativeLoaderInitParams = new FaceEngineIntiParams();
        nativeLoaderInitParams.setKey("authen");
//        获取相机显示尺寸
        Camera.Size previewSize = CameraManager.getInstance().getPreviewSize();
        // Without a preview size the engine is never initialized, and the preview fields keep
        // their old values.
        if (previewSize == null) return;
        this.previewHeight = previewSize.height;
        this.previewWidth = previewSize.width;
        // Width and height are swapped against the camera size; for example, a 640x480 preview
        // gives the engine width 480, height 640, and a face rect of 0,0 to 480,640.
        nativeLoaderInitParams.setHeight(previewWidth);
        nativeLoaderInitParams.setWidth(previewHeight);
        nativeLoaderInitParams.setFaceRect(new float[]{0, 0, previewHeight, previewWidth});

        nativeLoaderInitParams.setTimeController(new int[]{10});
        nativeLoaderInitParams.setModelInput(new InputStream[]{this.getResources().openRawResource(R.raw.authen_detect100),
                this.getResources().openRawResource(R.raw.lm),
                this.getResources().openRawResource(R.raw.authen_blink100),
                this.getResources().openRawResource(R.raw.authen_mouth101),
                this.getResources().openRawResource(R.raw.authen_nose100)});
        nativeLoaderInitParams.setCameraType(0);
        initEngine(nativeLoaderInitParams);
    }

    private void playScaleAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Grows from 1.0 to 1.1 around the centre over 300 ms; fillAfter is not set, so the view
        // returns to normal size afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        animationSet.addAnimation(scaleAnimation);
        groundImage.startAnimation(animationSet);
    }

    /**
     * 检测完毕删除人脸照片
     */
    private void deleteFaceImage() {
        LogUtils.info("xdsd_BaseFaceActivity", "删除人脸照片文件");
        // Deletes only a file written during this instance.
        if (!imageSaved) {
            return;
        }
        try {
            File imgFile = new File(this.getFilesDir().getAbsolutePath() + File.separator + imageFileName);
            if (imgFile.isFile() && imgFile.exists()) {
                imgFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传照片到服务器
     */
    private void sendImageForVerify() {
        LogUtils.info("xdsd_BaseFaceActivity", "发送服务器验证");
        // Same path saveFile wrote to, because openFileOutput creates files inside getFilesDir.
        imagePath = this.getFilesDir().getAbsolutePath() + File.separator + imageFileName;
        LogUtils.debug("xdsd_BaseFaceActivity", "文件路径" + imagePath);
        onVerify(imagePath);
    }

    /**
     * 调整预览尺寸以正确显示相机画面
     */
    private void adjustPreviewLayout() {
        Camera.Size previewSize = CameraManager.getInstance().getPreviewSize();
        if (previewSize != null) {
            DisplayMetrics displayMetrics = getScreenMetrics();
            // Fits the swapped preview into the screen. For example, a 1080x1920 screen and
            // 640x480 preview give ratios 2.25 and 3.0, so ratio 2.25, a 1080x1440 texture view,
            // and a 480-pixel antiGroup at the bottom.
            float ratiow = displayMetrics.widthPixels * 1f / previewSize.height;
            float ratioh = displayMetrics.heightPixels * 1f / previewSize.width;
            float ratio = Math.min(ratiow, ratioh);
            int width = (int) (previewSize.height * ratio);
            int height = (int) (previewSize.width * ratio);
            textureView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, getScreenMetrics().heightPixels - height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            antiGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取屏幕分辨率大小
     */
    private DisplayMetrics getScreenMetrics() {
        // Only the returned metrics are used.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return dm;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras isCheckMode stays false, so the full three-action order is used.
            isCheckMode = bundle.getBoolean("ischeck");
        }
        initFaceEngine();
        getScreenMetrics();
    }

    public abstract void showError(int errorCode);

    public abstract void onVerify(String fileName);

    public String getErrorMessage(int errCode) {
        String errMsg;
        // Any code not listed, including the 112 to 116 action prompts, falls back to the generic
        // failure message.
        switch (errCode) {
            case 100:
                errMsg = "活体认证失败,多张人脸";
                break;
            case 101:
                errMsg = "活体认证失败,人脸丢失过多";
                break;
            case 102:
                errMsg = "活体认证失败,低置信度";
                break;
            case 103:
                errMsg = "活体认证失败,人脸出框";
                break;
            case 107:
                errMsg = "活体认证失败,检测超时";
                break;
            case 108:
                errMsg = "活体认证失败,动作不符合规范";
                break;
            case 109:
                errMsg = "活体认证失败,未获取正确人脸";
                break;
            case -1:
                errMsg = "未获取正确人脸";
                break;
            default:
                errMsg = "活体认证失败";
                break;
        }
        LogUtils.info("xdsd_BaseFaceActivity", "显示活体错误提示：" + errMsg);
        return errMsg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_face;
    }

    @Override
    public void initView() {
        textureView = (CydevioTextureView) findViewById(R.id.main_textureview);
        titleText = (TextView) findViewById(R.id.face_title);
        tipsText = (TextView) findViewById(R.id.anti_action);
        actionImage = (ImageView) findViewById(R.id.action_img);
        groundImage = (ImageView) this.findViewById(R.id.iv_actionGround);
        antiGroup = (LinearLayout) this.findViewById(R.id.anti_group);
        this.backButton = (ImageView) this.findViewById(R.id.face_init_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button returns RESULT_CANCELED to the caller.
                BaseFaceActivity.this.setResult(Activity.RESULT_CANCELED);
                BaseFaceActivity.this.finish();
            }
        });
    }

    @Override
    public void onAnti_Spoofing(Anti_SpoofingResult antiSpoofingResult) {
        // On success, onVerify runs inside saveFaceImage before stopDetection, so the subclass is
        // called while the engine is still running.
        if (antiSpoofingResult.isAntiSpoofingResult()) {
            saveFaceImage(antiSpoofingResult);
            stopDetection();
        } else {
            // Failure plays a sound and passes the tip code to showError but does not stop
            // detection; the subclass can call restartDetection.
            soundPlayer.play(R.raw.failed);
            showError(antiSpoofingResult.getTipsCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationHelper.getInstance().unregister();
        releaseEngine();
        // The photo is deleted only at destroy, so the path given to onVerify can be read until
        // then.
        deleteFaceImage();
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        LogUtils.info("xdsd_BaseFaceActivity", "onPreviewFrame>>>>>>>");
        if (this.camera != null) {
            // The preview buffer is queued again each frame so buffered callbacks keep coming.
            this.camera.addCallbackBuffer(CameraManager.getInstance().getPreviewBuffer());
        }
        if (!faceDetected) {
            // Until ten face frames are seen, each frame is counted, and the engine is prepared
            // once on the first non-null frame, even before a face is found.
            if (detectFace(frame))
                faceDetected = true;
            //启动活体检测
            if (needPrepare && frame != null) {
                faceProduction.prepare(frame, previewHeight, previewWidth);
                needPrepare = false;
            }
        }
        // Once both are true, every frame goes to startAction, including the frame that just
        // finished face detection.
        if (faceDetected && !needPrepare) {
            faceProduction.startAction(frame, previewHeight, previewWidth);
        }
    }

    @Override
    public void onProcessingTips(int tipsId) {
        // Each action prompt plays its sound, sets its done flag when the engine sends that tip,
        // and shows the matching text; 105 plays next_step only after some action was prompted.
        switch (tipsId) {
            case 112:
                soundPlayer.play(R.raw.detection_type_pitch_up);
                pitchUpDone = true;
                showTips("仰头");
                break;
            case 113:
                soundPlayer.play(R.raw.detection_type_yaw_left);
                yawLeftDone = true;
                showTips("向左转头");
                break;
            case 114:
                soundPlayer.play(R.raw.detection_type_yaw_right);
                yawRightDone = true;
                showTips("向右转头");
                break;
            case 115:
                soundPlayer.play(R.raw.detection_type_mouth_open);
                mouthOpenDone = true;
                showTips("张嘴");
                break;
            case 116:
                soundPlayer.play(R.raw.detection_type_eye_blink);
                blinkDone = true;
                showTips("眨眼");
                break;
            case 105:
                if (blinkDone || mouthOpenDone || yawLeftDone || yawRightDone || pitchUpDone) {
                    soundPlayer.play(R.raw.next_step);
                }
                break;
        }
        // Runs for every tip code, even ones the switch ignores; updateStepIcon itself returns
        // early only for 105.
        updateStepIcon(tipsId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume because onStop closes it.
        openCamera();
    }

    @Override
    public void onSlipde(float offset) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after BaseActivity.onStart, so the lock check and afterStart come first; tipsText
        // was found earlier in initView during onCreate.
        needPrepare = true;
        tipsText.setText("准备动作");
        stepIndex = 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopDetection closes the camera and clears the flags; onResume opens it again.
        stopDetection();
    }

    /**
     * 打开相机后初始化相关参数
     */
    @Override
    public void onCameraOpened() {
        LogUtils.info("xdsd_BaseFaceActivity", "相机已经打开");
        cameraOpened = true;
        CameraManager.getInstance().setPreviewTexture(textureView.getSurfaceTexture());
        // Layout comes before the engine parameters, and both read the same preview size from
        // CameraManager.
        adjustPreviewLayout();
        initEngineParams();
    }

    /**
     * 重新开始活体检测
     */
    public void restartDetection() {
        // Clears the same flags as stopDetection, plus needPrepare and stepIndex, so the next
        // frame prepares the engine again and icons start at step 1.
        needPrepare = true;
        faceDetected = false;
        pitchUpDone = false;
        yawRightDone = false;
        yawLeftDone = false;
        mouthOpenDone = false;
        blinkDone = false;
        stepIndex = 1;
        openCamera();
        CameraManager.getInstance().setPreviewTexture(textureView.getSurfaceTexture());
        // initFaceEngine stops and destroys the old engine before making a new one, and
        // initEngineParams draws a new random action order.
        initFaceEngine();
        initEngineParams();
        // stopDetection never clears this counter, so without this reset a stale count could skip
        // the ten-frame wait.
        faceFrameCount = 0;
        tipsText.setText("准备动作");
    }
}
