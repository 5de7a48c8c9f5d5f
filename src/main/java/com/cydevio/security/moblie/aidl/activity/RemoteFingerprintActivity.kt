/*
 * Unlocks remote authentication with the device fingerprint and reports the result by broadcast.
 * The activity lifecycle drives the FingerprintHelper: onCreate registers this activity as its
 * callback, onResume starts listening, onPause stops it and onDestroy releases it. On success an
 * animation plays, and only when it ends is an access token fetched on the io scheduler and
 * handled on the main thread. The response is broadcast within this app's package and the activity
 * finishes. If a gesture is stored, a bottom sheet offers gesture verification instead; otherwise
 * the user may clear the account and reactivate.
 */
package com.cydevio.security.moblie.aidl.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.account.AccountManager
import com.cydevio.security.moblie.activitys.ActivateAccountAct
import com.cydevio.security.moblie.fingerprint.FingerprintHelper
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.AccessToken
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.data.bean.SpInfo
import com.cydevio.security.moblie.util.DialogUtils
import com.cydevio.security.moblie.util.ImageLoader
import com.cydevio.security.moblie.util.SpUtils
import com.cydevio.security.moblie.util.ToastUtils
import com.cydevio.security.moblie.ui.ConfirmDialog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_fingerprint.*

class RemoteFingerprintActivity : AppCompatActivity(), FingerprintHelper.FingerprintCallback {

    // Read lazily from the application object; it may be null, so the logo URL is read with a safe
    // call.
    private val spInfo by lazy { IDaasApp.getInstance().spInfo }

    // Built with the application instance rather than the activity; first accessed in initUi.
    private val fingerprintUiHelper by lazy { FingerprintHelper(IDaasApp.getInstance()) }

    // Reused across showGestureDialog calls; each call replaces its content with a freshly
    // inflated view.
    private val dialog by lazy { Dialog(this, R.style.ActionSheetDialogStyle) }
    private lateinit var gestureView: View

    private fun loadLogo(url: String?) {
        ImageLoader.loadImage(this, url, iv_logo, R.mipmap.ic_gesture)
    }

    // Must run after setContentView, since the synthetic toolbar and iv_logo views come from the
    // inflated layout.
    private fun initUi() {
        toolbar.title = "指纹验证"
        setSupportActionBar(toolbar)
        // Cleared after setSupportActionBar so the toolbar shows no navigation icon.
        toolbar.navigationIcon = null
        loadLogo(spInfo?.logo_url)
        fingerprintUiHelper.setCallback(this)
    }

    /**
     * 展示切换手势验证的对话框
     */
    private fun showGestureDialog() {
        // Inflated with a null parent, so the layout's root size is not applied; the width is
        // forced through the window attributes below.
        gestureView =
                LayoutInflater.from(this).inflate(R.layout.change_gesture_layout, null)
        dialog.setContentView(gestureView)
        val dialogWindow = dialog.window
        // Anchors the sheet to the bottom edge and stretches it to full width.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        (dialog).show()
        //goto gesture verify
        val change_tv = gestureView.findViewById(R.id.change) as TextView
        // Closes the sheet, opens RemoteGestureVerifyActivity and finishes this screen, so going
        // back does not return here.
        change_tv.setOnClickListener({
            dialog.cancel()
            DialogUtils.startActivity(this, RemoteGestureVerifyActivity::class.java)
            finish()
        })
        //取消按钮
        val cancel = gestureView.findViewById(R.id.cancel) as TextView
        cancel.setOnClickListener(View.OnClickListener { dialog.cancel() })
    }

