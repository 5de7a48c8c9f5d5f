/*
 * Exposes a bound-service binder that lets other processes read the saved access token and user
 * phone, remove the token, and register or unregister StatusCallback listeners. deleteDevices
 * starts a status refresh: with a stored account the server is asked on an io thread and the
 * result is handled on the main thread, while without one the status is treated as logged out at
 * once. Either way dispatchStatus fans the outcome out to every callback in remoteCallbackList,
 * the one piece of state shared between register, unregister and the broadcast.
 */
package com.cydevio.security.moblie.aidl.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import android.util.Log
import com.cydevio.security.moblie.AidlStub
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.StatusCallback
import com.cydevio.security.moblie.account.AccountManager
import com.cydevio.security.moblie.data.ApiClient
import com.cydevio.security.moblie.utils.SpUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AidlServices : Service() {
    private val logTag = "AidlServices"

    /**
     * RemoteCallbackList keeps callbacks across process boundaries and drops any whose host
     * process dies, so unregister is not the only way an entry leaves.
     */
    private val remoteCallbackList: RemoteCallbackList<StatusCallback> by lazy { RemoteCallbackList<StatusCallback>() }

    private val binder = object : AidlStub.Stub() {
        override fun getToken(): MutableMap<String, String> {
            Log.i(logTag, "getToken")
            // The empty-string default means the returned map still has a "token" entry when
            // nothing was saved.
            val accessToken =
                SpUtils.getString(IDaasApp.getInstance(), "access_token", "")
            val phone = IDaasApp.getInstance().user.phone
            return mutableMapOf(Pair("token", accessToken), Pair("phone", phone))
        }

        override fun register(statusCallback: StatusCallback) {
            remoteCallbackList.register(statusCallback)
        }

        override fun unregister(statusCallback: StatusCallback) {
            remoteCallbackList.unregister(statusCallback)
        }

        override fun logout(): Boolean {
            Log.i(logTag, "logout")
            // Only the stored token is removed; no callback is notified from here.
            SpUtils.remove(IDaasApp.getInstance(), "access_token")
            return true
        }

        override fun deleteDevices() {
            Log.i(logTag, "deleteDevices")
            // The result reaches the caller later, through the registered callbacks, not through
            // this method's return.
            refreshStatus()
        }
    }

    private fun dispatchStatus(isLogout: Boolean) {
        if (isLogout) {
            AccountManager.clearAccount()
        }
        // The returned count fixes how many items getBroadcastItem can index during this
        // broadcast; zero means nobody is registered.
        val beginBroadcast = remoteCallbackList.beginBroadcast()
        if (beginBroadcast == 0) {
            return
        }
        // The finally block makes sure finishBroadcast runs even if a callback throws, since every
        // beginBroadcast must be closed before the next one.
        try {
            for (currentIndex in 0 until beginBroadcast) {
                val callback = remoteCallbackList.getBroadcastItem(currentIndex)
                callback.onStatusChanged(isLogout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            remoteCallbackList.finishBroadcast()
        }

    }

    private fun refreshStatus() {
        if (AccountManager.hasAccount()) {
            // Network work runs on the io scheduler and the result is observed on the main thread,
            // so dispatchStatus always runs there; a failure is only logged and no callback fires.
            ApiClient.getInstance().checkStatus(
                AccountManager.getAccessToken()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // these statuses mean the device is no longer bound, so the account is cleared
                    val isRemoved =
                        it.status == 0 || it.status == 1000 || it.status == 9008
                    dispatchStatus(isRemoved)
                }, Consumer<Throwable> {
                    Log.e(logTag, "checkStatus failed", it)
                })
        } else {
            // With no account there is nothing to check, so callbacks are told the status is
            // logged out.
            dispatchStatus(true)
        }

    }


    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        stopSelf()
        super.onDestroy()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY: the system does not recreate this service after killing it.
        return Service.START_NOT_STICKY
    }
}
