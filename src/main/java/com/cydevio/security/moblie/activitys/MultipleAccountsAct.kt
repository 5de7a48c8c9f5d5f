/*
 * Shows the signed-in user's identity accounts as fetched from the server and, when an "authToken"
 * extra is present, lets the user pick one and forwards it to AuthAty. initData reads the token,
 * uses one blank-or-not test to set both the confirm button's visibility and the adapter's mode,
 * and then starts loadAccounts. The fetched User is saved app-wide and its accounts are handed to
 * the adapter. The request's subscription is kept in disposable so that onDestroy can cancel it.
 */
package com.cydevio.security.moblie.activitys

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.R
import com.cydevio.security.moblie.ViewIds
import com.cydevio.security.moblie.core.AccountManager
import com.cydevio.security.moblie.activitys.base.BaseActivity
import com.cydevio.security.moblie.adapter.AccountAdapter
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.data.bean.ReponseServer
import com.cydevio.security.moblie.data.bean.User
import com.cydevio.security.moblie.util.DialogUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

class MultipleAccountsAct : BaseActivity() {

    private lateinit var adapter: AccountAdapter
    private var disposable: Disposable? = null
    private var authToken: String? = null

    /**
     * Lets through only status 0 or 1000. Any other status is dropped silently, so the list stays
     * empty and no message is shown.
     */
    private object StatusFilter : Predicate<ReponseServer<User>> {
        override fun test(it: ReponseServer<User>) = it.status == 0 || it.status == 1000
    }

    /**
     * Unwraps response_body so the observer receives the User itself rather than the envelope.
     */
    private object UserExtractor : Function<ReponseServer<User>, User> {
        override fun apply(it: ReponseServer<User>): User = it.response_body
    }

    override fun initData(bundle: Bundle?) {
        authToken = intent.getStringExtra("authToken")
        val sureBtn = findViewById<Button>(ViewIds.id.sureBtn)
        // A null, empty or whitespace-only token means the screen is for browsing only, so the
        // confirm button is hidden. For example, "  " gives GONE.
        sureBtn.visibility = if (authToken.isNullOrBlank()) View.GONE else View.VISIBLE
        // Passes the same non-blank token test to the adapter, so the adapter's mode always agrees
        // with whether the confirm button is shown.
        adapter = AccountAdapter(this, !authToken.isNullOrBlank())
        findViewById<RecyclerView>(ViewIds.id.recyclerView).adapter = adapter
        findViewById<Button>(ViewIds.id.sureBtn).setOnClickListener {
            // Reads the selection at click time, then forwards the token and that account's userId
            // under the "bundle_authtoken" key. finish() closes this screen so Back does not
            // return to it.
            val account = adapter.getSelectedAccount()
            val mBundle = Bundle()
            mBundle.putString("authToken", authToken)
            mBundle.putString("user_id", account.userId)
            DialogUtils.startActivityWithBundleKey(this, AuthAty::class.java, mBundle, "bundle_authtoken")
            finish()
        }
        loadAccounts()
    }


    override fun getLayoutId(): Int {
        return R.layout.act_multiple_account
    }

    override fun initView() {
        checkAppLock()
    }

    override fun afterStart() {
        // The title uses the same token test. It depends on authToken already having been read in
        // initData; before that it is null and the first title is chosen.
        setupToolbar(R.id.toolbar, R.mipmap.back, if (authToken.isNullOrBlank()) {
            "其他身份账号"
        } else {
            "选择身份账号"
        })
    }

    private fun checkAppLock() {
        // Only attaches a LinearLayoutManager. A RecyclerView needs a layout manager before it can
        // lay out any items.
        findViewById<RecyclerView>(ViewIds.id.recyclerView).layoutManager = LinearLayoutManager(this@MultipleAccountsAct)
    }

    private fun loadAccounts() {
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // because onNext updates the adapter.
        val access_token = AccountManager.getAccessToken();
        ApiClient.getInstance()
                .getUserInfo(access_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(StatusFilter)
                .map(UserExtractor)
                .subscribe(object : Observer<User> {
                    override fun onComplete() {

                    }

                    override fun onNext(it: User) {
                        // The whole User is stored app-wide before the list is filled, so screens
                        // that read it back get the newly fetched data.
                        IDaasApp.getInstance().saveUser(it)
                        val accounts = it.accounts
                        adapter.setAccounts(accounts)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so that onDestroy can cancel a request that is still in flight.
                        disposable = d
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // disposable stays null if the subscription never began, so the null check comes before
        // isDisposed.
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
