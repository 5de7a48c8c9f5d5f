/*
 * Verifies a fingerprint for another app that opened this screen with a URI carrying package,
 * appid and apid. onCreate reads those values and sets up the toolbar and the FingerprintUiHelper
 * callback, onResume starts listening and onPause stops it, and onDestroy releases the helper. The
 * helper reports back through onSuccess, onFailed and onError. On success an auth code is fetched
 * and sent back to the calling package as a type=1 URI, while back press sends type=2. A link
 * offers gesture login when a gesture is saved, and account reactivation otherwise.
 */
package com.cydevio.security.moblie.remote.activity

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.ViewIds
import com.cydevio.security.moblie.account.AccountManager
import com.cydevio.security.moblie.activitys.ActivateAccountAct
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.CodeReponse
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.fingerprint.FingerprintUiHelper
import com.cydevio.security.moblie.ui.ConfirmDialog
import com.cydevio.security.moblie.utils.DialogUtils
import com.cydevio.security.moblie.utils.ImageLoader
import com.cydevio.security.moblie.utils.SpUtils
import com.cydevio.security.moblie.utils.ToastUtils
import com.cytavio.http.RetrofitClient
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/***
指纹验证
 */
class AuthFingerprintActivity : AppCompatActivity(), FingerprintUiHelper.FingerprintCallback {
    private val mSpInfo by lazy { IDaasApp.getInstance().spInfo }

    private val mFingerprintUiHelper: FingerprintUiHelper by lazy {
        FingerprintUiHelper(IDaasApp.getInstance())
    }
    /**
     * These are set only when the launching intent has data, so the screen must be opened with a
     * URI; reading them otherwise throws UninitializedPropertyAccessException.
     */
    private lateinit var thirdPackageName: String
    private lateinit var appid: String
    private lateinit var apid: String
    /**
     * Created on the first showGestureDialog call and reused on later ones.
     */
    private val dialog: Dialog by lazy {
        Dialog(this, R.style.ActionSheetDialogStyle)
    }

    private lateinit var view: View


    private fun loadLogo(logo: String?) {
        ImageLoader.load(
            this,
            logo,
            findViewById<ImageView>(ViewIds.Id.iv_logo),
            R.mipmap.ic_gesture
        )
    }