    /**
     * 请求认证Token
     */
    private fun requestAccessToken() {
        DialogUtils.showLoading(this)
        // The fetch runs inside the subscriber on an io thread; the consumer runs on the main
        // thread because it updates the UI and sends the broadcast. The loading indicator is
        // dismissed first, whatever the status.
        Observable.create(TokenSubscriber)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ReponseServer<AccessToken>> { accessTokenEntity ->
                    DialogUtils.dismissLoading(this@RemoteFingerprintActivity)
                    // For this status only a network error toast appears; the activity stays open
                    // and no broadcast is sent.
                    if (accessTokenEntity.status == -5004) {
                        ToastUtils.show(R.string.err_network)
                    } else {
                        // Every other status sends exactly one broadcast, limited to this package
                        // by setPackage, and then the activity finishes.
                        val intent = Intent()
                        intent.action = "action.cydevio.remote.auth"
                        intent.setPackage(packageName)
                        // Only on this status is the token saved under "access_token" and
                        // attached. Any other status attaches an empty token, so the receiver
                        // still gets a result.
                        if (accessTokenEntity.status == 1000) {
                            SpUtils.putString(this@RemoteFingerprintActivity, "access_token",
                                    accessTokenEntity.response_body.access_token)
                            intent.putExtra("token",
                                    accessTokenEntity.response_body.access_token)
                        } else {
                            intent.putExtra("token", "")
                        }
                        sendBroadcast(intent)
                        this.finish()
                    }
                })
    }

    // 发出服务端返回的访问令牌响应
    private object TokenSubscriber : ObservableOnSubscribe<ReponseServer<AccessToken>> {
        /**
         * Emits one response per subscription; the client call blocks the io thread until it
         * returns.
         */
        override fun subscribe(emitter: ObservableEmitter<ReponseServer<AccessToken>>) {
            emitter.onNext(ApiClient.getInstance().fetchAccessToken(""))
        }
    }

    //指纹相关

    //指纹验证失败
    override fun onFingerprintError(i: Int, charSequence: CharSequence?) {
        // For code 5 the text and animation are left unchanged. Every other code appends the
        // supplied message to the failure text.
        if (i == 5) {
            return
        }
        tv_dec.text = "指纹验证失败${charSequence}"
        la_fingerprint2.playAnimation()
    }

    //指纹验证成功
    override fun onFingerprintSuccess() {
        la_fingerprint1.visibility = View.VISIBLE
        la_fingerprint1.playAnimation()
        // The token request waits for the success animation to end, so the animation finishes
        // before the screen closes.
        la_fingerprint1.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                tv_dec.text = "验证成功"
                requestAccessToken()
            }
        })
    }

    //指纹验证失败
    override fun onFingerprintFailed() {
        // Plays the same la_fingerprint2 animation as onFingerprintError, but with no message
        // appended.
        tv_dec.text = "指纹验证失败"
        la_fingerprint2.playAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fingerprint)
        initUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        fingerprintUiHelper?.release()
    }

    override fun onPause() {
        super.onPause()
        // Paired with startListening in onResume, so the sensor is used only while the screen is
        // in the foreground.
        fingerprintUiHelper.stopListening()
    }

    override fun onResume() {
        super.onResume()
        // Clears the previous result text each time the screen returns.
        tv_dec.text = ""
        //开启指纹识别
        fingerprintUiHelper.startListening()
    }

    override fun onStart() {
        super.onStart()
        // Only shows a warning; listening still starts in onResume.
        if (!fingerprintUiHelper.isFingerprintValid()) {
            val toast = Toast.makeText(this, "系统指纹已变更，请前往手机系统重新录入指纹后在解锁", Toast.LENGTH_SHORT)
            toast.show()
        }
        la_fingerprint2.playAnimation()
        // A non-empty "gesture" preference means a gesture is set up, so the link offers other
        // login methods and turns grey.
        if (!TextUtils.isEmpty(SpUtils.getString(IDaasApp.getInstance(), "gesture"))) {
            tv_no_open.text = "其他方式登录"
            tv_no_open.setTextColor(Color.parseColor("#808080"))
        }
        // Reinstalled on every onStart. The preference is checked again at click time, so a
        // gesture set in the meantime is honoured.
        tv_no_open.setOnClickListener {
            if (!TextUtils.isEmpty(SpUtils.getString(IDaasApp.getInstance(), "gesture"))) {
                showGestureDialog()
            } else {
                DialogUtils.showConfirmDialog(this, "", "指纹识别不通过，重新激活？", "", "", object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm(fragment: DialogFragment) {
                        fragment.dismiss()
                        // Confirming clears the stored account and starts ActivateAccountAct in a
                        // new, cleared task, so no earlier screen stays on the back stack.
                        AccountManager.clearAccount()
                        DialogUtils.startActivity(this@RemoteFingerprintActivity, ActivateAccountAct::class.java,
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        finish()
                    }

                    // Cancelling only dismisses the dialog; the fingerprint screen stays open.
                    override fun onCancel(fragment: DialogFragment) {
                        fragment.dismiss()
                    }

                })
            }
        }
    }

}
