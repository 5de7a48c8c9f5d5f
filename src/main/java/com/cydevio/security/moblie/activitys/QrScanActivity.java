/*
 * Runs the QR code scanning screen: it opens the camera once the preview surface exists, hands
 * each decoded text to the scan presenter, and turns the presenter's callbacks into dialogs,
 * screen changes or a result for the caller. The surface callbacks and onResume/onPause share the
 * hasSurface flag, and that flag decides whether the camera opens at once or waits for
 * surfaceChanged. onPause stops the capture handler and closes the camera, so every resume has to
 * open them again. Result code 200 tells the caller to fall back to manual binding or
 * registration. Result code 201 returns a bound user.
 */
package com.cydevio.security.moblie.activitys;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydevio.security.moblie.IDaasApp;
import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.activitys.base.BaseActivity;
import com.cydevio.security.moblie.b.ScanContract;
import com.cydevio.security.moblie.b.a.ScanPresenterImpl;
import com.cydevio.security.moblie.data.bean.Account;
import com.cydevio.security.moblie.data.bean.User;
import com.cydevio.security.moblie.i.DialogUtils;
import com.cydevio.security.moblie.i.LogUtils;
import com.cydevio.security.moblie.qrcode.CaptureActivityHandler;
import com.cydevio.security.moblie.qrcode.CaptureView;
import com.cydevio.security.moblie.qrcode.a.CameraManager;
import com.cydevio.security.moblie.qrcode.b.BeepManager;
import com.cydevio.security.moblie.qrcode.b.InactivityTimer;
import com.cydevio.security.moblie.ui.ConfirmDialog;
import com.cydevio.security.moblie.ui.DialogUtil;

import java.util.ArrayList;

public class QrScanActivity extends BaseActivity implements CaptureView, SurfaceHolder.Callback, ScanContract.ScanView {

    /**
     * True between surfaceChanged and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Created on the first successful camera open and set to null in onPause, so it exists only
     * while the camera is open.
     */
    private CaptureActivityHandler captureHandler;
    private ScanContract.ScanPresenter presenter;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private ImageView scanImage;
    private Animation scanAnimation;
    private FrameLayout scanLayout;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;
    private TextView scanHintText;
    /**
     * Read from the "isQrScanAuth" extra; false when the activity starts without extras.
     */
    private boolean authMode;

    /**
     * Opens the camera driver on the given surface and creates the capture handler when there is
     * none. A second call while the camera is already open only logs a warning, which guards
     * against a late surface callback after onResume has already opened it. Any failure during
     * opening shows the camera error dialog instead of crashing.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            LogUtils.warn("xdsd_QrScanActivity", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // After onPause sets the handler to null, the next open builds a fresh handler bound
            // to the camera that was just reopened.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (Exception e) {
            Log.w("xdsd_QrScanActivity", "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    private void keepScreenOn() {
        // Adds window flag 128 to this activity's window; initView calls it, so the flag holds for
        // the whole screen.
        getWindow().addFlags(128);
    }

    /**
     * Builds the camera, inactivity timer and beep managers; initView calls it before any
     * lifecycle callback uses them.
     */
    private void initManagers() {
        hasSurface = false;
        cameraManager = new CameraManager(getApplication());
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
    }

