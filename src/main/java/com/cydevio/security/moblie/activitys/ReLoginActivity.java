/*
 * Runs the re-login check: the user proves identity again with either a one-time code or a
 * password before the screen lock is set up anew. The first entry of the configured activation
 * mode picks the form: phone or email sends a code, and employee number uses a masked password.
 * The user id is filled in from the current user and cannot be edited. The presenter reads the
 * inputs through getUserNo, getPassword and getActivationMode and calls back through the LoginView
 * methods. A passed check locks the back key, resets the stored protect type and moves on to
 * UnlockActivity.
 */
package com.cydevio.security.moblie.activitys;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevio.security.moblie.IDaasApp;
import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.b.LoginContract2;
import com.cydevio.security.moblie.b.a.LoginPresenterImpl;
import com.cydevio.security.moblie.data.bean.SpInfo;
import com.cydevio.security.moblie.i.DialogUtils;
import com.cydevio.security.moblie.i.SpUtils;
import com.cydevio.security.moblie.ui.DialogUtil;
import com.cydevio.security.moblie.ui.a.CountDownButton;

public class ReLoginActivity extends AppCompatActivity implements View.OnClickListener, LoginContract2.LoginView {

    private EditText userNoEdit;
    private EditText passwordEdit;
    private Button sendButton;
    private Button initVerifyButton;
    private CountDownButton countDownButton;
    private LoginContract2.LoginPresenter presenter;
    private String activationMode;
    private TextView protocolText;
    private SpInfo spInfo;
    private Toolbar toolbar;

    /**
     * These mode strings are compile-time constants, which is what lets initData use them as
     * switch case labels.
     */
    private final String emailMode = "1";
    private final String phoneMode = "2";
    private final String employeeMode = "3";
    /**
     * Set once verification passes, so the back key can no longer leave while the unlock setup
     * starts.
     */
    private boolean backDisabled = false;
    private CheckBox eyeCheckBox;

