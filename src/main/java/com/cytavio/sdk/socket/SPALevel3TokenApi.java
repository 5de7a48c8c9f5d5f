/*
 * Extends the level-2 flow with one more step. Activation goes through activeBoth, and after the
 * inherited activeForToken succeeds the response must also carry an ecginfo object whose initResp
 * is decrypted with ApiV1.decryptBySkey. A successful decrypt saves the returned userid and stores
 * or removes cims_server_url. A failed decrypt clears the bind info, and any activation error also
 * calls cleanBindFromLocal. The active token builder adds both devinfo and an encrypted ecginfo
 * value to the ext JSON.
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
import com.cytavio.sdk.util.XDShareUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level3的token获取
 */
public class SPALevel3TokenApi extends SPALevel2TokenApi{
    public SPALevel3TokenApi(Context context) {
        super(context);
    }

    @Override
    public void active(String userId, String phoneNum, String verifyCode, String bizToken, String bizNum
            , String authContext, String signedVerifyData, SDPCallback callback) {
       // Unlike level 2, parseConf is not called; a 1000 response goes straight to activeForToken,
       // and any error from it clears the local binding before -1 is returned with the message.
       HttpServiceUdp.getInstanceServer().activeBoth(this,userId,phoneNum,bizToken,verifyCode
               ,bizNum,authContext,signedVerifyData,new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData responseData) {
                if (responseData.getCode() == 1000){
                    String error = activeForToken(userId, responseData);
                    if (TextUtils.isEmpty(error)){
                        //激活成功
                        callback.result(responseData);
                    }else {
                        //激活失败
                        //清除绑定信息
                        //初始化可能会失败, 清除本地绑定信息
                        cleanBindFromLocal();
                        callback.result(SDPResponseData.error(-1,error));
                    }
                }else {
                    callback.result(responseData);
                }
            }
        });
    }

    /**
     * Runs the level-2 steps first and returns their error if there is one. Then ecginfo must be
     * present, and activeForECG errors are returned. Otherwise cims_server_url is stored, or
     * removed when empty, so no value from an earlier activation remains. A JSON parse failure
     * here is logged and returns null.
     */
    @Override
    public String activeForToken(String userId, SDPResponseData result){
        //初始化
        String errorInfo = super.activeForToken(userId, result);
        if (!TextUtils.isEmpty(errorInfo)){
            return errorInfo;
        }else {
            try {
                JSONObject jsonObject = new JSONObject(result.getToken());
                JSONObject ecgInfo = jsonObject.optJSONObject("ecginfo");
                if (ecgInfo!=null){
                   errorInfo = activeForECG(userId,ecgInfo);
                   if (!TextUtils.isEmpty(errorInfo)){
                       return errorInfo;
                   }
                   String cimsUrl = ecgInfo.optString("cims_server_url");
                   if (TextUtils.isEmpty(cimsUrl)) {
                       XDShareUtils.removeString(mContext,"cims_server_url");
                   } else {
                       XDShareUtils.putString(mContext, "cims_server_url",cimsUrl);
                   }

                   return null;
                }else {
                    return "参数异常，缺少ecginfo";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Decrypts initResp, where status "0" means success; the decrypted token is then parsed as
     * JSON, and a non-empty userid is stored under the key named by getUserId(). Any other status,
     * such as 7, clears the bind info for userId and returns the message with 7 appended. A userid
     * parse failure is logged but still counts as success.
     */
    private String activeForECG(String userId, JSONObject ecgInfo) {
        String ecgStr = ecgInfo.optString("initResp");
        if (TextUtils.isEmpty(ecgStr)) {
            return "参数异常，initResp";
        }
        Map<String,String> map = ApiV1.decryptBySkey(ecgStr);
        String status = map.get("status");
        if (TextUtils.equals("0",status)){
            //初始化成功
            String userid = map.get("token");
            try {
                JSONObject js = new JSONObject(userid);
                userid = js.optString("userid");
                if(!TextUtils.isEmpty(userid)){
                    XDShareUtils.putString(mContext,getUserId(),userid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }else {
            //清除绑定信息
            clearBindInfo(userId);
            return "激活ecg失败，"+status;
        }
    }


    @Override
    public void cleanBindFromLocal() {
        // Delegates unchanged to the parent implementation.
        super.cleanBindFromLocal();
    }


    /**
     * 加入设备的信息
     */
    @Override
    public String createActiveToken(String account, String verifyData, String saltInfo, String ext) {
        // Builds the same devinfo as the level-2 version but without isRoot. It also adds an
        // ecginfo object of fixed values (pushid "000000", the other fields empty) encrypted with
        // ApiV1.encryptBySkey, included only when encryption returns status "0". Any exception is
        // swallowed, so the init token may be built from a partial ext.
        JSONObject js = extToJSON(ext);
        String devicename = "";
        try{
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
            devinfo.put("devname",
                    Base64.encodeToString((TextUtils.isEmpty(devicename)?"unknown":devicename)
                            .getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP));
            devinfo.put("devfp", ApiWrapperForAlgorithmSSE.getDeviceId(mContext));
            js.put("devinfo",devinfo);

            JSONObject ecgInfo = new JSONObject();
            ecgInfo.put("deviceinfo", "");
            ecgInfo.put("pushid", "000000");
            ecgInfo.put("randoma","");
            ecgInfo.put("uuid","");
            Map<String,String> map = ApiV1.encryptBySkey(ecgInfo);
            String status = map.get("status");
            if (TextUtils.equals("0",status)){
                String ecgStr = map.get("token");
                js.put("ecginfo",ecgStr);
            }
        }catch (Exception e){
        }
        Map<String, String> ret = ApiWrapperForAlgorithmSSE.sseZtsSpaClientGetInitToken(mContext,account,verifyData,saltInfo,js.toString());
        return mapToToken(ret);
    }

    @Override
    public String createQueryApprovalToken(String accountType, String phoneNum) {
        // The second argument is used as the ext JSON, osType is added, the first argument is the
        // account, and the verify data is "123".
        JSONObject js = extToJSON(phoneNum);
        try{
            js.put("osType", "android");
        }catch (JSONException e){
            e.printStackTrace();
        }

        return getAutnToken(accountType, "123", js);
    }
}
