/*
 * Stores the app's persistent settings in the default MMKV key-value store: server and SDP
 * addresses, the refresh token, gesture lock state, the signed-in User and properties. Scalars go
 * straight to one MMKV key each, and User and PropertiesInfo are stored as Parcelables. The user
 * id and protect type pass through ApiV1 encryption on save and decryption on read. Lists are
 * spread over one key per item plus a size key, written by setArray and read by getArray.
 */
package com.cydevio.security.mobile.ext

import android.app.Application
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

    /**
     * MMKV must be initialized before the default store is first opened, which happens lazily
     * through mk or directly in getArray and isContainsKey.
     */
    init {
        MMKV.initialize(context)
    }

    val gson: Gson by lazy {
        Gson()
    }

    val mk: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    // Falls back to a fresh instance when nothing is stored under the key
    private inline fun <reified T : Parcelable> getObject(key: String): T {
        // The fallback needs T to have a no-argument constructor. User has one because every
        // constructor parameter has a default, so getUser returns a User with all-empty strings
        // when nothing is saved.
        return mk.decodeParcelable(key, T::class.java, null) ?: T::class.java.newInstance()
    }

    /**
     * Reads the count from key+ARRAY_SIZE_KEY, then JSON from key+0, key+1 and so on. Missing
     * entries and ones Gson can't parse are skipped. So with a size of 3 and a bad key+1, the
     * result holds 2 items.
     */
    private fun <T> getArray(key: String, clazz: Class<T>): List<T?> {
        val mk = MMKV.defaultMMKV()
        val array: MutableList<T?> = ArrayList()
        val size = mk.decodeInt(key + ARRAY_SIZE_KEY, 0)

        (0 until size).forEach { index ->
            val value: String? = mk.decodeString(key + index, null)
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
        // The commit happens only when the key exists, so removing an absent key does nothing.
        if (mk.containsKey(key)) mk.remove(key).commit()
    }

    private fun <T : Parcelable> saveObject(key: String, bean: T) {
        mk.encode(key, bean)
    }

    fun clearAll() {
        mk.clearAll()
    }

    fun clearGestureErrorCount() {
        // Writes 0 rather than removing the key; getGestureErrorCount reads 0 in both cases.
        saveGestureErrorCount(0)
    }

    /**
     * Clears the user's identity, protect type, OTP delay and gesture lock. Server URLs, SDP
     * addresses, the refresh token, properties and the notify flag stay stored.
     */
    fun deleteUser() {
        mk.remove(USER)
            .remove(USER_ID)
            .remove(PROTECT_KEY)
            .remove(OTP_DELAY_TIME)
            .remove(GESTURE_ERROR_COUNT)
            .remove(GESTURE)
    }

    fun getEndPoint(): String = mk.decodeString(SDP_ENDPOINT, "")

    fun getGesture(): String = mk.decodeString(GESTURE, "")

    fun getGestureErrorCount(): Int = mk.decodeInt(GESTURE_ERROR_COUNT, 0)

    fun getMtdUrl(): String = mk.decodeString(MTD_URL, "")

    fun getOtpDelayTime(): Long = mk.decodeLong(OTP_DELAY_TIME, 0)

    fun getPropertiesInfo(): PropertiesInfo {
        return getObject(PROPERTIES_INFO)
    }

    fun getProtectType(): Int {
        // The stored value is encrypted text. Any failure turning the decrypted result into an Int
        // falls back to PROTECT_NONE through the catch.
        val desType = ApiV1.commonDecryptData(context, mk.decodeString(PROTECT_KEY))
        return try {
            desType.toInt()
        } catch (ignore: Exception) {
            ProtectType.PROTECT_NONE.type
        }
    }

    fun getRefreshToken(): String = mk.decodeString(REFRESH_TOKEN, "")

    fun getSdpAddress(): Triple<String, String, String> {
        return Triple(
            mk.decodeString(SDP_SERVER_IP, ""),
            mk.decodeString(SDP_CLIENT_IP, ""),
            mk.decodeString(SDP_CLIENT_IPV6, "")
        )
    }

    fun getServerUrl(): String = mk.decodeString(SERVER_URL, "")

    fun getUser(): User {
        return getObject(USER)
    }

    fun getUserId(): String {
        val tmp: String = mk.decodeString(USER_ID, "")
        // An empty stored id is returned as is, without decrypting. A decryption that yields null
        // also gives an empty string.
        return if (tmp.isNotEmpty()) {
            ApiV1.commonDecryptData(context, tmp) ?: ""
        } else {
            tmp
        }
    }

    fun hasProtectType(): Boolean {
        // True for any stored protect type except PROTECT_NONE, including the fallback case in
        // getProtectType.
        return ProtectType.PROTECT_NONE.type != getProtectType()
    }

    fun isContainsKey(key: String): Boolean {
        return MMKV.defaultMMKV().containsKey(key)
    }

    fun isUserNotifyResolve(): Boolean {
        // Reads true until userNotifyEnable first writes this key.
        return mk.decodeBool(USER_NOTIFY_REJECT, true)
    }

    fun removeGesture() {
        mk.remove(GESTURE)
    }

    fun removeUser() {
        removeKey(USER)
    }

    fun saveEndPoint(endPoint: String) {
        mk.encode(SDP_ENDPOINT, endPoint)
    }

    fun saveGesture(gesture: String) {
        mk.encode(GESTURE, gesture)
    }

    fun saveGestureErrorCount(errorCount: Int) {
        mk.encode(GESTURE_ERROR_COUNT, errorCount)
    }

    fun saveMtdUrl(url: String) {
        mk.encode(MTD_URL, url)
    }

    fun saveOtpDelayTime(delayTime: Long) {
        mk.encode(OTP_DELAY_TIME, delayTime)
    }

    fun savePropertiesInfo(bean: PropertiesInfo) {
        mk.encode(PROPERTIES_INFO, bean)
        // The server's MTD address (a relative one joins the server's) starts MTD and is saved as MTD_URL
        if (bean.needMTDReport()) (context.applicationContext as Application).initMTD(bean.mtdExternalUrl, this)
    }

    fun saveProtectType(protectType: Int) {
        // Saves the encrypted decimal text of the number, which getProtectType decrypts and parses
        // back.
        mk.encode(PROTECT_KEY, ApiV1.commonEncryptData(context, protectType.toString()))
    }

    fun saveRefreshToken(refreshToken: String?) {
        // A null token is ignored, so the previously saved token stays.
        refreshToken?.let {
            mk.encode(REFRESH_TOKEN, it)
        }
    }

    /**
     * getSdpAddress returns these three in the same order as a Triple, with each one empty when
     * unset.
     */
    fun saveSdpAddress(serverIp: String, clientIp: String, clientIpV6: String) {
        mk.encode(SDP_SERVER_IP, serverIp)
        mk.encode(SDP_CLIENT_IP, clientIp)
        mk.encode(SDP_CLIENT_IPV6, clientIpV6)
    }

    fun saveServerUrl(url: String) {
        mk.encode(SERVER_URL, url)
    }

    fun saveUser(user: User) {
        mk.encode(USER, user)
    }

    fun saveUserId(userId: String) {
        // Only the encrypted form is kept; getUserId reverses it.
        mk.encode(USER_ID, ApiV1.commonEncryptData(context, userId))
    }

    fun <T> setArray(list: List<T?>, key: String): Boolean {
        if (list.isEmpty()) {
            mk.encode(key + ARRAY_SIZE_KEY, 0)
            val length = mk.decodeInt(key + ARRAY_SIZE_KEY, 0)
            for (i in 0 until length) {
                if (mk.decodeString(key + i, null) != null) {
                    mk.remove(key + i)
                }
            }
        } else {
            // For key "list" and two items, "listARRAY_SIZE_KEY" holds 2, and "list0" and "list1"
            // hold each item's JSON. getArray reads back only as many entries as the size key
            // says.
            mk.encode(key + ARRAY_SIZE_KEY, list.size)
            (list.indices).forEach { i ->
                mk.remove(key + i)
                mk.remove(gson.toJson(list[i]))
                mk.encode(key + i, gson.toJson(list[i]))
            }
        }
        return mk.commit()
    }

    fun userNotifyEnable(enable: Boolean) {
        mk.encode(USER_NOTIFY_REJECT, enable)
    }

    companion object {
        private const val ARRAY_SIZE_KEY = "ARRAY_SIZE_KEY"
        private const val GESTURE_ERROR_COUNT = "GESTURE_ERROR_COUNT"
        private const val GESTURE = "GESTURE"
        private const val MTD_URL = "MTD_URL"
        private const val OTP_DELAY_TIME = "OTP_DELAY_TIME"
        /**
         * The key text stored in MMKV is PROPERTIES_KEY, not the constant's own name.
         */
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
