/*
 * Implements the level-2 token flow on top of SPATokenAPi. Network calls go through the
 * HttpServiceUdp singleton with this object passed in, and their response data is forwarded to an
 * SDPCallback. Activation passes the response to parseConf, then activeForToken extracts the inner
 * token and runs initFinish; on success it saves the user id and sets the sdp_isBind flag, while
 * getUserId reads the sdp_user preference back for later calls. Token builders turn the ext string
 * into JSON, add fields such as device info or osType, and hand it to ApiWrapperForAlgorithmSSE,
 * converting the result map with mapToToken. getEtoken derives a code from a key stored under the
 * user id, and getApplicationToken posts an auth token to a login endpoint off the main thread.
 */
package com.cytavio.sdk.socket;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.cytavio.sdk.ApiWrapperForAlgorithmSSE;
import com.cytavio.sdk.data.SDPResponseData;
import com.cytavio.sdk.net.HttpServiceUdp;
import com.cytavio.sdk.net.SDPCallback;
import com.cytavio.sdk.net.SimpleHttp;
import com.cytavio.sdk.util.ThreadManager;
import com.cytavio.sdk.util.XDShareUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPALevel2TokenApi extends SPATokenAPi{
    public SPALevel2TokenApi(Context context) {
        super(context);
    }

    /**
     * Returns true as soon as an executable regular file named su is found, first in a fixed list
     * of system directories and then in each PATH entry. The PATH scan runs only when the fixed
     * list found nothing. An exception in the first loop returns false outright, while one in the
     * PATH scan returns whatever was found so far.
     */
    public static boolean isRooted() {
        boolean found = false;
        try {
            String[] paths = {"/sbin", "/system/xbin", "/system/bin", "/system/sbin", "/vendor/bin", "/su/bin", "/su/xbin"};
            for (String path : paths) {
                File file = new File(path + File.separator + "su");
                if (file.isFile() && file.canExecute()) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            return false;
        }
        try {
            String envPath = System.getenv("PATH");
            if (!found && envPath != null && !envPath.isEmpty()) {
                // Splitting on File.pathSeparator turns "/sbin:/system/bin" into two directories,
                // each checked for su; a null or empty PATH skips this scan entirely.
                String[] paths2 = envPath.split(File.pathSeparator);
                for (String path : paths2) {
                    File file = new File(path + File.separator + "su");
                    if (file.isFile() && file.canExecute()) {
                        found = true;
                        break;
                    }
                }
            }
            return found;
        } catch (Exception e) {
            return found;
        }
    }

    @Override
    public void active(String userId, String phoneNum, String verifyCode, final String bizToken, String bizNum,
                       String authContext, String signedVerifyData, SDPCallback callback) {
        // Only a response code of 1000 counts as success, and then activeForToken must also return
        // no error, otherwise the caller gets code -1 with that error text. Any other code is
        // passed through unchanged, and the lambda's own code argument is ignored in favour of the
        // response's code.
        HttpServiceUdp.getInstanceServer().sendActiveCode(this,userId,phoneNum,bizToken,verifyCode,bizNum,authContext,signedVerifyData,
                (code,responseData)->{
                    int finalCode = responseData.getCode();
                    if (finalCode == 1000) {
                        //激活成功
                        //存储配置信息
                        parseConf(userId, responseData);
                        String error = activeForToken(userId, responseData);
                        if (TextUtils.isEmpty(error)){
                            //激活成功
                            callback.result(responseData);
                        }else {
                            //激活失败
                            callback.result(SDPResponseData.error(-1,error));
                        }
                    } else {
                        callback.result(responseData);
                    }
                });
    }

    /**
     * Returns null on success or an error message otherwise. The response token must itself be
     * JSON holding a non-empty "token" field; that inner value goes to initFinish, and only a
     * result of 0 saves the user id and marks the device bound. A nonzero result such as 3 yields
     * the message with 3 appended, and a JSON parse failure returns the exception message.
     */
    public String activeForToken(String userId, SDPResponseData responseData){
        String token = responseData.getToken();
        if(TextUtils.isEmpty(token)){
            return "获取配置信息错误";
        }
        String jsonStr;
         try {
             JSONObject jsonObject = new JSONObject(responseData.getToken());
             jsonStr = jsonObject.optString("token");
             if(TextUtils.isEmpty(jsonStr)) {
                 return "数据返回错误";
             }
             //初始化
             int result = initFinish(userId, jsonStr);
             if (result==0){
                 saveUserId(userId);
                 // The sdp_isBind flag is set only after initFinish returns 0, so a failed init
                 // leaves the device unbound.
                 XDShareUtils.putBoolean(mContext,"sdp_isBind",true);
                 return null;
             }else {
                 return "激活失败:"+result;
             }
         }catch (JSONException e){
             return e.getMessage();
         }
    }

    /**
     * 申请激活码
     */
    @Override
    public void applyCode(String userid, String phoneNum, String bizData, String bizNum, SDPCallback callback){
        // The integer code from the network layer is dropped; only the response data reaches the
        // caller.
        HttpServiceUdp.getInstanceServer().applyActiveCode(this, userid,phoneNum, bizData, bizNum, false, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code,SDPResponseData responseData) {
                callback.result(responseData);
            }
        });
    }

    /**
     * 忘记密码 - 请求手机验证码
     */
    @Override
    public void applyForgetCode(String userId, String phoneNum, SDPCallback sdpCallback){
        HttpServiceUdp.getInstanceServer().applyForgetPWDCode(this, userId, phoneNum, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData responseData) {
                // A null callback is allowed, and the response is then discarded.
                if (sdpCallback != null)sdpCallback.result(responseData);
            }
        });
    }

    /**
     * 忘记密码 - 提交新密码
     */
    @Override
    public void submitNewPwd(String userId, String phoneNum, String verifyCode, String newPwd, String confirmPwd
            , SDPCallback sdpCallback) {
        HttpServiceUdp.getInstanceServer().submitForgetPWD(this, userId, phoneNum, verifyCode, newPwd, confirmPwd
                , new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData responseData) {
                if (sdpCallback != null)sdpCallback.result(responseData);
            }
        });
    }

    @Override
    public boolean cleanBind(String userId, String reason, SDPCallback sdpCallback) {
        // Delegates unchanged to the parent implementation.
        return super.cleanBind(userId, reason, sdpCallback);
    }

    /**
     *  获取动态令牌
     */
    @Override
    public void getEtoken(SDPCallback sdpCallback){
        String userId = getUserId();
        // The key is looked up using the current user id as the preference name; an empty value
        // means the device is treated as unbound and -5003 is reported.
        String skey = XDShareUtils.getString(mContext,userId);
        //检测 skey是否存在
        if (TextUtils.isEmpty(skey) && sdpCallback!=null){
            sdpCallback.result(SDPResponseData.error(-5003,"设备未绑定"));
            return;
        }

        // Seconds since the epoch are split into a 30-second window counter and the seconds
        // already elapsed in that window; for example curTime 1000 gives time 33 and suffixTime
        // 10. The counter goes to ApiV1.generateTOTP with 6 as the last argument.
        long curTime = System.currentTimeMillis()/1000L;
        long time = curTime / 30;
        int suffixTime = (int)(curTime %30);
        Map<String,String> tokenInfo = ApiV1.generateTOTP(mContext,skey, time,6);
        String status = tokenInfo.get("status");
        // Status "0" means success: the reply has code 1000 and a JSON string holding authcode
        // plus time, the seconds into the current window.
        if (TextUtils.equals("0",status)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("authcode",tokenInfo.get("authcode"));
                jsonObject.put("time",suffixTime);
                if (sdpCallback!=null){
                    sdpCallback.result(new SDPResponseData(1000,"",jsonObject.toString()));
                }
                return;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Reached when status is not "0" or the JSON failed to build. A numeric status becomes the
        // error code, for example "12" gives 12, while a missing or non-numeric one such as "-5"
        // gives -1 because isDigitsOnly rejects the sign.
        if (sdpCallback != null){
            int code = TextUtils.isEmpty(status)||!TextUtils.isDigitsOnly(status)
                    ? -1 : Integer.parseInt(status);
            sdpCallback.result(SDPResponseData.error(code,"获取动态令牌失败"));
        }
    }

    @Override
    public void queryActiveType(String accountType, String account, SDPCallback callback) {
        // An empty account type is replaced with the literal "123" before the request is sent.
        HttpServiceUdp.getInstanceServer().queryActiveType(this, TextUtils.isEmpty(accountType) ? "123" : accountType
                , account, new HttpServiceUdp.SDPResultCallback() {
                    @Override
                    public void result(int code, SDPResponseData responseData) {
                        if (callback != null)callback.result(responseData);
                    }
                });
    }

    @Override
    public void queryAddress(String accountType, String account, String idnum, SDPCallback callback) {
        // Wraps the parent's query: on code 1000 the token JSON's cims_server_url is saved to
        // preferences before the caller's callback runs, and an absent key stores an empty string
        // through optString. A parse failure is only logged, and the data is still passed on.
        super.queryAddress(accountType, account, idnum, new SDPCallback() {
            @Override
            public void result(SDPResponseData data) {
              if (data.getCode() == 1000){
                  String token = data.getToken();
                  try {
                      JSONObject jsonObject = new JSONObject(token);
                      String String = jsonObject.optString("cims_server_url");
                      XDShareUtils.putString(mContext,"cims_server_url",String);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
              if (callback != null)callback.result(data);
            }
        });
    }

    @Override
    public void queryApprovalState(String accountType, String approvlIds, SDPCallback callback) {
        HttpServiceUdp.getInstanceServer().queryApprovalState(this, accountType, approvlIds, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData responseData) {
                if (callback != null)callback.result(responseData);
            }
        });
    }

    @Override
    public void queryBaseLine(String accountType, String account, SDPCallback callback) {
        HttpServiceUdp.getInstanceServer().queryBaseLine(this, accountType, account, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData responseData) {
                if (callback != null)callback.result(responseData);
            }
        });
    }

    //设备码MAC地址
    public String getMacAddress() {
        // Scans network interfaces for one named wlan0 with a non-empty hardware address and
        // formats it as colon-separated uppercase hex. For example, bytes 0x0A and 0xFF give
        // "0A:FF:", and removing the trailing colon gives "0A:FF". Returns an empty string if no
        // interface matches or any exception occurs.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()){
                final NetworkInterface networkInterface = interfaces.nextElement();
                if(!TextUtils.equals(networkInterface.getName(), "wlan0"))continue;
                final byte[] macBytes = networkInterface.getHardwareAddress();
                if(macBytes == null || macBytes.length == 0){
                    continue;
                }

                final StringBuilder res1 = new StringBuilder();
                for(byte b: macBytes){
                    // %02X applied to a Byte prints the unsigned two-digit value, so -1 becomes FF
                    // rather than a sign-extended value.
                    res1.append(String.format("%02X:", b));
                }

                if(res1.length() > 0){
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * 加入设备的信息
     */
    @Override
    public String createActiveToken(String accountId, String verifyData, String saltInfo, String ext) {
        // Adds a devinfo object to the ext JSON with OS details, the wlan0 MAC, the IP, the brand,
        // the isRooted result as 1 or 0, the Bluetooth device name in Base64 ("unknown" when
        // absent) and a device id, then requests an init token. If extToJSON yields null, the raw
        // ext string is sent instead.
        JSONObject js = extToJSON(ext);
        String devicename = "";
        try{
            // Reading the setting may throw; any Throwable falls back to an empty name, which is
            // later replaced by "unknown".
            devicename = Settings.Secure.getString(mContext.getContentResolver(), "bluetooth_name");
        }catch (Throwable t){
            devicename = "";
        }

        try{
            JSONObject devinfo = new JSONObject();
            devinfo.put("os","android");
            devinfo.put("os_name",String.valueOf(Build.DISPLAY));
            devinfo.put("os_version",Build.VERSION.RELEASE);
            devinfo.put("mac",getMacAddress());
            devinfo.put("ip",getIp());
            devinfo.put("brand", Build.BRAND);
            devinfo.put("isRoot", isRooted()?1:0);
            devinfo.put("devname",
                    Base64.encodeToString((TextUtils.isEmpty(devicename)?"unknown":devicename)
                            .getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP));
            devinfo.put("devfp", ApiWrapperForAlgorithmSSE.getDeviceId(mContext));
            js.put("devinfo",devinfo);
        }catch (Exception e){
            // A failure while building devinfo is only logged, so the init token is still
            // requested with whatever was added.
            e.printStackTrace();
        }

        Map<String, String> ret = ApiWrapperForAlgorithmSSE.sseZtsSpaClientGetInitToken(mContext,accountId,verifyData,saltInfo,js!=null?js.toString():ext);
        return mapToToken(ret);
    }

    public String getAutnToken(String accountId,String verifyData,JSONObject ext){
        // Shared by the query, config and auth token builders: an empty account falls back to the
        // stored user id, empty verify data becomes "123", and a null ext is passed as null.
        Map<String, String> ret = ApiWrapperForAlgorithmSSE.sseZtsSpaClientGetAuthTokenCommon(mContext,
                TextUtils.isEmpty(accountId)?getUserId():accountId,
                TextUtils.isEmpty(verifyData) ? "123" : verifyData
                ,ext == null ?null:ext.toString());
        return mapToToken(ret);
    }

    @Override
    public String createQueryApprovalToken(String accountInfo, String ext) {
        JSONObject js = extToJSON(ext);
        // Unlike the config and auth builders, no osType is added, and the verify data is always
        // "123".
        String verifyData = "123";
        return getAutnToken(accountInfo,verifyData,js);
    }

    @Override
    public String createQueryConfigToken(String accountInfo, String verifyData, String ext) {
        JSONObject js = extToJSON(ext);
        try{
            // A failed put is only logged, and the token is still built from the ext without
            // osType.
            js.put("osType","android");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return getAutnToken(accountInfo,verifyData,js);
    }

    @Override
    public String createAuthToken(String accountInfo, String verifyData, String ext) {
        JSONObject js = extToJSON(ext);
        try{
            js.put("osType","android");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return getAutnToken(accountInfo,verifyData,js);
    }

    @Override
    public String createApplyCodeToken(String accountInfo, String verifyData, String saltInfo, String ext){
        JSONObject js = extToJSON(ext);
        // Unlike createActiveToken, no device info is added; the parsed ext is sent as is.
        Map<String, String> ret = ApiWrapperForAlgorithmSSE.sseZtsSpaClientGetInitToken(mContext,accountInfo,verifyData,saltInfo,js.toString());
        return mapToToken(ret);
    }

    @Override
    public String getUserId() {
        // Defaults to an empty string when no user has been saved; getApplicationToken treats that
        // as not initialized.
        return  XDShareUtils.getString(mContext,"sdp_user","");
    }

    /**
     * 获取login令牌
     */
    @Override
    public void getApplicationToken(String accountId, String saltInfo, SDPCallback callback){
        // Runs the whole exchange on an IO thread and delivers one result through launchMain.
        // Failures give -1 for a missing base URL or user id, 404 for an empty HTTP response, and
        // -1 with the exception message for unparsable JSON. Otherwise the reply's status (default
        // -1), msg and response_body form the result.
        ThreadManager.getInstance().launchIo(new Runnable() {
            @Override
            public void run() {
                final SDPResponseData res;
                String loginTokenApi = getApplicationTokenUrl();
                if (TextUtils.isEmpty(loginTokenApi)){
                    res = SDPResponseData.error(-1,"获取token地址不为空");
                }else {
                    String userId = TextUtils.isEmpty(accountId) ? getUserId() : accountId;
                    if (TextUtils.isEmpty(userId)){
                        res = SDPResponseData.error(-1,"用户不存在，请先初始化或传入用户id");
                    }else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // saltInfo travels as the type field of the ext JSON, and
                            // createAuthToken then adds osType.
                            jsonObject.put("type", saltInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String applicationToken = createAuthToken(userId, "123", jsonObject.toString());

                        JSONObject tokenObject = new JSONObject();
                        try {
                            tokenObject.put("token",applicationToken);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The auth token is sent wrapped as {"token": ...} to the login endpoint.
                        String response = SimpleHttp.postIDaasServerData(loginTokenApi,
                                tokenObject.toString());
                        if(TextUtils.isEmpty(response)){
                            res = SDPResponseData.error(404, "");
                        }else {
                            SDPResponseData responseData;
                            try {
                                JSONObject loginInfo = new JSONObject(response);
                                int statusCode = loginInfo.optInt("status", -1);
                                responseData = new SDPResponseData(statusCode, loginInfo.optString("msg"),
                                        loginInfo.optString("response_body"));
                            }catch (JSONException e){
                                e.printStackTrace();
                                responseData = SDPResponseData.error(-1, e.getMessage());
                            }
                            res = responseData;
                        }
                    }
                }

                ThreadManager.getInstance().launchMain(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null)callback.result(res);
                    }
                });
            }
        });
    }

    public String getApplicationTokenUrl(){
        // Returns null when no base URI is configured, which getApplicationToken reports as an
        // error; otherwise it appends the fixed login token path.
        String baseUrl = getBaseUri();
        if (TextUtils.isEmpty(baseUrl))return null;
        return baseUrl + "/authn/mapi/01/spa/loginToken";
    }

}
