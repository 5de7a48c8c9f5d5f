/*
 * Declares the Retrofit endpoints the client calls to activate a device, sync user, face and voice
 * data, fetch and answer verification requests, manage devices and sessions, and sync dynamic
 * codes. Most are form-encoded POSTs on paths relative to the Retrofit base URL, returning a Call
 * around ReponseServer with the payload type, so callers either execute or enqueue them. Most
 * requests carry the device uuid and a sign value supplied by the caller. getAppVersion and
 * getProtocol instead use GET and return RxJava Observables, and getProtocol takes its address
 * from its url argument rather than a fixed path.
 */
package com.cytavio.http;

import com.cydevio.security.moblie.data.bean.AccessToken;
import com.cydevio.security.moblie.data.bean.ActiveInfo;
import com.cydevio.security.moblie.data.bean.AppInfo;
import com.cydevio.security.moblie.data.bean.AuthInfo;
import com.cydevio.security.moblie.data.bean.CodeReponse;
import com.cydevio.security.moblie.data.bean.DeviceInfos;
import com.cydevio.security.moblie.data.bean.HmacBean;
import com.cydevio.security.moblie.data.bean.LogoffInfo;
import com.cydevio.security.moblie.data.bean.ReponseServer;
import com.cydevio.security.moblie.data.bean.TodayVerifyCount;
import com.cydevio.security.moblie.data.bean.User;
import com.cydevio.security.moblie.data.bean.VersionInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * http 接口
 */

public interface HttpServices {
    //初始化 SDK
    @FormUrlEncoded
    @POST("mapi/01/init/active")
    Call<ReponseServer<ActiveInfo>> active(@Field("deviceinfo") String deviceinfo,
                                           @Field("pushid") String pushid,
                                           @Field("uuid") String uuid,
                                           @Field("userno") String userno,
                                           @Field("type") String type,
                                           @Field("authcode") String authcode,
                                           @Field("randoma") String randoma);

    //人脸信息同步
    @FormUrlEncoded
    @POST("mapi/01/init/faceinfosync")
    Call<ReponseServer<String>> faceInfoSync(@Field("uuid") String uuid,
                                             @Field("sign") String sign,
                                             @Field("b64file") String b64file);

    //声音信息同步
    @FormUrlEncoded
    @POST("mapi/01/init/voiceinfosync")
    Call<ReponseServer<String>> voiceInfoSync(@Field("uuid") String uuid,
                                              @Field("voiceid") String voiceid,
                                              @Field("sign") String sign);

    //申请 SDK 激活码
    @FormUrlEncoded
    @POST("mapi/01/init/apply4active")
    Call<ReponseServer<String>> applyActivce(@Field("uuid") String uuid,
                                             @Field("deviceinfo") String deviceinfo,
                                             @Field("userno") String userno,
                                             @Field("type") String type);

    //批量获取应用信息
    @FormUrlEncoded
    @POST("mapi/01/init/getappinfo")
    Call<ReponseServer<List<AppInfo>>> getAppInfo(@Field("uuid") String uuid,
                                                  @Field("sign") String sign);

    //获取用户信息
    @FormUrlEncoded
    @POST("mapi/01/init/getuserinfo")
    Call<ReponseServer<User>> getuserinfo(@Field("uuid") String uuid,
                                          @Field("sign") String sign);

    //用户信息同步(手机号 + 验证码)
    @FormUrlEncoded
    @POST("mapi/01/init/userinfosync")
    Call<ReponseServer<String>> userInfoSync(@Field("uuid") String uuid,
                                             @Field("phone") String phone,
                                             @Field("authcode") String authcode,
                                             @Field("sign") String sign);

    //用户信息同步(账号 + 类型 + 验证码)
    @FormUrlEncoded
    @POST("mapi/01/init/userinfosync2")
    Call<ReponseServer<String>> userInfoSync2(@Field("uuid") String uuid,
                                              @Field("userno") String userno,
                                              @Field("type") String type,
                                              @Field("authcode") String authcode,
                                              @Field("sign") String sign);

    //请求 oauth_token
    @FormUrlEncoded
    @POST("mapi/01/verify/getoauth")
    Call<ReponseServer<AccessToken>> getoauth(@Field("uuid") String uuid,
                                              @Field("sign") String sign);

    //获取手机验证码(发送到手机)
    @FormUrlEncoded
    @POST("mapi/01/verify/getauthcode")
    Call<ReponseServer<String>> getauthcode(@Field("uuid") String uuid,
                                            @Field("phone") String phone,
                                            @Field("authtype") String authtype,
                                            @Field("sign") String sign);

    //获取邮件验证码(发送到邮箱)
    @FormUrlEncoded
    @POST("mapi/01/verify/getmailcode")
    Call<ReponseServer<String>> getMailCode(@Field("uuid") String uuid,
                                            @Field("mail") String mail,
                                            @Field("authtype") String authtype,
                                            @Field("sign") String sign);

    //人脸验证
    @FormUrlEncoded
    @POST("mapi/01/verify/face")
    Call<ReponseServer<String>> faceVerify(@Field("uuid") String uuid,
                                           @Field("token") String token,
                                           @Field("confirm") String confirm,
                                           @Field("sign") String sign,
                                           @Field("b64file") String b64file);

    //声音验证
    @FormUrlEncoded
    @POST("mapi/01/verify/voice")
    Call<ReponseServer<String>> verifyVoice(@Field("uuid") String uuid,
                                            @Field("token") String token,
                                            @Field("confirm") String confirm,
                                            @Field("sign") String sign);


    //获取更换手机号的验证码
    @FormUrlEncoded
    @POST("mapi/01/verify/getauthcode4updatephone")
    Call<ReponseServer<String>> getauthcode4updatephone(@Field("uuid") String uuid,
                                                        @Field("authtype") String authtype,
                                                        @Field("sign") String sign);

