/*
 * Checks a drawn unlock gesture before returning an authorization code to the app that launched
 * this screen through a URI holding package, appid and apid. The pattern view reports each
 * finished drawing to onPatternResult. A correct pattern triggers requestAuthCode, which reports
 * the result with launchUri. Wrong attempts are counted in a persisted preference. Five failures,
 * or tapping the forgot link, lead through showErrorDialog to openReLogin, and the back button
 * reports type=2 to the caller.
 */
package com.cydevio.security.moblie.remote.activity

import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.common.AccountManager
import com.cydevio.security.moblie.common.AppExitHelper
import com.cydevio.security.moblie.activitys.ReLoginActivity
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.CodeReponse
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.data.bean.SpInfo
import com.cydevio.security.moblie.utils.DialogUtils
import com.cydevio.security.moblie.utils.ImageLoader
import com.cydevio.security.moblie.utils.SpUtils
import com.cydevio.security.moblie.utils.ToastUtils
import com.cydevio.security.moblie.ui.ConfirmDialog
import com.cydevio.security.moblie.ui.DialogUtil
import com.cydevio.security.moblie.ui.patternlock.GestureContentView
import com.cydevio.security.moblie.ui.patternlock.GesturePoint
import com.cydevio.security.moblie.ui.patternlock.listener.OnGestureInputListener
import com.cytavio.http.RetrofitClient
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gesture.*

/**
 * 手势登录
 */
class AuthGestureVerifyActivity : AppCompatActivity() {
    companion object {
    }

    // Read lazily from the app singleton and may be null; if so, showErrorDialog returns without
    // showing anything and the logo is loaded with a null URL.
    private val mSpInfo: SpInfo? by lazy { IDaasApp.getInstance().spInfo }

    // Turns the code string reported by the pattern view into a list of pattern cells, and its
    // points are cleared after each wrong attempt.
    private val point: GesturePoint by lazy {
        GesturePoint()
    }

    // Mirrors the persisted "app_gesture_error_count" value, so a lockout survives leaving and
    // reopening the screen; it is reloaded in onStart and reset to 0 on success.
    private var errorCount = 0

    private lateinit var thirdPackageName: String

    // Both are sent with the access token when the authorization code is requested.
    private lateinit var appid: String
    private lateinit var apid: String

    private lateinit var mGestureContentView: GestureContentView