    /**
     * The intent is limited to the caller's package, and this activity finishes once it is
     * launched.
     */
    private fun startUri(uri: String) {
        val intent = Intent()
        intent.data = Uri.parse(uri)
        intent.setPackage(thirdPackageName)
        startActivity(intent)
        finish()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.Id.toolbar)
        toolbar.title = "指纹验证"
        setSupportActionBar(findViewById<Toolbar>(ViewIds.Id.toolbar))
        val actionBar = findViewById<android.support.v7.widget.Toolbar>(ViewIds.Id.toolbar)
        actionBar.navigationIcon = null
        loadLogo(mSpInfo?.logo_url)
        // Runs from onCreate, so the callback is in place before onResume calls startListening.
        mFingerprintUiHelper.setCallback(this)
    }


    private fun showGestureDialog() {
        view = LayoutInflater.from(this)
            .inflate(R.layout.change_gesture_layout, null)
        dialog.setContentView(view)
        val dialogWindow: Window = dialog.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes /*获取对话框当前的参数值*/
        // Full width together with bottom gravity makes the dialog a bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT /*宽度*/
        dialogWindow.attributes = lp
        dialog.show()

        view.findViewById<TextView>(R.id.change).setOnClickListener {
            dialog.cancel()
            val intent = Intent()
            // Hands the same package, appid and apid on to gesture verification, then leaves this
            // screen.
            intent.data = Uri.parse("securevendor://com.verify.gesture?package=" + thirdPackageName + "&appid=" + appid + "&apid=" + apid)
            startActivity(intent)
            finish()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.cancel()
        }


    }


    private fun requestCode() {
        DialogUtils.showLoading(this)
        // The getAuthCode call runs inside the emitter on the io thread, and its response is
        // emitted as the single item.
        Observable.create<ReponseServer<CodeReponse>>(ObservableOnSubscribe {
            val accessToken = AccountManager.getAccessToken()
            it.onNext(
                ApiClient.getInstance().getAuthCode(
                    accessToken,
                    appid,
                    apid
                )
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                DialogUtils.hideLoading(this)
                // A -5004 status shows a network error toast and returns early, so nothing is sent
                // back and the activity stays open.
                if (it.status == -5004) {
                    ToastUtils.showToast(R.string.err_network)
                    return@Consumer
                }
                // Only one of these is filled, but both are always sent: status 1000 with code
                // "abc" gives code=abc and an empty errormsg, and any other status gives an empty
                // code plus the server msg.
                var code = ""
                var errorMsg = ""
                if (it.status == 1000) {
                    code = it.response_body.code
                } else {
                    errorMsg = it.msg
                }
                // The base URL is included so the caller knows which server issued the code.
                val sbServerUrl = RetrofitClient.BASE_URL
                // Uri.encode keeps characters such as & or = inside a value from splitting the
                // query string.
                startUri("sdk://$thirdPackageName.securevendor.example?type=1&code=" + Uri.encode(code) + "&errormsg=" + Uri.encode(errorMsg) + "&server_url=" + Uri.encode(sbServerUrl))
                finish()
            })

    }

    override fun onError(errorCode: Int, errorMessage: CharSequence?) {
        // A canceled error is ignored, so the status text and animation stay unchanged.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return
        }
        findViewById<TextView>(ViewIds.Id.tv_dec).text = "指纹验证失败" + errorMessage
        findViewById<LottieAnimationView>(ViewIds.Id.la_fingerprint2).playAnimation()

    }

    override fun onSuccess() {
        findViewById<TextView>(ViewIds.Id.tv_dec).text = "验证成功"
        // The status text is updated before the request is sent; the loading dialog then covers
        // the wait for the network.
        requestCode()
    }

    override fun onFailed() {
        findViewById<TextView>(ViewIds.Id.tv_dec).text = "指纹验证失败"
        findViewById<LottieAnimationView>(ViewIds.Id.la_fingerprint2).playAnimation()

    }

    override fun onBackPressed() {
        // This replaces the default back behaviour: it returns to the caller with type=2 and no
        // code, and startUri finishes this activity.
        startUri("sdk://$thirdPackageName" + ".securevendor.example?type=2")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fingerprint)
        val data = intent.data
        if (null != data) {
            thirdPackageName = data.getQueryParameter("package")
            appid = data.getQueryParameter("appid")
            apid = data.getQueryParameter("apid")
        }
        initToolbar()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (null != mFingerprintUiHelper) {
            mFingerprintUiHelper.release()
        }

    }

    override fun onPause() {
        super.onPause()
        // Listening is tied to the foreground: stopped here and restarted in onResume.
        mFingerprintUiHelper.stopListening()
    }

    override fun onResume() {
        super.onResume()
        // Clears any message left from an earlier attempt each time the screen returns.
        findViewById<TextView>(ViewIds.Id.tv_dec).text = ""
        mFingerprintUiHelper.startListening()
    }


    override fun onStart() {
        super.onStart()
        // When the fingerprint is not valid, only a toast is shown; the animation and the link
        // setup below still run.
        if (!mFingerprintUiHelper.isFingerprintValid()) {
            val toast = Toast.makeText(
                this, "系统指纹已变更，请前往手机系统重新录入指纹后在解锁",
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
        findViewById<LottieAnimationView>(ViewIds.Id.la_fingerprint2).playAnimation()
        // A saved "gesture" value means gesture login is available, so the link is relabeled and
        // shown in gray.
        if (!TextUtils.isEmpty(SpUtils.getValue(IDaasApp.getInstance(), "gesture"))) {
            findViewById<TextView>(ViewIds.Id.tv_no_open).text = "其他方式登录"
            findViewById<TextView>(ViewIds.Id.tv_no_open).setTextColor(Color.parseColor("#808080"))
        }
        findViewById<TextView>(ViewIds.Id.tv_no_open).setOnClickListener {
            //打开手势
            if (!TextUtils.isEmpty(SpUtils.getValue(IDaasApp.getInstance(), "gesture"))) {
                showGestureDialog()
            } else {
                // When no gesture is saved, the only fallback offered is reactivating the account.
                DialogUtils.showConfirmDialog(this, "", "指纹识别不通过，重新激活？",
                    "",
                    "", object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm(dialog: DialogFragment) {
                            // The caller's package is stored in the app-wide authUrl before the
                            // account is cleared.
                            IDaasApp.getInstance().authUrl = thirdPackageName
                            dialog.dismiss()
                            AccountManager.clearAccount()
                            // NEW_TASK together with CLEAR_TASK removes the existing task, so
                            // activation starts on a fresh stack.
                            DialogUtils.startActivity(
                                this@AuthFingerprintActivity,
                                ActivateAccountAct::class.java,
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            finish()
                        }

                        override fun onCancel(dialog: DialogFragment) {
                            dialog.dismiss()

                        }

                    })
            }
        }

    }


}