    //验证手机验证码是否正确
    @FormUrlEncoded
    @POST("mapi/01/verify/checkauthcode4updatephone")
    Call<ReponseServer<String>> checkauthcode4updatephone(@Field("uuid") String uuid,
                                                          @Field("authcode") String authcode,
                                                          @Field("sign") String sign);

    //通过 SDK 激活
    @FormUrlEncoded
    @POST("mapi/01/init/activeBySdk")
    Call<ReponseServer<ActiveInfo>> activeBySdk(@Field("deviceinfo") String deviceinfo,
                                                @Field("pushid") String pushid,
                                                @Field("uuid") String uuid,
                                                @Field("userno") String userno,
                                                @Field("randoma") String randoma,
                                                @Field("sign") String sign);

    //删除账号
    @FormUrlEncoded
    @POST("mapi/01/init/deluserinfo")
    Call<ReponseServer<String>> deluserinfo(@Field("uuid") String uuid,
                                            @Field("optype") String optype,
                                            @Field("sign") String sign);

    //获取推送
    @FormUrlEncoded
    @POST("mapi/01/push/fetch")
    Call<ReponseServer<AuthInfo>> pushFetch(@Field("uuid") String uuid,
                                            @Field("token") String token,
                                            @Field("sign") String sign,
                                            @Field("deviceinfo") String deviceinfo);

    //获取推送列表
    @FormUrlEncoded
    @POST("mapi/01/push/getlist")
    Call<ReponseServer<List<AuthInfo>>> getPushList(@Field("uuid") String uuid,
                                                    @Field("sign") String sign,
                                                    @Field("deviceinfo") String deviceinfo);

    //完成授权，将token推回服务器
    @FormUrlEncoded
    @POST("mapi/01/verify/checktoken")
    Call<ReponseServer<String>> checkToken(@Field("uuid") String uuid,
                                           @Field("token") String token,
                                           @Field("authtype") String authtype,
                                           @Field("confirm") String confirm,
                                           @Field("sign") String sign,
                                           @Field("userid") String userno);


    //获取设备列表
    @FormUrlEncoded
    @POST("mapi/01/device/getlist")
    Call<ReponseServer<DeviceInfos>> getDevicesList(@Field("uuid") String uuid,
                                                    @Field("sign") String sign,
                                                    @Field("deviceinfo") String deviceinfo);

    //设备注销
    @FormUrlEncoded
    @POST("mapi/01/device/delete")
    Call<ReponseServer<String>> deviceDel(@Field("uuid") String uuid,
                                          @Field("del_uuids") String del_uuids,
                                          @Field("sign") String sign);

    //设备批量删除
    @FormUrlEncoded
    @POST("mapi/01/device/delete")
    Call<ReponseServer<String>> devicesDelete(@Field("uuid") String uuid,
                                              @Field("del_uuids") String del_uuids,
                                              @Field("sign") String sign);

    //设备推送配置
    @FormUrlEncoded
    @POST("mapi/01/device/pushconfig")
    Call<ReponseServer<String>> pushConfig(@Field("uuid") String uuid,
                                           @Field("open_uuids") String open_uuids,
                                           @Field("close_uuids") String close_uuids,
                                           @Field("sign") String sign);

    //会话列表
    @FormUrlEncoded
    @POST("mapi/01/session/sessionList")
    Call<ReponseServer<List<LogoffInfo>>> sessiongList(@Field("uuid") String uuid,
                                                       @Field("appid") String appid,
                                                       @Field("sign") String sign);

    //注销会话
    @FormUrlEncoded
    @POST("mapi/01/session/logout")
    Call<ReponseServer<String>> logout(@Field("uuid") String uuid,
                                       @Field("appid") String appid,
                                       @Field("sid") String sid,
                                       @Field("sign") String sign);

    //取动态口令
    @FormUrlEncoded
    @POST("mapi/01/totp/sync")
    Call<ReponseServer<HmacBean>> totpSync(@Field("uuid") String uuid,
                                           @Field("randa") String randa,
                                           @Field("sign") String sign);

    //获取代码
    @FormUrlEncoded
    @POST("mapi/01/verify/getcode")
    Call<ReponseServer<CodeReponse>> getCode(@Field("userid") String userid, @Field("uuid") String uuid,
                                             @Field("deviceId") String deviceId, @Field("appid") String appid,
                                             @Field("apid") String apid, @Field("sign") String sign);

    //检查应用账号密码是否正确
    @FormUrlEncoded
    @POST("mapi/01/init/checkappuser")
    Call<ReponseServer<String>> checkAppUser(@Field("uuid") String uuid,
                                             @Field("appid") String appid,
                                             @Field("username") String username,
                                             @Field("passwd") String passwd,
                                             @Field("sign") String sign);

    //App version
    @GET("apk/cims.html")
    Observable<VersionInfo> getAppVersion();

    //获取协议
    @GET
    Observable<String> getProtocol(@Url String url);

    //按日期统计验证次数
    @FormUrlEncoded
    @POST("mapi/01/verify/getdatecount")
    Call<ReponseServer<List<TodayVerifyCount>>> getDateCount(@Field("uuid") String uuid,
                                                             @Field("startdate") String startdate,
                                                             @Field("enddate") String enddate,
                                                             @Field("sign") String sign);

    /**
     * Unlike most posts here, this one sends neither uuid nor sign. Only the url and params
     * strings, passed through as given, go in the form body under those names, and the
     * ReponseServer result carries a String payload.
     */
    @FormUrlEncoded
    @POST("mapi/01/verify/getspinfo")
    Call<ReponseServer<String>> getspinfo(@Field("url") String url, @Field("params") String params);

}
