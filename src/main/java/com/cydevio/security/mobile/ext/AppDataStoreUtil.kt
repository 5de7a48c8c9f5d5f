package com.cydevio.security.mobile.ext

import android.content.Context
import android.os.Parcelable
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.bean.User
import com.cydevio.cytavio.sdk.ApiV1
import org.koin.core.component.KoinComponent
import java.util.ArrayList

class AppDataStoreUtil(private val context: Context): KoinComponent {

    init {
        MMKV.r(context)
    }

    val gson: Gson by lazy {
        Gson()
    }

    val mk: MMKV by lazy {
        MMKV.k()
    }

    // Falls back to a fresh instance when nothing is stored under the key
    private inline fun <reified T : Parcelable> getObject(key: String): T {
        return mk.f(key, T::class.java, null) ?: T::class.java.newInstance()
    }

    /**
     * Items live under key + index and the count under key + ARRAY_SIZE_KEY. For key "list" with
     * two items, that is "list0", "list1" and "listARRAY_SIZE_KEY". Missing entries and entries
     * Gson cannot parse are skipped, so the result can be shorter than the stored count.
     */
    private fun <T> getArray(key: String, clazz: Class<T>): List<T?> {
        val mk = MMKV.k()
        val array: MutableList<T?> = ArrayList()
        val size = mk.d(key + ARRAY_SIZE_KEY, 0)

        (0 until size).forEach { index ->
            val value: String? = mk.h(key + index, null)
            value?.let {
                try {
                    array.add(gson.fromJson(it, clazz))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return array
    }

    private fun removeKey(key: String) {
        if (mk.b(key)) mk.remove(key).commit()
    }

    private fun <T : Parcelable> saveObject(key: String, bean: T) {
        mk.n(key, bean)
    }

    fun clearAll() {
        mk.clearAll()
    }

    fun clearGestureErrorCount() {
        saveGestureErrorCount(0)
    }

    /**
     * Only per-user entries are dropped. Server URL, endpoint, SDP addresses, refresh token and
     * properties stay, so the app can sign in again without setup.
     */
    fun deleteUser() {
        mk.remove(USER)
            .remove(USER_ID)
            .remove(PROTECT_KEY)
            .remove(OTP_DELAY_TIME)
            .remove(GESTURE_ERROR_COUNT)
            .remove(GESTURE)
    }

    fun getEndPoint(): String = mk.h(SDP_ENDPOINT, "")

    fun getGesture(): String = mk.h(GESTURE, "")

    fun getGestureErrorCount(): Int = mk.d(GESTURE_ERROR_COUNT, 0)

    fun getMtdUrl(): String = mk.h(MTD_URL, "")

    fun getOtpDelayTime(): Long = mk.e(OTP_DELAY_TIME, 0)

    fun getPropertiesInfo(): PropertiesInfo {
        return getObject(PROPERTIES_INFO)
    }

    /**
     * Any failure to turn the decrypted value into an Int, including nothing being stored, yields
     * PROTECT_NONE and never an exception.
     */
    fun getProtectType(): Int {
        val desType = ApiV1.commonDecryptData(context, mk.g(PROTECT_KEY))
        return try {
            desType.toInt()
        } catch (ignore: Exception) {
            ProtectType.PROTECT_NONE.type
        }
    }

    fun getRefreshToken(): String = mk.h(REFRESH_TOKEN, "")

    fun getSdpAddress(): Triple<String, String, String> {
        return Triple(
            mk.h(SDP_SERVER_IP, ""),
            mk.h(SDP_CLIENT_IP, ""),
            mk.h(SDP_CLIENT_IPV6, "")
        )
    }

    fun getServerUrl(): String = mk.h(SERVER_URL, "")

    fun getUser(): User {
        return getObject(USER)
    }

    /**
     * An empty stored value is returned as it is without decrypting. If decryption gives null, the
     * result is "".
     */
    fun getUserId(): String {
        val tmp: String = mk.h(USER_ID, "")
        return if (tmp.isNotEmpty()) {
            ApiV1.commonDecryptData(context, tmp) ?: ""
        } else {
            tmp
        }
    }

    fun hasProtectType(): Boolean {
        return ProtectType.PROTECT_NONE.type != getProtectType()
    }

    fun isContainsKey(key: String): Boolean {
        return MMKV.k().b(key)
    }

    /**
     * When nothing has been stored, this defaults to true.
     */
    fun isUserNotifyResolve(): Boolean {
        return mk.c(USER_NOTIFY_REJECT, true)
    }

    fun removeGesture() {
        mk.remove(GESTURE)
    }

    fun removeUser() {
        removeKey(USER)
    }

    fun saveEndPoint(endPoint: String) {
        mk.o(SDP_ENDPOINT, endPoint)
    }

    fun saveGesture(gesture: String) {
        mk.o(GESTURE, gesture)
    }

    fun saveGestureErrorCount(errorCount: Int) {
        mk.l(GESTURE_ERROR_COUNT, errorCount)
    }

    fun saveMtdUrl(url: String) {
        mk.o(MTD_URL, url)
    }

    fun saveOtpDelayTime(delayTime: Long) {
        mk.m(OTP_DELAY_TIME, delayTime)
    }

    fun savePropertiesInfo(bean: PropertiesInfo) {
        mk.n(PROPERTIES_INFO, bean)
    }

    fun saveProtectType(protectType: Int) {
        mk.o(PROTECT_KEY, ApiV1.commonEncryptData(context, protectType.toString()))
    }

    /**
     * A null token leaves the previously saved token in place instead of clearing it.
     */
    fun saveRefreshToken(refreshToken: String?) {
        refreshToken?.let {
            mk.o(REFRESH_TOKEN, it)
        }
    }

    fun saveSdpAddress(serverIp: String, clientIp: String, clientIpV6: String) {
        mk.o(SDP_SERVER_IP, serverIp)
        mk.o(SDP_CLIENT_IP, clientIp)
        mk.o(SDP_CLIENT_IPV6, clientIpV6)
    }

    fun saveServerUrl(url: String) {
        mk.o(SERVER_URL, url)
    }

    fun saveUser(user: User) {
        mk.n(USER, user)
    }

    fun saveUserId(userId: String) {
        mk.o(USER_ID, ApiV1.commonEncryptData(context, userId))
    }

    /**
     * Writes the count first, then each item under key + index, as JSON. Slots past the new list
     * size are left as they are, but getArray reads only up to the stored count.
     */
    fun <T> setArray(list: List<T?>, key: String): Boolean {
        if (list.isEmpty()) {
            mk.l(key + ARRAY_SIZE_KEY, 0)
            val length = mk.d(key + ARRAY_SIZE_KEY, 0)
            for (i in 0 until length) {
                if (mk.h(key + i, null) != null) {
                    mk.remove(key + i)
                }
            }
        } else {
            mk.l(key + ARRAY_SIZE_KEY, list.size)
            (list.indices).forEach { i ->
                mk.remove(key + i)
                mk.remove(gson.toJson(list[i]))
                mk.o(key + i, gson.toJson(list[i]))
            }
        }
        return mk.commit()
    }

    fun userNotifyEnable(enable: Boolean) {
        mk.q(USER_NOTIFY_REJECT, enable)
    }

    companion object {
        private const val ARRAY_SIZE_KEY = "ARRAY_SIZE_KEY"
        private const val GESTURE_ERROR_COUNT = "GESTURE_ERROR_COUNT"
        private const val GESTURE = "GESTURE"
        private const val MTD_URL = "MTD_URL"
        private const val OTP_DELAY_TIME = "OTP_DELAY_TIME"
        private const val PROPERTIES_INFO = "PROPERTIES_KEY"
        private const val PROTECT_KEY = "PROTECT_KEY"
        private const val REFRESH_TOKEN = "REFRESH_TOKEN"
        private const val SDP_CLIENT_IP = "SDP_CLIENT_IP"
        private const val SDP_CLIENT_IPV6 = "SDP_CLIENT_IPV6"
        private const val SDP_ENDPOINT = "SDP_ENDPOINT"
        private const val SDP_SERVER_IP = "SDP_SERVER_IP"
        private const val SERVER_URL = "SERVER_URL"
        private const val USER = "USER"
        private const val USER_ID = "USER_ID"
        private const val USER_NOTIFY_REJECT = "USER_NOTIFY_REJECT"
    }
}
