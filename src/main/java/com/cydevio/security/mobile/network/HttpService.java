package com.cydevio.security.mobile.network;

import com.cydevio.security.mobile.bean.AccessToken;
import com.cydevio.security.mobile.bean.ActiveInfo;
import com.cydevio.security.mobile.bean.ApiResponse;
import com.cydevio.security.mobile.bean.AuthInfo;
import com.cydevio.security.mobile.bean.CheckUserInfo;
import com.cydevio.security.mobile.bean.DeviceInfo;
import com.cydevio.security.mobile.bean.IntentUpdateInfo;
import com.cydevio.security.mobile.bean.PortalInfo;
import com.cydevio.security.mobile.bean.PropertiesInfo;
import com.cydevio.security.mobile.bean.PwdRule;
import com.cydevio.security.mobile.bean.RefreshToken;
import com.cydevio.security.mobile.bean.SessionManager;
import com.cydevio.security.mobile.bean.SyncOtpTime;
import com.cydevio.security.mobile.bean.ThirdAppCode;
import com.cydevio.security.mobile.bean.User;

import java.util.List;

import n7.c_2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit endpoints whose relative paths must contain the substrings CommInterceptor matches, or
 * they fall into the ACTIVE encryption group. Methods taking a trailing c_2 are suspending calls;
 * the Object return is the coroutine result.
 */
public interface HttpService {
    @FormUrlEncoded
    @POST("mapi/01/init/active")
    public Object active(@Field("deviceinfo") String dev, @Field("pushId") String pushId, @Field("uuid") String code, @Field("userAccount") String number, @Field("accountType") String type, @Field("authCode") String activeCode, @Field("randoma") String clientAd, @Field("token") String token, c_2<? super ApiResponse<ActiveInfo>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/verify/checkToken")
    public Object checkToken(@Field("uuid") String code, @Field("token") String token, @Field("authType") String type, @Field("confirm") String data, @Field("sign") String sign, @Field("userId") String userId, c_2<? super ApiResponse<String>> callBack);

    /**
     * Takes a full URL, so the group depends on that URL and is ACTIVE unless it contains one of
     * the matched substrings.
     */
    @GET
    public Object getIntentUpdate(@Url String url, c_2<? super IntentUpdateInfo> callBack);

    @GET("mapi/01/init/cimsConfig")
    public Object getPropertiesInfo(@Query("spcode") String spcode, c_2<? super PropertiesInfo> callBack);

    @FormUrlEncoded
    @POST("mapi/01/pwd/getPasswordRule")
    public Object getPasswordRule(@Field("uuid") String code, @Field("sign") String sign, c_2<? super ApiResponse<PwdRule>> callBack);

    @GET
    @Streaming
    public Call<ResponseBody> download(@Url String url);

    @FormUrlEncoded
    @POST("mapi/01/device/delete")
    public Object devicesDelete(@Field("uuid") String code, @Field("delUuids") String delUuids, @Field("sign") String sign, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/apply4active")
    public Object applyActive(@Field("uuid") String code, @Field("deviceinfo") String dev, @Field("userAccount") String number, @Field("accountType") String type, @Field("token") String token, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/push/getList")
    public Object getPushList(@Field("uuid") String code, @Field("sign") String sign, @Field("deviceinfo") String dev, c_2<? super ApiResponse<? extends List<AuthInfo>>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/checkUserInfo")
    public Object checkUserInfo(@Field("userAccount") String number, @Field("authCode") String activeCode, @Field("accountType") String type, @Field("deviceinfo") String dev, c_2<? super ApiResponse<CheckUserInfo>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/pwd/modifyPwdOnLogged")
    public Object modifyPwd(@Field("uuid") String code, @Field("sign") String sign, @Field("oldPassword") String password, @Field("newPassword") String newPassword, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/totp/sync")
    public Object totpSync(@Field("uuid") String code, @Field("randa") String clientVb, @Field("sign") String sign, c_2<? super ApiResponse<SyncOtpTime>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/push/fetch")
    public Object pushFetch(@Field("uuid") String code, @Field("token") String token, @Field("sign") String sign, @Field("deviceinfo") String dev, c_2<? super ApiResponse<AuthInfo>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/token/refresh")
    public Object refreshToken(@Field("uuid") String code, @Field("sign") String shortToken, @Field("userId") String userCode, @Field("refreshToken") String refreshToken, @Field("appId") String portalCode, c_2<? super ApiResponse<AccessToken>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/token/gen")
    public Object getRefreshToken(@Field("uuid") String code, @Field("sign") String sign, c_2<? super ApiResponse<RefreshToken>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/session/sessionDetail")
    public Object sessionList(@Field("uuid") String code, @Field("sign") String sign, @Field("isAll") String isAll, @Field("pageNumber") String pageNumber, @Field("pageSize") String pageSize, c_2<? super ApiResponse<? extends List<SessionManager>>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/session/teminateSession")
    public Object sessionLogout(@Field("uuid") String code, @Field("sign") String sign, @Field("sid") String sid, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/getAppList")
    public Object getAppList(@Field("uuid") String code, @Field("sign") String sign, c_2<? super ApiResponse<? extends List<PortalInfo>>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/verify/getCode")
    public Object getCode(@Field("userId") String userId, @Field("uuid") String code, @Field("deviceId") String dev, @Field("appId") String portalCode, @Field("apId") String channelCode, c_2<? super ApiResponse<ThirdAppCode>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/sdpActive")
    public Object sdpActive(@Field("deviceinfo") String dev, @Field("pushId") String pushId, @Field("uuid") String code, @Field("token") String token, @Field("randoma") String clientAd, c_2<? super ApiResponse<ActiveInfo>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/getUserInfo")
    public Object getUserInfo(@Field("uuid") String code, @Field("sign") String sign, c_2<? super ApiResponse<User>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/delUserInfo")
    public Object deleteUserInfo(@Field("uuid") String code, @Field("opType") String opType, @Field("sign") String sign, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/faceInfoSync")
    public Object faceInfoSync(@Field("uuid") String code, @Field("sign") String sign, @Field("b64file") String b64file, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/init/voiceInfoSync")
    public Object voiceInfoSync(@Field("uuid") String code, @Field("voiceId") String voiceId, @Field("sign") String sign, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/verify/face")
    public Object faceVerify(@Field("uuid") String code, @Field("token") String token, @Field("confirm") String data, @Field("sign") String sign, @Field("b64file") String b64file, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/verify/voice")
    public Object verifyVoice(@Field("uuid") String code, @Field("token") String token, @Field("confirm") String data, @Field("sign") String sign, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/device/getList")
    public Object getDevicesList(@Field("uuid") String code, @Field("sign") String sign, @Field("deviceinfo") String dev, c_2<? super ApiResponse<DeviceInfo>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/pwd/modifyPwdOnInit")
    public Object modifyPwdOnInit(@Field("uuid") String code, @Field("token") String token, @Field("newPassword") String newPassword, @Field("deviceinfo") String dev, c_2<? super ApiResponse<String>> callBack);

    @FormUrlEncoded
    @POST("mapi/01/device/pushConfig")
    public Object pushConfig(@Field("uuid") String code, @Field("openUuids") String openUuids, @Field("closeUuids") String closeUuids, @Field("sign") String sign, c_2<? super ApiResponse<String>> callBack);
}
