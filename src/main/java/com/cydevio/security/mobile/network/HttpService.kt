package com.cydevio.security.mobile.network

import com.cydevio.security.mobile.bean.AccessToken
import com.cydevio.security.mobile.bean.ActiveInfo
import com.cydevio.security.mobile.bean.ApiResponse
import com.cydevio.security.mobile.bean.AuthInfo
import com.cydevio.security.mobile.bean.CheckUserInfo
import com.cydevio.security.mobile.bean.DeviceInfo
import com.cydevio.security.mobile.bean.IntentUpdateInfo
import com.cydevio.security.mobile.bean.PortalInfo
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.PwdRule
import com.cydevio.security.mobile.bean.RefreshToken
import com.cydevio.security.mobile.bean.SessionManager
import com.cydevio.security.mobile.bean.SyncOtpTime
import com.cydevio.security.mobile.bean.ThirdAppCode
import com.cydevio.security.mobile.bean.User

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit endpoints whose relative paths must contain the substrings CommInterceptor matches, or
 * they fall into the ACTIVE encryption group. The suspend functions return the decoded body;
 * parameter names are those the view models pass by name.
 */
interface HttpService {
    @FormUrlEncoded
    @POST("mapi/01/init/active")
    suspend fun active(@Field("deviceinfo") at: String, @Field("pushId") pushid: String, @Field("uuid") code: String, @Field("userAccount") username: String, @Field("accountType") type: String, @Field("authCode") password: String, @Field("randoma") activeCode: String, @Field("token") token: String?): ApiResponse<ActiveInfo>

    @FormUrlEncoded
    @POST("mapi/01/verify/checkToken")
    suspend fun checkToken(@Field("uuid") code: String = "", @Field("token") authToken: String, @Field("authType") type: String = "", @Field("confirm") verify: String, @Field("sign") sign: String = "", @Field("userId") userId: String): ApiResponse<String>

    /**
     * Takes a full URL, so the group depends on that URL and is ACTIVE unless it contains one of
     * the matched substrings.
     */
    @GET
    suspend fun getIntentUpdate(@Url url: String): IntentUpdateInfo

    @GET("mapi/01/init/cimsConfig")
    suspend fun getPropertiesInfo(@Query("spcode") spcode: String): PropertiesInfo

    @FormUrlEncoded
    @POST("mapi/01/pwd/getPasswordRule")
    suspend fun getPasswordRule(@Field("uuid") code: String, @Field("sign") sign: String): ApiResponse<PwdRule>

