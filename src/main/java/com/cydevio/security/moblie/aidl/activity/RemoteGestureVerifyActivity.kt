/*
 * Verifies the user's gesture pattern for a remote authentication request and, on success, fetches
 * an access token and broadcasts it within the app. Input from GestureContentView is turned into
 * cells by GesturePointHelper and passed to handlePattern, which checks it with AppExitHelper. A
 * match plays an animation, and the end of that animation calls requestToken. Failures are counted
 * in shared preferences under "app_gesture_error_count", so the count outlives the activity and
 * resets only on a match. At five failures, both handlePattern and onStart force the re-login
 * dialog.
 */
package com.cydevio.security.moblie.aidl.activity

import android.animation.Animator
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.ViewIds.Id
import com.cydevio.security.moblie.activitys.ReLoginActivity
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.AccessToken
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.manager.AppExitHelper
import com.cydevio.security.moblie.ui.ConfirmDialog
import com.cydevio.security.moblie.ui.DialogUtil
import com.cydevio.security.moblie.ui.patternlock.GestureContentView
import com.cydevio.security.moblie.ui.patternlock.GesturePointHelper
import com.cydevio.security.moblie.ui.patternlock.listener.OnGestureInputListener
import com.cydevio.security.moblie.utils.DialogUtils
import com.cydevio.security.moblie.utils.ImageLoader
import com.cydevio.security.moblie.utils.SpUtils
import com.cydevio.security.moblie.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 远程认证手势界面
 */
class RemoteGestureVerifyActivity : AppCompatActivity() {

    /**
     * Read lazily from the application; it can be null, so callers use safe access.
     */
    private val mSpInfo by lazy {
        IDaasApp.getInstance().spInfo
    }

    private lateinit var gestureContentView: GestureContentView
    /**
     * Converts the raw gesture string into pattern cells and holds the drawn state, which reset
     * clears after a failed attempt.
     */
    private val point by lazy { GesturePointHelper() }

    /**
     * Receives the cells of one finished gesture; gestureContentView must already exist, which
     * initViews ensures.
     */
    private fun handlePattern(it: List<GesturePointHelper.PatternCell>) {
        if (AppExitHelper.checkPattern(it)) {
            // A match resets the persisted failure count, so earlier failures never carry over to
            // a later unlock.
            SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", 0)
            // Drawing stays disabled from here on, because the activity finishes once the token
            // request returns.
            gestureContentView.setDrawEnable(false)
            val la = findViewById<LottieAnimationView>(Id.la_gesture)
            la.visibility = View.VISIBLE

            findViewById<LottieAnimationView>(Id.la_gesture).playAnimation()
            // The token request starts only when the animation finishes, not as soon as the
            // pattern matches.
            findViewById<LottieAnimationView>(Id.la_gesture).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<TextView>(Id.pl_message_text).text = "手势验证成功"
                    requestToken()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        } else {
            gestureContentView.setDelayTime(500)
            gestureContentView.setDrawEnable(true)
            // The count is read from preferences rather than kept in a field, so failures from
            // earlier launches count toward the limit of five.
            val errorCount = SpUtils.getInt(IDaasApp.getInstance(), "app_gesture_error_count")
            val errorCountNew = errorCount + 1
            SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", errorCountNew)
            // From five failures on, the activity shows the red zero-remaining message and the
            // forced re-login dialog.
            if (errorCountNew >= 5) {
                findViewById<TextView>(Id.pl_message_text).text = "您已录入错误手势5次，还剩余0次"
                findViewById<TextView>(Id.pl_message_text).setTextColor(Color.parseColor("#FF0000"))
                SpUtils.putInt(IDaasApp.getInstance(), "app_gesture_error_count", errorCountNew)
                showErrorDialog(true)
            } else {
                point.reset()
                // Worked example: a stored count of 2 becomes 3, and the message reports 3 wrong
                // gestures with 2 remaining.
                findViewById<TextView>(Id.pl_message_text).text = String.format("您已录入错误手势%1s次，还剩余%2s次", errorCountNew, 5 - errorCountNew)
                DialogUtils.showMessage("手势错误，请重新输入")
            }
        }
    }

