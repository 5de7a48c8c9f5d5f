/*
 * Sends encrypted requests to an authentication server whose base URL and user key are read from
 * shared preferences through XDShareUtils. Each public call builds a JSON payload, has ApiV1
 * encrypt it into a status/token map, and posts the token through requestData. Some calls then
 * decrypt the reply with decodeResponseData, and every call maps the reply to a ReponseServer with
 * Gson. activeBySDK stores the server-assigned userid, and getECGUserId reads a stored value that
 * serves as the encryption key for the other calls. When the URL or that key is missing, the calls
 * skip the network and parse a fixed error status instead.
 */
package com.cytavio.sdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.sdk.CydevioSDPManager;
import com.cydevio.security.mobile.bean.ActiveInfo;
import com.cytavio.sdk.data.AuthInfo;
import com.cytavio.sdk.data.ReponseServer;
import com.cytavio.sdk.socket.ApiV1;
import com.cytavio.sdk.util.XDShareUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHttpApi {
    /**
     * Shared by every method and used only to map reply JSON onto ReponseServer types.
     */
    private Gson gson;

    /**
     * The instance is created when this holder class is first initialised, which happens on the
     * first getInstance call; JVM class initialisation makes that creation happen once.
     */
    public static class ECGAPIHolder {
        private static final AuthHttpApi HOLDER = new AuthHttpApi();

        private ECGAPIHolder() {
        }
    }

    public static AuthHttpApi getInstance() {
        return ECGAPIHolder.HOLDER;
    }

    private AuthHttpApi() {
        this.gson = new Gson();
    }

    /**
     * Returns a ready-made error reply when setup is incomplete, or null when both the server URL
     * and user key are set, and callers parse that string in place of a server reply. The URL is
     * checked first, so with both missing the status is -5001.
     */
    private String checkInitParamers() {
        if (TextUtils.isEmpty(getECGServerUrl())) {
            return "{\"status\":-5001}";
        }
        if (TextUtils.isEmpty(getECGUserId())) {
            return "{\"status\":-5011}";
        }
        return null;
    }

    // Parses the value as a JSON object or array when it looks like one, otherwise returns it unchanged.
    private Object checkJson(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Only the first and last characters are checked, and text wrapped in braces that fails to
        // parse, such as "{bad}", is still returned as the raw string.
        if (value.charAt(0) == '{' && value.charAt(value.length() - 1) == '}') {
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
                return value;
            }
        } else if (value.charAt(0) != '[' || value.charAt(value.length() - 1) != ']') {
            return value;
        } else {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
                return value;
            }
        }
    }

    // Decrypts "response_body" with the user key, or with the SDK key when no user key is given.
    private String decodeResponseData(String ukey, String json) {
        if (!TextUtils.isEmpty(json) && ApiV1.checkFormatJson(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Object obj = object.opt("response_body");
                // A reply with no response_body is returned unchanged, as is an empty reply or one
                // rejected by checkFormatJson.
                if (obj != null) {
                    Map<String, String> dataMap;
                    if (TextUtils.isEmpty(ukey)) {
                        dataMap = ApiV1.decryptBySkey(obj.toString());
                    } else {
                        dataMap = ApiV1.decryptByUkey(ukey, obj.toString());
                    }
                    String status = dataMap.get("status");
                    // On success the decrypted token replaces the encrypted body, parsed by
                    // checkJson so that Gson sees a nested object or array instead of a quoted
                    // string.
                    if (TextUtils.equals(status, "0")) {
                        object.put("response_body", checkJson(dataMap.get("token")));
                    } else {
                        // On failure the decryption status overwrites the server status and the
                        // body is dropped.
                        object.put("status", status);
                        object.remove("response_body");
                    }
                    json = object.toString();
                }
            } catch (JSONException e) {
                // A JSONException leaves the original, undecrypted reply as the return value.
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Posts only when the encryption map reports status "0", sending its token as {"params":
     * token} to the stored server URL plus the path. Otherwise no request is made and the map's
     * status becomes the reply, so a status of "-3" gives {"status":-3}.
     */
    private String requestData(String url, Map<String, String> map) {
        String status = map.get("status");
        if (TextUtils.equals(status, "0")) {
            return SimpleHttp.postIDaasServerData(getECGServerUrl() + url, "{\"params\":\"" + map.get("token") + "\"}");
        }
        return "{\"status\":" + status + "}";
    }

    /**
     * Uses the SDP API's user id as the preference name, and the stored value becomes the user
     * key.
     */
    private String getECGUserId() {
        return XDShareUtils.getString(CydevioSDPManager.INSTANCE.getContext(), CydevioSDPManager.INSTANCE.getSDPAPI().getUserId());
    }

    /**
     * Checks userNo and the server URL before any request. This call does not need a stored user
     * key, because both its payload and its reply go through the SDK key.
     */
    public ReponseServer<ActiveInfo> activeBySDK(String userNo, String sign) {
        if (TextUtils.isEmpty(userNo)) {
            return ReponseServer.error(-5001, "用户名不能为空");
        }
        if (TextUtils.isEmpty(getECGServerUrl())) {
            return ReponseServer.error(-5001, "认证服务地址不能为空");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userno", userNo);
            jsonObject.put("pushid", "000000");
            jsonObject.put("devtype", "1");
            jsonObject.put("uuid", "");
            jsonObject.put("deviceinfo", "");
            jsonObject.put("randoma", "");
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = requestData("/mapi/01/init/activeBySdk", ApiV1.encryptBySkey(jsonObject));
        // Passing a null ukey makes decodeResponseData decrypt with the SDK key.
        json = decodeResponseData(null, json);
        if (TextUtils.isEmpty(json)) {
            return ReponseServer.error(-1, "激活失败");
        }
        ReponseServer<ActiveInfo> response = (ReponseServer) this.gson.fromJson(json, new TypeToken<ReponseServer<ActiveInfo>>() {
        }.getType());
        // On success the returned userid is saved with userNo as the preference name.
        if (response.isSuccess()) {
            XDShareUtils.putString(CydevioSDPManager.INSTANCE.getContext(), userNo, response.getResponse_body().getUserid());
        }
        return response;
    }

    public String getECGServerUrl() {
        return XDShareUtils.getString(CydevioSDPManager.INSTANCE.getContext(), "cims_server_url");
    }

    public boolean isActive() {
        return ApiV1.isUserInitialized(CydevioSDPManager.INSTANCE.getContext(), getECGUserId());
    }

    /**
     * The reply is parsed directly, without decodeResponseData, so response_body stays as the
     * server sent it.
     */
    public ReponseServer<String> checkAuthInfo(String token, String confirm, String authType) {
        String errorJson = checkInitParamers();
        String json;
        if (TextUtils.isEmpty(errorJson)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", "");
                jsonObject.put("token", token);
                jsonObject.put("authtype", authType);
                jsonObject.put("authcode", "");
                jsonObject.put("confirm", confirm);
                jsonObject.put("deviceinfo", "");
                jsonObject.put("sign", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The third encryptByUkey argument is the concatenation of token, authType and
            // confirm, so "t1", "qr" and "1" give "t1qr1".
            json = requestData("/mapi/01/verify/checktoken", ApiV1.encryptByUkey(getECGUserId(), jsonObject, token + authType + confirm));
        } else {
            json = errorJson;
        }
        return (ReponseServer) this.gson.fromJson(json, new TypeToken<ReponseServer<String>>() {
        }.getType());
    }

    public ReponseServer<AuthInfo> getAuthInfo(String token) {
        String errorJson = checkInitParamers();
        String json;
        if (TextUtils.isEmpty(errorJson)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", "");
                jsonObject.put("token", token);
                jsonObject.put("sign", "");
                jsonObject.put("deviceinfo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String ukey = getECGUserId();
            // Here the third encryptByUkey argument is the token alone.
            json = requestData("/mapi/01/push/fetch", ApiV1.encryptByUkey(ukey, jsonObject, token));
            json = decodeResponseData(ukey, json);
        } else {
            json = errorJson;
        }
        ReponseServer<AuthInfo> reponse = (ReponseServer) this.gson.fromJson(json, new TypeToken<ReponseServer<AuthInfo>>() {
        }.getType());
        // Copies the request token onto a successful body so that callers get it back with the
        // record.
        if (!(reponse == null || !reponse.isSuccess() || reponse.getResponse_body() == null)) {
            reponse.getResponse_body().setToken(token);
        }
        return reponse;
    }

    public ReponseServer<List<AuthInfo>> getAuthList() {
        String json;
        String errorJson = checkInitParamers();
        if (TextUtils.isEmpty(errorJson)) {
            try {
                String ukey = getECGUserId();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", "");
                jsonObject.put("sign", "");
                jsonObject.put("deviceinfo", "");
                // The list request passes an empty string as the third encryptByUkey argument.
                json = requestData("/mapi/01/push/getlist", ApiV1.encryptByUkey(ukey, jsonObject, ""));
                json = decodeResponseData(ukey, json);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException while building the payload becomes a -5001 status reply.
                json = "{\"status\":-5001}";
            }
        } else {
            json = errorJson;
        }
        // The JSON parsed here is either the decrypted server reply or the fixed error from
        // checkInitParamers.
        return (ReponseServer) this.gson.fromJson(json, new TypeToken<ReponseServer<List<AuthInfo>>>() {
        }.getType());
    }
}
