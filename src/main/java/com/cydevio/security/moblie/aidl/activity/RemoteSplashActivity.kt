/*
 * Serves as a splash screen for a request from another app. After a one-second delay it sends a
 * user who is not logged in to account activation, and a logged-in user to the verification screen
 * picked by the stored protect type. A receiver registered in onCreate handles two actions. On
 * auth it sends the token and phone back through a category=2 deep link and closes. On verify it
 * reopens verification. A later onResume sends a category=3 link and finishes. The receiver is
 * unregistered in onDestroy.
 */
package com.cydevio.security.moblie.aidl.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.activitys.ActivateAccountAct
import com.cydevio.security.moblie.activitys.IDaasAty
import com.cydevio.security.moblie.manager.AccountManager
import com.cydevio.security.moblie.manager.AppExitHelper
import com.cydevio.security.moblie.utils.DialogUtils
import com.cydevio.security.moblie.utils.SpUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RemoteSplashActivity : AppCompatActivity() {

    /**
     * Taken from the "package" extra and used both as the deep link host prefix and as the target
     * package.
     */
    private var packageName: String? = ""
    /**
     * Stays false through the first onResume, so the category=3 branch runs only on later resumes.
     */
    private var isResumed: Boolean = false
    private val remoteBroadcastReceiver by lazy { RemoteBroadcast() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageName = intent.getStringExtra("package")
        val filter = IntentFilter()
        filter.addAction("action.cydevio.remote.auth")
        filter.addAction("action.cydevio.remote.verify")
        // Registered before startJump so broadcasts sent from the screens it opens are caught. Not
        // exported, so other apps cannot deliver these actions.
        registerReceiver(remoteBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        startJump()
    }

    private fun startJump() {
        // Emits once after one second; observeOn moves the callback to the main thread, where
        // activities can be started.
        Observable
                .timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!AccountManager.isLoggedIn()) {
                        val b = Bundle().apply {
                            this.putBoolean("remote", true)
                        }
                        DialogUtils.startActivity(this, ActivateAccountAct::class.java, b)
                    } else {
                        navigateByProtectType()
                    }
                }
    }

    /**
     * 按保护方式打开对应的验证界面
     */
    private fun navigateByProtectType() {
        // For example, 0 opens IDaasAty, 1 opens the gesture screen, and 2 or 3 open the
        // fingerprint screen. Any other value opens nothing.
        val protectType = SpUtils.getInt(this, "app_protect_type")
        when (protectType) {
            0 -> DialogUtils.startActivity(this, IDaasAty::class.java)
            1 -> DialogUtils.startActivity(this, RemoteGestureVerifyActivity::class.java)//手势
            2, 3 -> DialogUtils.startActivity(this, RemoteFingerprintActivity::class.java)//指纹
        }
    }

    inner class RemoteBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action.cydevio.remote.auth" -> {
                    val phone = IDaasApp.getInstance().user?.phone ?: ""
                    val token = intent?.getStringExtra("token")
                    val uri = Uri.parse("cydevio://$packageName.sdk/empty?category=2&token=$token&phone=$phone")
                    startActivity(Intent().apply { data = uri; setPackage(packageName) })
                    ActivateAccountAct.isRemote = false
                    finish()
                    // Runs after finish so the remaining activities, except IDaasAty, are closed
                    // too.
                    AppExitHelper.finishAllExcept(IDaasAty::class.java)
                }
                "action.cydevio.remote.verify" -> {
                    navigateByProtectType()
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlike the auth link, this intent sets no package and resolves by its data URI alone.
        val uri = Uri.parse("cydevio://$packageName.sdk/empty?category=3")
        if (isResumed) {
            startActivity(Intent().apply { data = uri })
            ActivateAccountAct.isRemote = false
            finish()
        }
        isResumed = true
    }

    companion object
}