    private fun showErrorDialog(showSignout: Boolean) {
        var msg = "手势验证错误已达上线，登录后重新绘制手势。"
        // Without the app info, no dialog is shown at all.
        mSpInfo?:let { return }
        // Only the first comma-separated mode picks the wording; for example, "2,3" selects the
        // SMS text. An unlisted mode keeps the default message.
        val authMode = mSpInfo!!.activation_mode.split(",")[0]
        when (authMode) {
            "1" -> {//邮箱激活码
                msg = if (showSignout) "您已录入错误手势5次，我们将通过邮箱验证码登录之后，重新绘制手势。" else "我们将通过邮箱验证码登录之后，重新绘制手势。"
            }
            "2" -> {//短信激活码
                msg = if (showSignout) "您已录入错误手势5次，我们将通过短信验证码登录之后，重新绘制手势。" else "我们将通过短信验证码登录之后，重新绘制手势。"
            }
            "3" -> {//用户名密码
                msg = if (showSignout) "您已录入错误手势5次，我们将通过用户名密码登录之后，重新绘制手势。" else "我们将通过用户名密码登录之后，重新绘制手势。"
            }
        }
        // The forced case shows a dialog with only a confirm button, so the user's only way
        // forward is re-login. The "forgot gesture" case also offers cancel.
        if (showSignout) {
            DialogUtils.showConfirm(this, "", msg, "确定", object : DialogUtil.DialogClickListener {
                override fun onClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    DialogUtils.startActivity(this@RemoteGestureVerifyActivity, ReLoginActivity::class.java)
                }
            })
        } else {
            DialogUtils.showConfirm(this, "", msg, "确定", "取消", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm(dialog: DialogFragment) {
                    dialog.dismiss()
                    DialogUtils.startActivity(this@RemoteGestureVerifyActivity, ReLoginActivity::class.java)
                }

                override fun onCancel(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })

        }
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(Id.toolbar)
        toolbar.title = "手势密码"
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(null)
        findViewById<TextView>(Id.tv_pl_right).visibility = View.VISIBLE
        findViewById<TextView>(Id.tv_pl_right).text = "忘记手势?"
        findViewById<TextView>(Id.pl_message_text).text = "请输入手势"
        ImageLoader.load(this, mSpInfo?.logo_url, findViewById<ImageView>(Id.image), R.mipmap.ic_gesture)
        // Opens the re-login prompt without the failure wording, whatever the current count is.
        findViewById<TextView>(Id.tv_pl_right).setOnClickListener {
            showErrorDialog(showSignout = false)
        }
        // Every completed gesture goes through point.setPointCell and then to handlePattern.
        gestureContentView = GestureContentView(this, object : OnGestureInputListener {
            override fun onInput(result: String?) {
                val it = point.setPointCell(result)
                handlePattern(it)
            }
        })
        gestureContentView.setParentView(findViewById<FrameLayout>(Id.pl_pattern))
    }

    /**
     * 获取 access token 并通过广播返回
     */
    private fun requestToken() {
        DialogUtils.showLoading(this)
        // The blocking network call runs on the IO scheduler, and its result is handled on the
        // main thread, where the views and dialogs are touched.
        Observable.create<ReponseServer<AccessToken>> {
            it.onNext(ApiClient.getInstance().requestAccessToken(""))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    DialogUtils.hideLoading(this)
                    // On status -5004 the user sees a network-error toast, nothing is broadcast
                    // and the activity stays open.
                    if (it.status == -5004) {
                        ToastUtils.showToast(R.string.err_network)
                        return@subscribe
                    }
                    val intent = Intent()
                    intent.action = "action.cydevio.remote.auth"
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // app.
                    intent.setPackage(packageName)
                    // Only status 1000 yields a token, which is also stored under "access_token";
                    // any other status broadcasts an empty token.
                    val token = if (it.status == 1000) {
                        val accessToken = it.response_body.access_token
                        SpUtils.putString(this, "access_token", accessToken)
                        accessToken
                    } else ""
                    intent.putExtra("token", token)
                    sendBroadcast(intent)
                    finish()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gesture)
        initViews()
    }

    /**
     * The count is checked every time the activity becomes visible, so a locked-out user gets the
     * forced dialog right away on return.
     */
    override fun onStart() {
        super.onStart()
        if (SpUtils.getInt(IDaasApp.getInstance(), "app_gesture_error_count") >= 5) {
            findViewById<TextView>(Id.pl_message_text).text = "您已录入错误手势5次，还剩余0次"
            findViewById<TextView>(Id.pl_message_text).setTextColor(Color.parseColor("#FF0000"))
            showErrorDialog(showSignout = true)
        }
    }

    companion object
}