    private Toolbar setupToolbar(int toolbarId, int iconResId, String title) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (iconResId == 0) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(iconResId);
        }
        return toolbar;
    }

    private void initViews() {
        toolbar = setupToolbar(R.id.toolbar, R.mipmap.back, "登录验证");
        userNoEdit = (EditText) findViewById(R.id.et_userNo);
        passwordEdit = (EditText) findViewById(R.id.et_userpw);

        eyeCheckBox = (CheckBox) findViewById(R.id.cb_eye);
        eyeCheckBox.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);
        initVerifyButton = (Button) findViewById(R.id.bt_init_verify);
        initVerifyButton.setOnClickListener(this);
        protocolText = (TextView) findViewById(R.id.protocol);
        protocolText.setOnClickListener(this);
    }

    /**
     * Only the part before the first comma counts. For example, "2,1" selects phone mode, and an
     * empty mode string selects none of the cases, which leaves the form unchanged. The presenter
     * is created after the views are set up, so its later calls find the fields ready.
     */
    private void initData() {
        spInfo = IDaasApp.getInstance().getSpInfo();
        String[] split = spInfo.getActivation_mode().split(",");
        activationMode = split[0];
        protocolText.setVisibility(View.INVISIBLE);
        protocolText.setText(Html.fromHtml("使用此App，即表示同意该<font color='#1f913c'>《使用协议》</font>"));
        switch (activationMode) {
            case phoneMode:
                userNoEdit.setHint("请输入您的手机号");
                userNoEdit.setText(IDaasApp.getInstance().getUser().getPhone());
                userNoEdit.setEnabled(false);
                sendButton.setVisibility(View.VISIBLE);
                eyeCheckBox.setVisibility(View.GONE);
                passwordEdit.setHint("请输入您的验证码");
                resetVerifyButton();
                break;
            case emailMode:
                userNoEdit.setHint("请输入您的邮箱");
                userNoEdit.setText(IDaasApp.getInstance().getUser().getEmail());
                userNoEdit.setEnabled(false);
                sendButton.setVisibility(View.VISIBLE);
                eyeCheckBox.setVisibility(View.GONE);
                passwordEdit.setHint("请输入您的验证码");
                resetVerifyButton();
                break;
            case employeeMode:
                userNoEdit.setHint("请输入您的工号/用户名");
                userNoEdit.setText(IDaasApp.getInstance().getUser().getEmployeenum());
                userNoEdit.setEnabled(false);
                eyeCheckBox.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                passwordEdit.setHint("请输入您的密码");
                showPasswordMasked();
                break;
            default:
                break;
        }
        presenter = new LoginPresenterImpl(this);
    }


    /**
     * Clears the code field and shows its text in plain form, then returns the send button to its
     * starting label and state and stops any running countdown. Both code modes and onDestroy use
     * it.
     */
    private void resetVerifyButton() {
        passwordEdit.setText("");
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if (sendButton != null) {
            sendButton.setText("获取验证码");
            sendButton.setEnabled(true);
        }
        if (this.countDownButton != null) {
            countDownButton.stop();
        }
    }

    /**
     * Prepares the field for a password by clearing it, masking it and stopping any countdown.
     */
    private void showPasswordMasked() {
        passwordEdit.setText("");
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (countDownButton != null) {
            countDownButton.stop();
        }
    }

    /**
     * Each call builds a new countdown on the send button, passing it the resend label, 60 and 1.
     * When the countdown finishes, the button becomes clickable again and its text turns white.
     */
    private void startCountDown2() {
        countDownButton = new CountDownButton(sendButton, "", "重新发送", 60, 1);
        countDownButton.start();
        countDownButton.setOnFinishListener(new CountDownButton.OnFinishListener() {
            @Override
            public void onFinish() {
                sendButton.setClickable(true);
                sendButton.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * After re-login, a stored protect type of 2 or 3 becomes 2, and any other value, including an
     * unset one, becomes 0. For example, 3 gives 2 and 1 gives 0.
     */
    private void saveProtectType() {
        int type = 0;
        if (3 == SpUtils.getInt(this, "app_protect_type") || 2 == SpUtils.getInt(this, "app_protect_type")) {
            type = 2;
        }
        SpUtils.putInt(this, "app_protect_type", type);
    }

    /**
     * Starts UnlockActivity with lock_type 1 and init_gesture true, then finishes this screen.
     */
    private void gotoUnlock() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("gesture_extra", false);
        bundle.putInt("lock_type", 1);
        bundle.putBoolean("init_gesture", true);
        DialogUtils.startActivity(this, UnlockActivity.class, bundle);
        finish();
    }

    @Override
    public void showToast(String msg) {
        DialogUtils.showToast(msg);
    }

    @Override
    public void showAlert(String msg) {
        DialogUtils.showMessageDialog(this, "", msg, "确定", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoading(this);
    }

    @Override
    public void hideLoading() {
        DialogUtils.hideLoading(this);
    }

    public void clearToolbarIcon() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public String getUserNo() {
        // The presenter reads this value trimmed, while the empty check in onClick looks at the
        // untrimmed text.
        String userNo = userNoEdit.getText().toString().trim();
        return userNo;
    }

    @Override
    public String getPassword() {
        String password = passwordEdit.getText().toString().trim();
        return password;
    }

    @Override
    public void startCountDown() {
        startCountDown2();
    }

    public void stopCountDown() {
        if (countDownButton != null) {
            countDownButton.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                presenter.sendVerifyCode();
                break;
            case R.id.bt_init_verify:
                if (userNoEdit.getText().toString().length() == 0) {
                    showToast("用户不能为空");
                } else {
                    presenter.prepareVerify();
                    presenter.verify();
                }
                break;
            case R.id.protocol:
                DialogUtils.startActivity(this, ProtocolAty.class);
                break;
            case R.id.cb_eye:
                if (eyeCheckBox.isChecked()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEdit.setSelection(passwordEdit.length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_relogin);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetVerifyButton();
        if (presenter != null) {
            presenter.release();
        }
        stopCountDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key once verification has passed, so the user cannot return before the
        // unlock setup.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) IDaasApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onVerifyPassed() {
        backDisabled = true;
        clearToolbarIcon();
        saveProtectType();
        gotoUnlock();
    }

    @Override
    public String getActivationMode() {
        return activationMode;
    }

    @Override
    public void close() {
        this.finish();
    }

}