    @GET
    @Streaming
    fun download(@Url url: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("mapi/01/device/delete")
    suspend fun devicesDelete(@Field("uuid") code: String, @Field("delUuids") delUuids: String, @Field("sign") sign: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/init/apply4active")
    suspend fun applyActive(@Field("uuid") userId: String, @Field("deviceinfo") serial: String, @Field("userAccount") username: String, @Field("accountType") type: String, @Field("token") token: String?): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/push/getList")
    suspend fun getPushList(@Field("uuid") code: String, @Field("sign") sign: String, @Field("deviceinfo") dev: String): ApiResponse<List<AuthInfo>>

    @FormUrlEncoded
    @POST("mapi/01/init/checkUserInfo")
    suspend fun checkUserInfo(@Field("userAccount") userNo: String, @Field("authCode") password: String, @Field("accountType") type: String, @Field("deviceinfo") tenantId: String): ApiResponse<CheckUserInfo>

    @FormUrlEncoded
    @POST("mapi/01/pwd/modifyPwdOnLogged")
    suspend fun modifyPwd(@Field("uuid") code: String, @Field("sign") sign: String, @Field("oldPassword") password: String?, @Field("newPassword") newPassword: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/totp/sync")
    suspend fun totpSync(@Field("uuid") code: String, @Field("randa") clientVb: String, @Field("sign") sign: String): ApiResponse<SyncOtpTime>

    @FormUrlEncoded
    @POST("mapi/01/push/fetch")
    suspend fun pushFetch(@Field("uuid") code: String = "", @Field("token") authToken: String, @Field("sign") sign: String = "", @Field("deviceinfo") dev: String = ""): ApiResponse<AuthInfo>

    @FormUrlEncoded
    @POST("mapi/01/token/refresh")
    suspend fun refreshToken(@Field("uuid") code: String, @Field("sign") shortToken: String, @Field("userId") userCode: String, @Field("refreshToken") refreshToken: String, @Field("appId") portalCode: String): ApiResponse<AccessToken>

    @FormUrlEncoded
    @POST("mapi/01/token/gen")
    suspend fun getRefreshToken(@Field("uuid") code: String, @Field("sign") sign: String): ApiResponse<RefreshToken>

    @FormUrlEncoded
    @POST("mapi/01/session/sessionDetail")
    suspend fun sessionList(@Field("uuid") code: String, @Field("sign") sign: String, @Field("isAll") isAll: String, @Field("pageNumber") pageNumber: String, @Field("pageSize") pageSize: String): ApiResponse<List<SessionManager>>

    @FormUrlEncoded
    @POST("mapi/01/session/teminateSession")
    suspend fun sessionLogout(@Field("uuid") code: String, @Field("sign") sign: String, @Field("sid") sid: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/init/getAppList")
    suspend fun getAppList(@Field("uuid") code: String, @Field("sign") sign: String): ApiResponse<List<PortalInfo>>

    @FormUrlEncoded
    @POST("mapi/01/verify/getCode")
    suspend fun getCode(@Field("userId") userId: String, @Field("uuid") code: String, @Field("deviceId") dev: String, @Field("appId") portalCode: String, @Field("apId") channelCode: String): ApiResponse<ThirdAppCode>

    @FormUrlEncoded
    @POST("mapi/01/init/sdpActive")
    suspend fun sdpActive(@Field("deviceinfo") dev: String, @Field("pushId") pushId: String, @Field("uuid") code: String, @Field("token") token: String, @Field("randoma") clientAd: String): ApiResponse<ActiveInfo>

    @FormUrlEncoded
    @POST("mapi/01/init/getUserInfo")
    suspend fun getUserInfo(@Field("uuid") code: String, @Field("sign") sign: String): ApiResponse<User>

    @FormUrlEncoded
    @POST("mapi/01/init/delUserInfo")
    suspend fun deleteUserInfo(@Field("uuid") code: String, @Field("opType") opType: String, @Field("sign") sign: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/init/faceInfoSync")
    suspend fun faceInfoSync(@Field("uuid") code: String, @Field("sign") sign: String, @Field("b64file") b64file: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/init/voiceInfoSync")
    suspend fun voiceInfoSync(@Field("uuid") code: String, @Field("voiceId") voiceId: String, @Field("sign") sign: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/verify/face")
    suspend fun faceVerify(@Field("uuid") code: String, @Field("token") token: String, @Field("confirm") data: String, @Field("sign") sign: String, @Field("b64file") b64file: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/verify/voice")
    suspend fun verifyVoice(@Field("uuid") code: String, @Field("token") token: String, @Field("confirm") data: String, @Field("sign") sign: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/device/getList")
    suspend fun getDevicesList(@Field("uuid") code: String, @Field("sign") sign: String, @Field("deviceinfo") dev: String): ApiResponse<DeviceInfo>

    @FormUrlEncoded
    @POST("mapi/01/pwd/modifyPwdOnInit")
    suspend fun modifyPwdOnInit(@Field("uuid") code: String, @Field("token") token: String, @Field("newPassword") newPassword: String, @Field("deviceinfo") dev: String): ApiResponse<String>

    @FormUrlEncoded
    @POST("mapi/01/device/pushConfig")
    suspend fun pushConfig(@Field("uuid") code: String, @Field("openUuids") openUuids: String, @Field("closeUuids") closeUuids: String, @Field("sign") sign: String): ApiResponse<String>
}
