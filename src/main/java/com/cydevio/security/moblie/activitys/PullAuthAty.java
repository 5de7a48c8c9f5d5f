/*
 * Shows a pending sign-in request (account, IP address, location, time and app name) and lets the
 * user confirm it, decline it or abandon it. A request token arrives either in an intent bundle or
 * in a `cims` scheme URI, and the presenter turns it into an `AuthInfo` that is rendered and that
 * starts an expiry countdown. On confirm, face or voiceprint requests run the matching
 * verification screen, possibly in a chain for combined types; other types go straight to the
 * presenter. Results return through `onActivityResult` or the presenter callbacks. Each outcome
 * ends in `postResult`, which broadcasts a `ClientEvent` and exits the app.
 */
package com.cydevio.security.moblie.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydevio.security.moblie.IDaasApp;
import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.manager.AccountManager;
import com.cydevio.security.moblie.manager.AppExitHelper;
import com.cydevio.security.moblie.manager.EventBus;
import com.cydevio.security.moblie.activitys.base.BaseActivity;
import com.cydevio.security.moblie.adapter.CommItemAdapter2;
import com.cydevio.security.moblie.aidl.bean.ClientEvent;
import com.cydevio.security.moblie.mvp.AuthContract;
import com.cydevio.security.moblie.mvp.presenter.AuthPresenterImpl;
import com.cydevio.security.moblie.data.bean.AppInfo;
import com.cydevio.security.moblie.data.bean.AuthInfo;
import com.cydevio.security.moblie.data.bean.CommItem;
import com.cydevio.security.moblie.permission.PermissionRequester;
import com.cydevio.security.moblie.utils.DialogUtils;
import com.cydevio.security.moblie.utils.LogUtils;
import com.cydevio.security.moblie.utils.SpUtils;
import com.cydevio.security.moblie.ui.ConfirmDialog;
import com.cydevio.security.moblie.ui.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Desc：拉起认证界面
 */

public class PullAuthAty extends BaseActivity implements View.OnClickListener, AuthContract.AuthView {
    private ImageView backImage;
    private ImageView sureImage;
    private TextView cancelText;
    private TextView appNameText;
    private RecyclerView authInfoList;

    /**
     * Rebuilt on each `showAuthInfo` call with the four rows for the current request.
     */
    private CommItemAdapter2 infoAdapter;

    /**
     * Created in `startCountdown` and cancelled in `onDestroy`, so a timer cannot fire after the
     * screen is gone.
     */
    private CountDownTimer countDownTimer;
    private AuthContract.AuthPresenter presenter;
    private String authToken;//认证令牌
    /**
     * Stays null until the presenter delivers a request, and `onConfirm` does nothing while it is
     * null.
     */
    private AuthInfo authInfo;

    /**
     * `statusPending` is what a plain confirm sends and `statusRetry` is what the cancel text
     * sends, both through `presenter.confirmAuth`.
     */
    private final String statusOk = "1";
    private final String statusRetry = "2";
    private final String statusDefault = "0";
    private final String statusPending = "1";

    /**
     * Auth type codes compared against `AuthInfo.getAuthtype()`, either alone or as parts of an
     * `&`-joined combined type.
     */
    private final String authTypeFace = "6";
    private final String authTypeVoice = "7";

    /**
     * Both counters are reset to 0 when a new request is shown, when a result arrives and when the
     * user declines to abandon.
     */
    private int authStep;
    private int authAttempt;
    private final Gson gson = new Gson();

