/*
 * Shows the current user's profile from the User saved app-wide and offers three actions: edit the
 * phone number, open the other-accounts list, and unbind the device. Profile fields are filled in
 * onResume. initData wires the click handlers and subscribes to RefreshAccountEvent on EventBus to
 * keep the other-account count current, storing that subscription in disposable for onDestroy.
 * Unbinding first asks for confirmation, then calls the server. A passing status, or status 9008,
 * clears the stored account and opens ActivateAccountAct.
 */
package com.cydevio.security.moblie.activitys

import android.app.DialogFragment
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.ViewIds
import com.cydevio.security.moblie.core.AccountManager
import com.cydevio.security.moblie.core.EventBus
import com.cydevio.security.moblie.activitys.base.BaseActivity
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.RefreshAccountEvent
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.data.bean.User
import com.cydevio.security.moblie.constant.PhoneEditMode
import com.cydevio.security.moblie.util.DialogUtils
import com.cydevio.security.moblie.ui.ConfirmDialog
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class UserMessageAct : BaseActivity() {


    /**
     * Looked up once, on first use, and then reused for the rest of the activity's life.
     */
    private val user: User? by lazy { IDaasApp.getInstance().getUser() };
    private var disposable: Disposable? = null

    /**
     * 解绑设备
     */
    private fun unbindDevice() {
        // Holds the unbind request's subscription.
        val compositeDisposable = CompositeDisposable()
        val apiClient = ApiClient.getInstance()
        DialogUtils.showLoading(this)
        compositeDisposable.add(
                apiClient.unbindDevice(AccountManager.getAccessToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(object : Predicate<ReponseServer<String>> {
                            // The loading dialog is hidden for every response that reaches this
                            // test, before its status is examined. Only status 0 or 1000 passes on
                            // to onNext; every other status is dropped here after its own
                            // handling.
                            override fun test(it: ReponseServer<String>): Boolean {
                                DialogUtils.hideLoading(this@UserMessageAct)
                                val status = it.status
                                var message = ""
                                when (status) {
                                    0, 1000 -> return true
                                    // For 9008 the account is cleared and the activation screen is
                                    // opened right here, with no toast. Unlike the success path,
                                    // this activity is not finished.
                                    9008 -> {
                                        AccountManager.clearAccount()
                                        DialogUtils.startActivityWithFlag(this@UserMessageAct, ActivateAccountAct::class.java, 0)
                                        return false
                                    }
                                    9019 -> message = IDaasApp.getInstance().getString(R.string.err_account_locked)
                                    -5004 -> message = IDaasApp.getInstance().getString(R.string.err_network)
                                    else -> message = "解除绑定失败$status"
                                }
                                DialogUtils.showToast(message)
                                return false
                            }
                        })
                        .subscribeWith(object : DisposableObserver<ReponseServer<String>>() {
                            override fun onComplete() {

                            }

                            // Only responses that passed the filter arrive here. finish() after
                            // opening the activation screen keeps the cleared profile out of the
                            // back stack.
                            override fun onNext(t: ReponseServer<String>) {
                                AccountManager.clearAccount()
                                DialogUtils.startActivityWithFlag(this@UserMessageAct, ActivateAccountAct::class.java, 0)
                                finish();
                            }

                            override fun onError(e: Throwable) {

                            }
                        })
        )
    }

    /**
     * 打开手机号编辑界面
     */
    private fun openPhoneEdit() {
        // An empty or null phone number means none is bound yet, so the mode is BIND. Otherwise
        // the mode is UPDATE, and the current number is passed as "key".
        val bindPhone = TextUtils.isEmpty(user!!.getPhone())
        val bundle = Bundle()
        bundle.putInt("position", if (bindPhone) PhoneEditMode.BIND else PhoneEditMode.UPDATE)
        bundle.putString("key", user!!.getPhone())
        DialogUtils.startActivityWithBundle(this, UpdateUerPhoneAct::class.java, bundle)
    }

    /**
     * 打开多账户界面
     */
    private fun openMultipleAccounts() {
        DialogUtils.startActivity(this, MultipleAccountsAct::class.java)
    }

    override fun initData(bundle: Bundle?) {
        val accounts = user?.accounts
        // The other-accounts row, and its click handler, appear only when the list is non-empty.
        if (accounts != null && !accounts.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.id.otherAccountLl).visibility = View.VISIBLE
            // One account is left out of the count, so 3 accounts display "2".
            findViewById<TextView>(ViewIds.id.accountNumberTv).text = (accounts?.size!! - 1).toString()
            findViewById<LinearLayout>(ViewIds.id.otherAccountLl).setOnClickListener { openMultipleAccounts() }
        }
        // For a readonly user the edit icon is hidden. Its listener is still attached, but a GONE
        // view cannot be clicked.
        findViewById<ImageView>(ViewIds.id.modifyPhone).visibility = if (user!!.readonly) View.GONE else View.VISIBLE
        findViewById<ImageView>(ViewIds.id.modifyPhone).setOnClickListener { openPhoneEdit() }
        findViewById<TextView>(ViewIds.id.deleteDevices).setOnClickListener {
            // Confirming runs unbindDevice. Cancelling dismisses the dialog explicitly.
            DialogUtils.showConfirmDialog(this@UserMessageAct, "", "此操作将会删除您手机内的账户信息，确定要解除绑定？", "解除绑定", "", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm(dialog: DialogFragment) {
                    unbindDevice()
                }

                override fun onCancel(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
        }
        // Later count changes arrive as RefreshAccountEvent. accountNumber is displayed as given,
        // without the minus-one adjustment made in the initial count.
        EventBus.getInstance().toObservable(RefreshAccountEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RefreshAccountEvent> {
                    override fun onComplete() {

                    }

                    override fun onNext(t: RefreshAccountEvent) {
                        findViewById<TextView>(ViewIds.id.accountNumberTv).text = t.accountNumber.toString()

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored so that onDestroy can dispose of the event subscription.
                        disposable = d
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_message
    }

    override fun initView() {
        setupToolbar(R.id.toolbar, R.mipmap.back, "个人信息")
    }

    override fun afterStart() {

    }

    override fun onDestroy() {
        super.onDestroy()
        if (!disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The fields are rewritten every time the screen resumes, always from the User captured by
        // the lazy property.
        if (null != user) {
            findViewById<TextView>(ViewIds.id.nickname).text = user?.getRealname()
            findViewById<TextView>(ViewIds.id.department).text = user?.getDepartment()
            findViewById<TextView>(ViewIds.id.email).text = user?.getEmail()
            findViewById<TextView>(ViewIds.id.username).text = user?.getEmployeenum()
            findViewById<TextView>(ViewIds.id.phoneNum).text = user?.getPhone()
        }
    }
}