    private void startScanAnimation() {
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_push_out_top);
        scanImage.setAnimation(scanAnimation);
    }

    private void hideScanLayout() {
        scanLayout.setVisibility(View.GONE);
    }

    private void showScanLayout() {
        scanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a camera that could not be opened. On Android M and later, confirming opens this
     * app's details page in system settings and leaves the activity open. On older versions it
     * just finishes. Cancelling always dismisses the dialog and finishes.
     */
    private void showCameraErrorDialog() {
        DialogUtils.showConfirmDialog(this, getStringRes(R.string.dialog_camera_not_find), new ConfirmDialog
                .ConfirmListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Resumes scanning after an error dialog by posting restart_preview to the capture handler
     * with no delay, then shows the scan overlay that onScanResult hid. If the camera was closed
     * meanwhile, only the overlay comes back.
     */
    private void restartPreview() {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 0);
        }
        showScanLayout();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        presenter = new ScanPresenterImpl(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            authMode = bundle.getBoolean("isQrScanAuth");
            LogUtils.info("xdsd_QrScanActivity", "isQrScanAuth:" + authMode);
            if (!authMode && !TextUtils.isEmpty(IDaasApp.getInstance().getSpInfo().getActivation_mode())) {
                scanHintText.setText(Html.fromHtml("二维码绑定不成功请<font color='#1f913c'>手动绑定用户</font>"));
                scanHintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(200);
                        finish();
                    }
                });
            }
        }
        startScanAnimation();
    }

    @Override
    public void onBindSuccess(User user, String mode) {
        Bundle extras = new Bundle();
        extras.putString("user", new Gson().toJson(user));
        extras.putString("activation_mode", mode);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(201, intent);
        finish();
    }

    @Override
    public void showToast(String errormsg) {
        DialogUtils.showToast(errormsg);
    }

    @Override
    public void onScanError(int code) {
        String msg;
        DialogUtil.DialogClickListener listener;
        if (9011 == code) {
            msg = getStringRes(R.string.qrcode_err2);
            listener = new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    finish();
                }
            };
        } else if (9002 == code) {
            msg = getStringRes(R.string.qrcode_err2);
            String positiveButtonText = getStringRes(R.string.register);
            DialogUtils.showConfirmDialog(this, "", msg, positiveButtonText, "", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    setResult(200);
                    finish();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    finish();
                }
            });
            return;
        } else if (code == -5003) {
            msg = getStringRes(R.string.qrcode_err3);
            String positiveButtonText = getStringRes(R.string.register);
            DialogUtils.showConfirmDialog(this, "", msg, positiveButtonText, "", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    setResult(200);
                    finish();
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    finish();
                }
            });
            return;
        } else if (code == 9002) {
            msg = getStringRes(R.string.qrcode_err4);
            listener = new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    restartPreview();
                }
            };
        } else if (code == -5001) {
            msg = getStringRes(R.string.qrcode_err5);
            listener = new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    restartPreview();
                }
            };
        } else {
            msg = getStringRes(R.string.qrcode_err6);
            listener = new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    restartPreview();
                }
            };
        }
        DialogUtils.showMessageDialog(this, "", msg, "", listener);
    }

    @Override
    public void onScanResult(String result) {
        LogUtils.info("xdsd_QrScanActivity", "二维码结果===" + result);
        inactivityTimer.cancel();
        hideScanLayout();
        presenter.handleResult(result);
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoading(this);
    }

    @Override
    public void onAuthTokenReceived(String authToken) {
        User user = IDaasApp.getInstance().getUser();
        ArrayList<Account> accounts;
        if (user != null && (accounts = user.accounts) != null && accounts.size() > 0) {
            Bundle extras = new Bundle();
            extras.putString("authToken", authToken);
            DialogUtils.startActivity(this, MultipleAccountsAct.class, extras);
        } else {
            Bundle extras = new Bundle();
            extras.putString("authToken", authToken);
            DialogUtils.startActivity(this, AuthAty.class, extras, "bundle_authtoken");
        }
        finish();
    }

    @Override
    public void onSuccess(String result) {
        setResult(200);
        finish();
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initView() {
        previewView = (SurfaceView) findViewById(R.id.qrcode_layout_preview);
        scanImage = (ImageView) findViewById(R.id.qrcode_layout_saomiaoImage);
        scanLayout = (FrameLayout) findViewById(R.id.fl_qrcode_layout_saomiaoImage);
        scanHintText = (TextView) findViewById(R.id.scan_bottom);
        keepScreenOn();
        initManagers();
    }


    @Override
    public void afterStart() {
        setupToolbar(R.id.toolbar, R.mipmap.back, "");
    }

    @Override
    public Handler checkAppLock() {
        return this.captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        beepManager.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        beepManager.pause();
        inactivityTimer.close();
        if (!hasSurface) {
            SurfaceView surfaceView = previewView;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        // Turns off the transition animation when this screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        inactivityTimer.start();
        beepManager.resume();
        surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openIDaas() {
        DialogUtils.startActivity(this, IDaasAty.class);
        finish();
    }

    @Override
    public boolean isAuthMode() {
        return authMode;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder == null) {
            LogUtils.error("xdsd_QrScanActivity", "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening the
        // camera on a destroyed one.
        hasSurface = false;
    }
}