    //组合认证的方式
    private final List<String> authTypeList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.tv_cancle);
        cancelText.setOnClickListener(this);
        appNameText = (TextView) findViewById(R.id.tv_appname);
        sureImage = (ImageView) findViewById(R.id.sureImg);
        sureImage.setOnClickListener(this);
        authInfoList = (RecyclerView) findViewById(R.id.rcv_auth_info);
        initRecyclerView();
    }

    @Override
    public void afterStart() {

    }

    @Override
    public void initData(Bundle bundle) {
        // The presenter must exist before either launch path below, because both of them call
        // `requestAuthInfo`.
        presenter = new AuthPresenterImpl(this);
        // A bundle under this key means another app launched the screen with the token inside it.
        // Otherwise the intent must carry a URI scheme, or the screen closes at once.
        Bundle extra = getIntent().getBundleExtra("bundle_pull_app");
        if (extra != null) {//SDK拉起
            String authToken = extra.getString("authToken");
            LogUtils.info("xdsd_PullAuthAty", "来自拉起authToken==" + authToken);
            presenter.requestAuthInfo(authToken);
        } else {//通过url拉起
            if (getIntent().getScheme() != null) {
                handleScheme();
            } else {
                finish();
            }
        }
    }

    /**
     * 判读是否设置APP保护类型
     */
    public void checkAppLock() {
        // A stored protection type of 0 is taken to mean no app login method is set. The user then
        // has to either open the setup screen or exit the whole app.
        int protectType = SpUtils.getInt(this, "app_protect_type");
        if (protectType == 0) {
            DialogUtils.showChoiceDialog(this, "", "请设置您的APP登录方式", "设置", "退出", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive(DialogFragment dialog) {
                    dialog.dismiss();
                    DialogUtils.startActivity(PullAuthAty.this, ProtectAppTypeAty.class);
                }

                @Override
                public void onNegative(DialogFragment dialog) {
                    dialog.dismiss();
                    AppExitHelper.exitApp(true);
                }
            });
        }
    }

    /**
     * 通过url拉起
     */
    public void handleScheme() {
        Intent intent = getIntent();
        LogUtils.debug("xdsd_PullAuthAty", "scheme:" + intent.getScheme() + ",uri:" + intent.getData());
        if (intent.getScheme() != null) {
            Uri uri = intent.getData();
            String host = uri.getHost();
            // Only the `cims` host is handled; for any other host no request is made and the
            // screen stays empty.
            if ("cims".equals(host)) {
                String cimsToken = uri.getQueryParameter("cimsToken");
                //没有账户时先去激活账户
                if (!AccountManager.hasAccount()) {
                    // With no account yet, the token is parked in the application object along
                    // with a marker entry, so account activation can pick the request up later.
                    // This screen then closes without asking the presenter.
                    Bundle bundle = new Bundle();
                    bundle.putString("authToken", cimsToken);
                    bundle.putString("bundle_pull_app", "bundle_pull_app");
                    IDaasApp.getInstance().addBundle(bundle);
                    DialogUtils.startActivity(PullAuthAty.this, ActivateAccountAct.class);
                    finish();
                    return;
                }
                presenter.requestAuthInfo(cimsToken);
            }
        }
    }

    /**
     * Presenter callback that carries the fetched request details and hands them to
     * `showAuthInfo`.
     */
    @Override
    public void onAuthInfo(AuthInfo authInfo) {//收到认证信息
        showAuthInfo(authInfo);
    }

    /**
     * Reports status 0 and re-enables the cancel text, which the cancel click disabled while its
     * request was in flight.
     */
    @Override
    public void onAuthSuccess(String ky) {
        postResult(0, "认证成功！");
        cancelText.setEnabled(true);
    }

    /**
     * Clears the step counters before exiting, then re-enables the cancel text in the same way as
     * `onAuthSuccess`.
     */
    @Override
    public void onAuthResult(int status, String ttl) {//认证结果
        authStep = 0;
        authAttempt = 0;
        postResult(status, ttl);
        cancelText.setEnabled(true);
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoading(this);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(this);
    }

    @Override
    public void showError(String errMsg) {
        DialogUtils.showToast(errMsg);
    }

    /**
     * Closes the screen when the dialog button is pressed, with no result event posted.
     */
    @Override
    public void showMessageAndExit(String msg) {
        DialogUtils.showMessageDialog(this,"", msg, "", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                finish();
            }
        });
    }

    /**
     * 发送认证结果
     */
    private void postResult(int status, String ttl) {
        // Only the status goes into the event, and it is posted before `exitApp(false)` runs, so
        // listeners receive it before the app closes.
        ClientEvent clientEvent = new ClientEvent();
        clientEvent.setStatus(status);
        EventBus.getInstance().post(clientEvent);
        AppExitHelper.exitApp(false);
    }


    /**
     * 展示认证信息
     */
    private void showAuthInfo(AuthInfo authInfo) {
        // `imgs` and `contents` are parallel arrays matched by index, so adding or removing a row
        // means editing both.
        int[] imgs = new int[]{R.mipmap.ic_auth_username, R.mipmap.ic_auth_ip,
                R.mipmap.ic_auth_location, R.mipmap.ic_auth_time};

        String[] contents = new String[]{"账户：" + resolveUsername(authInfo),
                "IP地址：" + authInfo.getIp(), "地理位置：" + authInfo.getLocation(),
                "时间：" + authInfo.getDateTime()};

        List<CommItem> commItems = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            CommItem commItem = new CommItem();
            commItem.setResId(imgs[i]);
            commItem.setContent(contents[i]);
            commItems.add(commItem);
        }

        // The token and info are kept only after the views are filled. They become the state that
        // `onConfirm`, the cancel click and the verification launches read later.
        appNameText.setText("您正在通过[" + authInfo.getAppname() + "]登录");
        infoAdapter = new CommItemAdapter2(PullAuthAty.this, commItems);
        authInfoList.setAdapter(infoAdapter);

        authToken = authInfo.getToken();
        this.authInfo = authInfo;
        // The countdown starts on every delivered request, and the counters are reset so each
        // request begins from step 0.
        startCountdown(authInfo);
        authStep = 0;
        authAttempt = 0;
    }

    /**
     * 认证信息中没有用户名时，从本地保存的应用信息中查找，找不到则使用邮箱
     */
    private String resolveUsername(AuthInfo authInfo) {
        // The username is looked up in this order: the request itself, then the stored app list
        // matched by app id, then the signed-in user's email.
        String username = "";
        if (TextUtils.isEmpty(authInfo.getUsername())) {
            try {
                String appId = authInfo.getAppid();
                String appsStr = SpUtils.getString(IDaasApp.getInstance(), "appinfo");
                // If nothing is stored under `appinfo`, Gson returns null and the `size()` call
                // throws. The catch then leaves the username empty, and the email fallback is
                // skipped.
                List<AppInfo> appsList = gson.fromJson(appsStr, new TypeToken<List<AppInfo>>() {
                }.getType());
                for (int i = 0; i < appsList.size(); i++) {
                    if (appId.equals(appsList.get(i).getAppid())) {
                        username = appsList.get(i).getUsername();
                        break;
                    }
                }
                // Also covers a matching app whose stored username is empty.
                if (TextUtils.isEmpty(username)) {
                    username = IDaasApp.getInstance().getUser().getEmail();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("xdsd_PullAuthAty", "获取username失败");
            }
        } else {
            username = authInfo.getUsername();
        }
        return username;
    }

    /**
     * 启动倒计时
     *
     * @param authInfo 认证页面信息
     */
    private void startCountdown(AuthInfo authInfo) {
        // The TTL is in seconds, so a TTL of 60 gives a 60000 ms countdown, with a tick every
        // second that does nothing.
        final long timeValue = authInfo.getTtl() * 1000;
        countDownTimer = new CountDownTimer(timeValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//每隔1000毫秒回调一次
            }

            @Override
            public void onFinish() {//倒计时完毕时被调用
                // Skips the timeout dialog if the screen is already closing, for example just
                // after a result was posted.
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showMessageDialog(PullAuthAty.this, "", "由于您的认证请求已超时，示例统一身份认证无法确认您的身份，" +
                        "请重新发起认证请求！", "确定", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Rows are stacked vertically. Fixed size holds because the list always has exactly four
        // items.
        authInfoList.setHasFixedSize(true);
        authInfoList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        authInfoList.setLayoutManager(manager);
    }

    /**
     * 判断解锁界面是否存在于已打开的Activity中
     */
    private boolean isUnlockActivityOnTop() {
        // Walks every activity the application object tracks, not just the top one, and matches by
        // class name relative to the package.
        List<Activity> activities = IDaasApp.getInstance().getActivities();
        for (int i = 0; i < activities.size(); i++) {
            String className = activities.get(i).getLocalClassName();
            if (className.equals("activitys.UnlockActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送认证请求
     */
    private void onConfirm() {
        // A confirm press that comes before the request details arrive is ignored.
        if (authInfo == null) {
            return;
        }
        // Face and voiceprint types are handled by `startAuthByType` itself. Every other type is
        // confirmed directly with the pending status.
        if (startAuthByType(authInfo)) {
            return;
        }
        presenter.confirmAuth(authToken, statusPending);
    }

    /**
     * 根据认证方式进行
     */
    private boolean startAuthByType(AuthInfo authInfo) {
        // A missing type closes the screen and still returns true, so no confirm request is sent.
        String authType = authInfo.getAuthtype();
        if (authType == null) {
            finish();
            return true;
        }
        LogUtils.info("xdsd_PullAuthAty", "authType:" + authType);
        // The list is cleared before queueing, so pressing confirm again after a combined
        // request starts the queue afresh.
        if (authType.contains("&")) {//组合认证
            // For a combined type such as "6&7", the list becomes ["6", "7"] and the first entry,
            // here face, is started now. `onActivityResult` removes each finished step and moves
            // on to the next one.
            authTypeList.clear();
            authTypeList.addAll(Arrays.asList(authType.split("&")));
            authType = authTypeList.get(0);
        }
        if (authTypeFace.equals(authType)) {//人脸
            String faceinfo = IDaasApp.getInstance().getUser().getFaceinfo();
            // The face path runs only when the user profile marks face data as "1". Otherwise the
            // user is told to register, and -1000 is posted once the dialog is acknowledged.
            if ("1".equals(faceinfo)) {
                requestCameraPermission();
            } else {//人脸未采集
                DialogUtils.showMessageDialog(this, "", "人脸尚未采集，请打开APP注册！", "确定", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                        postResult(-1000, "");
                    }
                });
            }
            // The method returns true whether verification started or the not-registered dialog
            // appeared, so `onConfirm` never sends its own request for these types.
            return true;
        } else if (authTypeVoice.equals(authType)) {//声纹
            String voiceid = IDaasApp.getInstance().getUser().getVoiceid();
            if (!TextUtils.isEmpty(voiceid)) {
                requestRecordPermission();
            } else {//声纹未采集
                DialogUtils.showMessageDialog(this, "", "声纹尚未采集，请打开APP注册！", "确定", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                        postResult(-1000, "");
                    }
                });
            }
            return true;
        }
        // No biometric step is needed, so the caller sends the confirm request itself.
        return false;
    }

    /**
     * 启动人脸认证页面
     */
    private void startVerifyFace(AuthInfo authInfo) {
        // Request code 1 tells `onActivityResult` that the result came from face verification.
        Bundle bundle = new Bundle();
        bundle.putString("faceToken", authInfo.getToken());
        bundle.putString("userName", authInfo.getUsername());
        bundle.putString("confirm", "1");
        bundle.putBoolean("ischeck", true);
        DialogUtils.startActivityForResult(this, VerifyFaceAty.class, 1, bundle);
    }

    private void startVerifyVoice(AuthInfo authInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("voiceToken", authInfo.getToken());
        bundle.putString("confirm", "1");
        bundle.putString("userName", authInfo.getUsername());
        // Request code 2 marks a voiceprint result in `onActivityResult`.
        DialogUtils.startActivityForResult(this, VerifyVoiceprintAty.class, 2, bundle);
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        final PermissionRequester permissionRequester = new
                PermissionRequester(this);
        // When access is granted, face verification starts. When it is denied with "don't ask
        // again", an explanation dialog is shown. A plain denial does nothing, so the user can
        // press confirm again.
        permissionRequester.requestEach(new String[]{Manifest.permission.CAMERA})
                .subscribe(result -> {
                    // Reads the `authInfo` field at callback time, not a value captured when the
                    // request was made.
                    if (result.granted) {
                        startVerifyFace(authInfo);
                    } else if (!result.shouldShowRequestPermissionRationale) {
                        permissionRequester.showPermissionDialog(R.string.dialog_dec_permisssion_face);
                    }
                });
    }

    /**
     * 申请录音权限
     */
    private void requestRecordPermission() {
        final PermissionRequester permissionRequester = new
                PermissionRequester(this);
        // Same grant and denial handling as the camera request, but for the microphone, leading to
        // voiceprint verification.
        permissionRequester.requestEach(new String[]{Manifest.permission.RECORD_AUDIO})
                .subscribe(result -> {
                    if (result.granted) {
                        startVerifyVoice(authInfo);
                    } else if (!result.shouldShowRequestPermissionRationale) {
                        permissionRequester.showPermissionDialog(R.string.dialog_dec_permisssion_voice);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A verification screen that returns no data intent is treated like the back button, and
        // the abandon dialog is offered.
        if (data == null) {
            showCancelDialog();
            return;
        }
        // Both verification screens report their outcome under `status`, and 0 means the step
        // passed. If the extra is missing, the status becomes -1000.
        int status = data.getIntExtra("status", -1000);
        LogUtils.debug("xdsd_PullAuthAty", "onActivityResult:" + requestCode + "," + resultCode + "," + status);
        String message = "";
        switch (requestCode) {
            case 1://人脸
                // The finished step is removed before `resultCode` is checked, so the queue
                // shrinks even when the user backs out.
                if (authTypeList.size() > 0) {
                    authTypeList.remove(0);
                }
                // When face verification is not OK, the abandon dialog is offered and nothing is
                // posted. Voiceprint handles the same case by posting a failure instead.
                if (resultCode != RESULT_OK) {
                    showCancelDialog();
                    return;
                }
                // If steps remain and face passed, voiceprint starts next. If a step remains but
                // the status is non-zero, that status is posted.
                if (authTypeList.size() > 0) {
                    if (status == 0) {
                        startVerifyVoice(authInfo);
                        return;
                    }
                } else {
                    message = "认证成功！";
                }
                break;
            case 2://声纹
                if (authTypeList.size() > 0) {
                    authTypeList.remove(0);
                }
                LogUtils.debug("xdsd_PullAuthAty", "authTypeList:" + authTypeList.size());
                // For "7&6", voiceprint runs first. After it passes, one step is left, so face
                // starts; when face then returns OK with an empty queue, the result is posted.
                if (resultCode == RESULT_OK) {
                    if (authTypeList.size() > 0) {
                        if (status == 0) {
                            startVerifyFace(authInfo);
                            return;
                        }
                    } else {
                        message = "认证成功！";
                    }
                } else {
                    message = "认证失败";
                }
                break;
            default:
                // Covers request codes this screen does not start itself, deciding success or
                // failure from `resultCode` alone.
                if (resultCode == RESULT_OK) {
                    message = "认证成功！";
                } else {
                    message = "认证失败";
                }
                break;
        }

        // The status from the verification screen, not the message, decides what listeners see.
        postResult(status, message);
    }

    @Override
    public void onClick(View v) {
        // The confirm image runs the verification flow. The cancel text sends the retry status and
        // stays disabled until a presenter result re-enables it.
        switch (v.getId()) {
            case R.id.iv_back:
                showCancelDialog();
                break;
            case R.id.sureImg:
                onConfirm();
                break;
            case R.id.tv_cancle:
                presenter.confirmAuth(authToken, statusRetry);
                cancelText.setEnabled(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching before the timer is cancelled keeps late presenter callbacks from reaching a
        // destroyed view.
        presenter.detachView();
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // `super` is not called for the back key, so the default finish does not happen. The user
        // has to go through the abandon dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showCancelDialog();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 放弃认证提示
     */
    private void showCancelDialog() {
        // Confirming posts -1000 and exits the app. Declining keeps the request open and resets
        // the step counters.
        DialogUtils.showConfirmDialog(this, "放弃认证？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismiss();
                postResult(-1000, "");
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismiss();
                authAttempt = authStep = 0;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including a return from the setup screen, so the
        // missing-protection prompt reappears until a type is saved.
        checkAppLock();

        boolean isCheckAccount = AccountManager.hasAccount();
        int protectType = SpUtils.getInt(this, "app_protect_type");
        //解锁界面已存在时将其移到前台
        boolean isHasTopUnlockActivity = isUnlockActivityOnTop();
        LogUtils.info("xdsd_PullAuthAty", "isHasTopUnlockActivity:" + isHasTopUnlockActivity + ",isResume:" + UnlockActivity.isForeground);
        // All four must hold before the unlock screen is brought forward: an account exists,
        // protection is set, the unlock screen is tracked and its foreground flag is set. The
        // reorder flag reuses the existing instance rather than creating one.
        if (isCheckAccount && protectType != 0
                && isHasTopUnlockActivity && UnlockActivity.isForeground) {//有App保护时才拉起解锁界面
            try {
                Intent intent = new Intent(PullAuthAty.this, UnlockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("xdsd_PullAuthAty", "UnlockActivity不存在");
            }
        }
    }
}
