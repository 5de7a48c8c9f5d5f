/*
 * Every request passes through this interceptor, which encrypts outgoing POST data and decrypts
 * incoming POST data. On the way out, form fields are flattened into a JSON object. Their values
 * are joined into a signing string, and the object is then encrypted with the skey or ukey
 * routine, or passed through for init URLs. The result is posted as a JSON body under "params". On
 * the way back, a "response_body" field is decrypted in place and the body is rebuilt from the new
 * text. The type taken from the URL by encryptionType drives both halves, so request and response
 * always use matching routines.
 */
package com.cytavio.http

import com.google.gson.JsonSyntaxException
import com.cydevio.security.moblie.IDaasApp
import com.cydevio.security.moblie.common.AccountManager
import com.cydevio.security.moblie.utils.LogUtils
import com.cydevio.cytavio.sdk.ApiV1
import java.net.URLDecoder
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.json.JSONTokener

class CommonInterceptor : Interceptor {
    companion object {
        const val TYPE_ACTIVE_ENCRYP = 1
        const val TYPE_UN_ACTIVE_ENCRYP = 2
        const val TYPE_INIT = 0
        const val TYPE_STRING = "application/json;charset=UTF-8"

    }


    /**
     * 加密类型, 0为不进行加密, 1为激活后加密, 2为未激活加密
     */
    private fun encryptionType(url: String): Int {
        // The match is by substring on the full URL, so the query counts too. For example,
        // ".../init/active" gives 2, ".../verify/getspinfo" gives 0 and any other URL gives 1.
        return if (url.contains("mapi/01/user/reg")
                .or(url.contains("init/apply4active"))
                .or(url.contains("init/active"))
        ) TYPE_UN_ACTIVE_ENCRYP
        else if (url.contains("verify/getspinfo")) TYPE_INIT else TYPE_ACTIVE_ENCRYP
    }

    /**
     * Only the field named "b64file" is kept out of the signing string, but it still goes into the
     * JSON params.
     */
    private fun isParamsSplice(name: String): Boolean {
        return "b64file" != name
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestType = request.method()
        var url = request.url().url().toString()
        var mRequestValue = JSONObject()
        val requestBuilder = if ("POST" == requestType) {
            val request1 = request.newBuilder()
            val body = request.body()
            val signData = StringBuilder()
            // A body that is not a form body adds nothing here, which leaves the params object
            // empty and the signing string blank.
            if (body is FormBody) {
                val size = body.size()
                for (i in 0 until size) {
                    val name = body.encodedName(i)
                    // Values are decoded from form encoding so both the signing string and the
                    // JSON hold raw text. The signing string joins values in field order with no
                    // separator, so fields a=1 and b=2 give "12".
                    val value = URLDecoder.decode(body.encodedValue(i), "UTF-8")
                    if (isParamsSplice(name)) {
                        signData.append(value)
                    }
                    // If a field name repeats, put keeps only the last value.
                    mRequestValue.put(name, value)

                }
            }
            LogUtils.d("liming", "params\n$mRequestValue")

            var mEncryptStringValue = JSONObject()
            if (TYPE_INIT == encryptionType(url)) {
                // Init requests forward only the "params" field unencrypted, and get throws
                // JSONException if that field is absent.
                mEncryptStringValue.put("params", mRequestValue.get("params"))
            } else {
                val mResultMaps: Map<String, String>
                if (TYPE_UN_ACTIVE_ENCRYP == encryptionType(url)) {
                    // The skey routine receives no signing string, unlike the ukey routine below.
                    mResultMaps =
                        ApiV1.encryptBySkey(IDaasApp.getInstance(), null, mRequestValue)

                } else {
                    val ukey = AccountManager.getUserKey()
                        mResultMaps = ApiV1.encryptByUkey(
                            IDaasApp.getInstance(),
                            ukey,
                            mRequestValue,
                            signData.toString()
                        )

                }
                // Any status other than "0", including a missing one, aborts before the request is
                // sent.
                if (mResultMaps["status"] !="0"  ) {
                    throw HttpException("参数错误")
                }
                mEncryptStringValue.put("params", mResultMaps["token"])
            }

            if (TYPE_INIT == encryptionType(url)) {
                url = url.replace(
                    RetrofitClient.BASE_URL,
                    mRequestValue.get("url").toString(),
                    false
                )

            }
            // The form body is replaced by a JSON object of the shape {"params": ...}.
            val requestBodyString = RequestBody.create(
                MediaType.parse(TYPE_STRING),
                mEncryptStringValue.toString()
            )
            request1.url(url).post(requestBodyString)
        } else {
            // Requests that are not POST keep their method, body, scheme and host unchanged.
            val builder = request.url()
                .newBuilder()
                .scheme(request.url().scheme())
                .host(request.url().host())
            request.newBuilder().method(request.method(), request.body()).url(builder.build())
        }

        val response = chain.proceed(
            requestBuilder.addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "zh")
                .build()
        )// 添加公共参数

        // A response body can be read only once, so its text is taken here and wrapped again at
        // the end with the same content type.
        val mediaType = response.body()!!.contentType()
        var responseBody = response.body()!!.string()


        if ("POST" == requestType) {
            // POST responses must parse as a JSON object, otherwise JSONObject throws.
            val jsonObject = JSONObject(responseBody)
            // Init responses are passed through without decryption.
            if (jsonObject.has("response_body") && TYPE_INIT != encryptionType(url)) {
                val value = jsonObject["response_body"] as String
                var encryptMaps: Map<String, String>?
                if (TYPE_UN_ACTIVE_ENCRYP == encryptionType(url)) {
                    val skey = ApiV1.decryptBySkey(
                        IDaasApp.getInstance(),
                        value
                    )
                    encryptMaps = skey


                } else {

                        val ukey = AccountManager.getUserKey()
                        encryptMaps = ApiV1.decryptByUkey(
                            IDaasApp.getInstance(),
                            ukey,
                            value
                        )
                }
                if ("0" == encryptMaps["status"]) {
                    val decyptValue = encryptMaps["token"]
                    // JSONTokener turns the decrypted text into an object, array or primitive, so
                    // it replaces the encrypted string rather than being stored as quoted text.
                    jsonObject.put("response_body", JSONTokener(decyptValue).nextValue())
                    responseBody =
                        jsonObject.toString()
                } else {
                    // This exception propagates out of the call, and fetchNetWork in
                    // RetrofitClient catches it like any other exception.
                    throw JsonSyntaxException("")
                }
            }
        } else {
            // For requests that are not POST, an empty body from the "apk/cims.html" URL is
            // treated as an error.
            if (responseBody.isNullOrEmpty() && url.contains("apk/cims.html")) {
                throw HttpException("更新地址错误")

            }
        }

        LogUtils.d("liming", url + "\n" + responseBody)
        val newResponse =
            response.newBuilder().body(ResponseBody.create(mediaType, responseBody)).build()
        return newResponse
    }

}