    // The intent carries only a URI and no component, so whichever app handles it receives the
    // result; finishing right after keeps this screen from staying on the back stack once it has
    // reported.
    private fun launchUri(uri: String) {
        val intent = Intent()
        intent.data = Uri.parse(uri)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gesture)
        // The three fields are assigned only when the launching intent carries a URI.
        intent.data?.let {
            thirdPackageName = it.getQueryParameter("package")
            appid = it.getQueryParameter("appid")
            apid = it.getQueryParameter("apid")
        }
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Read in onStart rather than onCreate, so the count is checked each time the screen
        // becomes visible; a stored count of 5 or more shows the forced re-login dialog at once.
        val count = SpUtils.getInt(IDaasApp.getInstance(), "app_gesture_error_count")
        errorCount = count
        if (count >= 5) {
            pl_message_text.text = "您已录入错误手势5次，还剩余0次"
            pl_message_text.setTextColor(Color.parseColor("#FF0000"))
            showErrorDialog(true)
        }
    }

    /**
     * 手势识别结果
     */
    private fun onPatternResult(inputList: List<GesturePoint.PatternCell>) {
        // On a match, drawing is disabled so no further input arrives while the code request runs,
        // and the persisted count is reset.
        if (AppExitHelper.isPatternValid(inputList)) {//正确
            mGestureContentView.setDrawEnable(false)
            pl_message_text.text = "手势验证成功"
            errorCount = 0
            SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", errorCount)
            requestAuthCode()
        } else {//错误
            // Example: the third wrong pattern sets errorCount to 3 and shows 3 used and 2
            // remaining; the fifth stores 5 and opens the dialog that allows only re-login.
            mGestureContentView.setDelayTime(500)
            mGestureContentView.setDrawEnable(true)
            errorCount++
            SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", errorCount)
            if (errorCount >= 5) {
                pl_message_text.text = "您已录入错误手势5次，还剩余0次"
                pl_message_text.setTextColor(Color.parseColor("#FF0000"))
                SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", errorCount)
                showErrorDialog(true)
            } else {
                point.clearPoints()
                pl_message_text.text = String.format("您已录入错误手势%1s次，还剩余%2s次", errorCount, 5 - errorCount)
                DialogUtils.showMessage("手势错误，请重新输入")
            }
        }
    }

    //手势错误弹窗
    private fun showErrorDialog(isClose: Boolean) {
        // Without stored info no dialog is shown, so neither the lockout nor the forgot link can
        // reach openReLogin.
        val info = mSpInfo ?: return
        var msg: String = "手势验证错误已达上线，登录后重新绘制手势。"
        // Only the first comma-separated token of activation_mode picks the wording (1 email code,
        // 2 SMS code, 3 username and password), so "2,1" gives the SMS text and any other value
        // keeps the default message.
        when (info.activation_mode.split(",")[0]) {
            "1" -> msg = if (isClose) {
                "您已录入错误手势5次，我们将通过邮箱验证码登录之后，重新绘制手势。"
            } else {
                "我们将通过邮箱验证码登录之后，重新绘制手势。"
            }
            "2" -> msg = if (isClose) {
                "您已录入错误手势5次，我们将通过短信验证码登录之后，重新绘制手势。"
            } else {
                "我们将通过短信验证码登录之后，重新绘制手势。"
            }
            "3" -> msg = if (isClose) {
                "您已录入错误手势5次，我们将通过用户名密码登录之后，重新绘制手势。"
            } else {
                "我们将通过用户名密码登录之后，重新绘制手势。"
            }
        }
        // When isClose is true, the single button always leads to re-login. In the forgot-gesture
        // case a cancel button is also offered, and it only dismisses the dialog.
        if (isClose) {
            DialogUtils.showConfirmDialog(this, "", msg, "确定",
                    object : DialogUtil.DialogClickListener {
                        override fun onClick(fragment: DialogFragment) {
                            fragment.dismiss()
                            openReLogin()
                        }
                    }
            )
        } else {
            DialogUtils.showConfirmDialog(this, "", msg, "确定", "取消",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm(dialog: DialogFragment) {
                            dialog.dismiss()
                            openReLogin()
                        }

                        override fun onCancel(dialog: DialogFragment) {
                            dialog.dismiss()
                        }
                    }
            )
        }
    }

    /**
     * 初始化view
     */
    private fun initView() {
        toolbar.title = "手势密码"
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(null)
        tv_pl_right.visibility = View.VISIBLE
        tv_pl_right.text = "忘记手势?"
        pl_message_text.text = "请输入手势"
        val ctx = this@AuthGestureVerifyActivity
        ImageLoader.loadImage(ctx, mSpInfo?.logo_url, image, R.mipmap.ic_gesture)
        tv_pl_right.setOnClickListener {
            showErrorDialog(false)
        }
        // Each completed drawing is passed as a string, turned into cells through point, then
        // judged by onPatternResult.
        mGestureContentView = GestureContentView(ctx, object : OnGestureInputListener {
            override fun onInputComplete(inputCode: String) {
                val inputCells = point.setPointCell(inputCode)
                onPatternResult(inputCells)
            }
        })
        mGestureContentView.setParentView(pl_pattern)
    }

    // Instead of normal back navigation, the caller is sent a type=2 result and this screen
    // finishes.
    override fun onBackPressed() {
        launchUri("sdk://${thirdPackageName}.example?type=2")
    }

    /*获取授权码*/
    private fun requestAuthCode() {
        DialogUtils.showLoading(this)
        // The blocking requestCode call runs on an IO thread, and its single emitted response is
        // handled on the main thread.
        Observable.create(ObservableOnSubscribe<ReponseServer<CodeReponse>> { e ->
            e.onNext(ApiClient.getInstance().requestCode(
                    AccountManager.getAccessToken(), appid, apid))
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    DialogUtils.dismissLoading(this)
                    // Status -5004 shows a network error toast and keeps this screen open; any
                    // other status returns a type=1 result to the caller.
                    if (it.status == -5004) {
                        ToastUtils.showToast(R.string.err_network)
                    } else {
                        var authCode = ""
                        var errorMsg = ""
                        // Only status 1000 fills code, and otherwise the server message goes in
                        // errormsg with an empty code; server_url passes the client base URL to
                        // the caller.
                        if (it.status == 1000) {//成功
                            authCode = it.response_body.code
                        } else {//失败
                            errorMsg = it.msg
                        }
                        val baseUrl = RetrofitClient.BASE_URL
                        launchUri("sdk://$thirdPackageName.example?type=1&code=$authCode&errormsg=$errorMsg&server_url=$baseUrl")
                    }
                }
    }

    /*跳转重新登录页面*/
    private fun openReLogin() {
        // The caller's package name is stored on the app singleton before ReLoginActivity starts
        // and this screen finishes.
        IDaasApp.getInstance().authUrl = thirdPackageName
        val intent = Intent(this, ReLoginActivity::class.java)
        val loginIntent = this.intent
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
