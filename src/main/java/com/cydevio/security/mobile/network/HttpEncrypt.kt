/*
 * Encrypts outgoing request JSON and decrypts server responses for HTTP calls by delegating to
 * ApiV1. decryptResponse replaces an encrypted "responseBody" field with its decrypted JSON value,
 * picking the key by RequestType. encryptParams wraps the encrypted request JSON under a "params"
 * field. Both methods read the user id from the injected data store on every call.
 */
package com.cydevio.security.mobile.network

import com.cydevio.security.App
import com.cydevio.security.mobile.bean.RequestType
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.cytavio.sdk.ApiV1

import kotlin.LazyThreadSafetyMode

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object HttpEncrypt : KoinComponent {
    /**
     * Resolved lazily on first use; with LazyThreadSafetyMode.NONE that first resolution is not
     * synchronized across threads.
     */
    private val appDataStoreUtil: AppDataStoreUtil by inject(mode = LazyThreadSafetyMode.NONE)

    //解密数据
    fun decryptResponse(content: String, type: RequestType, url: String): String {
        // The original content is returned unchanged if it isn't JSON, has no responseBody, or
        // decryption reports a status other than "0".
        var resultJson = content
        val userid = appDataStoreUtil.getUserId()
        try {
            val json = JSONObject(resultJson)
            if (json.has("responseBody")) {
                val body = json.getString("responseBody")
                val rec = when (type) {
                    RequestType.UN_ACTIVE -> {
                        ApiV1.decryptBySkey(App.instance(), body)
                    }
                    RequestType.ACTIVE -> {
                        ApiV1.decryptByUkey(App.instance(), userid, body)
                    }
                    else -> {
                        // This result is given status "0" by hand, so it always takes the success
                        // branch below.
                        val result = ApiV1.uaDecResponseBody(App.instance(), body)
                        val map = HashMap<String, String>()
                        map["status"] = "0"
                        map["token"] = result
                        map
                    }
                }
                //根据返回值进一步处理
                if ("0" == rec["status"]) {
                    // nextValue parses the decrypted text, so the body is embedded as structured
                    // JSON rather than as a quoted string.
                    json.put("responseBody", JSONTokener(rec["token"] as String).nextValue())
                    resultJson = json.toString()
                } else {
                    AppLog.e(
                        "decryptResponse params is error url is $url result status is ${rec["status"]} userid is $userid"
                    )
                }
            }
        } catch (e: JSONException) {
            // A JSONException is printed and the original content is returned.
            e.printStackTrace()
        }
        return resultJson
    }

    /**
     * 加密参数
     */
    @Throws(IClientRequestClientException::class, JSONException::class)
    fun encryptParams(json: JSONObject, singData: String?, url: String): String {
        val returnJsonObject = JSONObject()
        val userId = appDataStoreUtil.getUserId()
        AppLog.e("encryptParams userid is $userId")
        // A null singData selects key encryption without the user id; otherwise the user's key is
        // used together with singData.
        val rec = if (singData == null) {
            ApiV1.encryptBySkey(App.instance(), null, json)
        } else {
            ApiV1.encryptByUkey(App.instance(), userId, json, singData)
        }
        if ("0" == rec["status"]) {
            returnJsonObject.put("params", rec["token"])
            return returnJsonObject.toString()
        } else {
            AppLog.e("encrypted params is error url is $url result status is ${rec["status"]} userid is $userId  json is $json singData is $singData")
            // Any status other than "0" aborts the request with this exception.
            throw IClientRequestClientException()
        }

    }
}
