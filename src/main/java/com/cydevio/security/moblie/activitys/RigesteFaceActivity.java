/*
 * Face-registration screen built on BaseFaceActivity: a FaceRegisterPresenter is created in
 * onCreate, receives verify requests and is detached in onDestroy. Failures show a toast and close
 * the screen. Recoverable errors offer a retry that restarts detection, or a close button that
 * finishes.
 */
package com.cydevio.security.moblie.activitys;

import android.app.DialogFragment;
import android.os.Bundle;

import com.cydevio.security.moblie.a.AccountManager;
import com.cydevio.security.moblie.activitys.base.BaseFaceActivity;
import com.cydevio.security.moblie.b.FaceRegisterContract;
import com.cydevio.security.moblie.b.a.FaceRegisterPresenter;
import com.cydevio.security.moblie.i.DialogUtils;
import com.cydevio.security.moblie.ui.ConfirmDialog;

public class RigesteFaceActivity extends BaseFaceActivity implements FaceRegisterContract.FaceRegisterView {

    public FaceRegisterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FaceRegisterPresenter(this);
    }

    @Override
    public void onRegisterFailed(int code, String msg) {
        DialogUtils.showToast(msg);
        finish();
    }

    @Override
    public void showTips(String msg) {
        DialogUtils.showToast(msg);
    }

    /**
     * Treats an error like a failure; the authenticator id is not used.
     */
    @Override
    public void onRegisterError(String authenticatorId, int code, String msg) {
        onRegisterFailed(code, msg);
    }

    @Override
    public void showError(final int code) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String msg = getErrorMessage(code);
                DialogUtils.showToast(msg);
                DialogUtils.showConfirmDialog(RigesteFaceActivity.this, "", msg, "重试", "关闭", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        restartDetection();
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void onVerify(String authenticatorId) {
        presenter.verify(authenticatorId);
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoading(this);
    }

    @Override
    public void showRetryDialog(String msg) {
        DialogUtils.showConfirmDialog(RigesteFaceActivity.this, "", msg, "重试", "关闭", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                restartDetection();
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                finish();
            }
        });
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(this);
    }

    @Override
    public void afterStart() {

    }

    @Override
    public void checkAppLock() {
        AccountManager.reset();
        DialogUtils.startActivity(this, ActivateAccountAct.class);
        finish();
    }

    @Override
    public void releaseEngine() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("人脸初始化");
    }
}
