/*
 * Gives every screen a fixed lifecycle order: onCreate sets the layout, then calls initView and
 * then initData, and onStart checks the app lock before super.onStart and then calls afterStart.
 * The lock check reads the saved protect type, the login state and the app's background flag, and
 * opens UnlockActivity with a lock_type extra only when all three call for it. Each onStop also
 * clears the static ActivateAccountAct.isRemote flag.
 */
package com.cydevio.security.moblie.activitys.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cydevio.security.moblie.IDaasApp;
import com.cydevio.security.moblie.account.AccountManager;
import com.cydevio.security.moblie.activitys.ActivateAccountAct;
import com.cydevio.security.moblie.activitys.UnlockActivity;
import com.cydevio.security.moblie.util.DialogUtils;
import com.cydevio.security.moblie.util.LogUtils;
import com.cydevio.security.moblie.util.SpUtils;

/**
 * 封装Activity，对相关方法进行控制
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 在onStart方法里操作
     */
    public abstract void afterStart();

    /**
     * 设定内容布局文件ID
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips setContentView, so a subclass that returns 0 must not look up
        // views in initView.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        LogUtils.info("xdsd_BaseActivity", "onStart是否后台==" + IDaasApp.getInstance().isBackground());
        // Runs before super.onStart and afterStart, so the unlock screen is requested before any
        // subclass start logic runs.
        checkAppLock();
        super.onStart();
        afterStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is static, so stopping any subclass clears it for the whole app.
        if (ActivateAccountAct.isRemote) {
            ActivateAccountAct.isRemote = false;
        }
    }

    public String getStringRes(int resCode) {
        return IDaasApp.getInstance().getString(resCode);
    }

    public Toolbar setupToolbar(int toolbarId, int leftImgRes, String toolbarTitle) {
        // The toolbar id must exist in the current layout; a missing view makes findViewById
        // return null and setTitle throw.
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        // A leftImgRes of 0 removes the navigation icon instead of setting one.
        if (leftImgRes == 0) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(leftImgRes);
        }
        return toolbar;
    }

    /**
     * 检查应用锁
     */
    private void checkAppLock() {
        boolean isLogin = AccountManager.isLogin();
        int protectType = SpUtils.getInt(this, "app_protect_type");
        boolean isBackground = IDaasApp.getInstance().isBackground();
        // A protect type of 0 turns the lock off; type 1 sends lock_type 0, and types 2 and 3 both
        // send lock_type 3.
        if (protectType != 0) {
            if (isBackground && isLogin) {
                Bundle bundle = new Bundle();
                switch (protectType) {
                    case 1:
                        bundle.putInt("lock_type", 0);
                        break;
                    case 2:
                    case 3:
                        bundle.putInt("lock_type", 3);
                        break;
                }
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an UnlockActivity already in the task to
                // the front instead of stacking a new one.
                DialogUtils.startActivity(this, UnlockActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        }
    }
}
