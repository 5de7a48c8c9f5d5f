/*
 * Shared client logic for the single-packet (SPA) token protocol. Subclasses build the tokens
 * (createAuthToken and the other abstract creators), and this base class wraps them into server
 * requests. queryAddress fetches the server's SPA configuration through HttpServiceUdp, and
 * parseConf writes the allowed IPs, DNS, allowed apps, MTU and endpoint URLs into XDShareUtils
 * preferences. The URL getters read those keys back and give the stored base URI priority over the
 * individual endpoints. uploadRisk, loginOut and modifyPassWord do their HTTP work on
 * ThreadManager's IO thread and mostly hand results back on the main thread. Several query methods
 * here only report success with no data.
 */
package com.cytavio.sdk.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cytavio.sdk.ApiWrapperForAlgorithmSSE;
import com.cytavio.sdk.CydevioSDPManager;
import com.cytavio.sdk.data.SDPResponseData;
import com.cytavio.sdk.net.HttpServiceUdp;
import com.cytavio.sdk.net.SDPCallback;
import com.cytavio.sdk.net.SimpleHttp;
import com.cytavio.sdk.sql.SDKErrorLogManager;
import com.cytavio.sdk.util.DeviceInfoUtils;
import com.cytavio.sdk.util.IOUtil;
import com.cytavio.sdk.util.ThreadManager;
import com.cytavio.sdk.util.XDShareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * spa单包协议，令牌生成器
 */
public abstract class SPATokenAPi {

    /**
     * Context used for every preference read and write, for the package manager and for the native
     * SPA calls.
     */
    public Context mContext;
    /**
     * getAppVersion returns this when it is non-empty; otherwise it asks the package manager.
     */
    private String appVersion;
    /**
     * Cache for getIp: once it holds a non-empty value, no further lookup or interface scan is
     * made.
     */
    private String remoteIp;

    public SPATokenAPi(Context context) {
        this.mContext = context;
    }

    /**
     * 判断字符串是否为 JSON 对象或 JSON 数组
     */
    private boolean checkFormatJson(String json) {
        // Empty or null input is rejected before any parsing is tried.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only text that parses as neither a JSON object nor a JSON array gives false. A
            // failed object parse prints its stack trace before the array parse is tried.
            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    public boolean checkConfig() {
        // The configuration counts as present exactly when parseConf has stored a non-empty
        // allowed-IP list under "sdp_allowed_ips".
        String allow_ips = XDShareUtils.getString(mContext, "sdp_allowed_ips");
        return !TextUtils.isEmpty(allow_ips);
    }

    public void queryAddress(String user, final String type, String os, final SDPCallback callback) {
        // An empty or null user falls back to getUserId, which returns "" here, so without a
        // subclass override an empty user ends in the error below.
        final String usrId = TextUtils.isEmpty(user) ? getUserId() : user;
        if (TextUtils.isEmpty(usrId)) {
            callback.result(SDPResponseData.error(-1, "用户不存在，请先初始化或传入用户id"));
            return;
        }
        HttpServiceUdp.getInstanceServer().queryServerAddress(this, usrId, "123", os, type, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData response) {
                // This reads the code inside the response object, not the callback's code
                // argument. On 1000, parseConf stores the configuration; if no allowed-IP list was
                // saved, the caller gets an error carrying parseConf's message instead of the
                // server response.
                if (response.getCode() == 1000) {
                    String errorMsg = parseConf(usrId, response);
                    if (!checkConfig()) {
                        SDPResponseData tmp = SDPResponseData.error(-1, errorMsg);
                        callback.result(tmp);
                        return;
                    }
                }
                callback.result(response);
            }
        });

    }

    /**
     * queryActiveType, active, applyCode, queryBaseLine and getEtoken report success with no data
     * and send no request. active and applyCode call the callback without a null check.
     */
    public void queryActiveType(String userId, String os, SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    public void active(String user, String os, String code, String type, String info, String carrierInfo, String appStatus, SDPCallback callback) {
        callback.result(SDPResponseData.successNoData());
    }

    public void applyCode(String phone, String type, String os, String info, SDPCallback callback) {
        callback.result(SDPResponseData.successNoData());
    }

    public void queryBaseLine(String userId, String os, SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    public void getEtoken(SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    /**
     * 查询是否跳审批
     */
    public void queryApprovalState(String userId, String os, SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    /**
     * 查询SA 服务配置
     */
    public void queryInternalConfig() {

    }

    /**
     * 获取令牌
     */
    public abstract String createAuthToken(String phone, String uuid, String os);

    /**
     * Abstract like createAuthToken: each concrete level supplies the token format for code
     * requests and for activation.
     */
    public abstract String createApplyCodeToken(String phone, String uuid, String os, String info);

    public abstract String createActiveToken(String phone, String uuid, String code, String info);

    /**
     * The approval, config and unbind tokens all reuse createAuthToken. Approval passes the fixed
     * uuid "123"; the config token puts the application name in the uuid position.
     */
    public String createQueryApprovalToken(String user, String os) {
        return createAuthToken(user, "123", os);
    }

    public String createQueryConfigToken(String usrId, String appplication, String os) {
        return createAuthToken(usrId, appplication, os);
    }

    public String createUnbindToken(String phone, String uuid, String os) {
        return createAuthToken(phone, uuid, os);
    }


    /**
     * The native init result's status becomes an int, for example "0" gives 0 and a missing status
     * gives -1. A non-numeric status throws NumberFormatException.
     */
    public int initFinish(String appName, String cfg) {
        Map<String, String> spaResult = ApiWrapperForAlgorithmSSE.sseZtsSpaClientAchieveInit(mContext, appName, cfg);
        return Integer.valueOf(getStatus(spaResult));
    }

    public boolean isInit(String appName) {
        Map<String, String> result = ApiWrapperForAlgorithmSSE.sseZtsSpaClientIsInitialized(mContext, appName);
        return isSuccess(getStatus(result));
    }

    /**
     * Success is the exact string "0"; the "-1" that getStatus gives for a missing status counts
     * as failure.
     */
    public boolean isSuccess(String status) {
        return TextUtils.equals("0", status);
    }

    /**
     * The value is stored under "sdp_user". The getUserId shown here does not read it back.
     */
    public void saveUserId(String baseApp) {
        XDShareUtils.putString(mContext, "sdp_user", baseApp);
    }

    public String getUserId() {
        return "";
    }

    /**
     * 解绑
     */
    public boolean cleanBind(final String phone, String safeToken, final SDPCallback callback) {
        // The unbind result is reported asynchronously, so the true returned below only means the
        // request was started. Local binding data is cleared only when the callback's code
        // argument is 1000.
        HttpServiceUdp.getInstanceServer().unbindMessage(this, phone, safeToken, new HttpServiceUdp.SDPResultCallback() {
            @Override
            public void result(int code, SDPResponseData response) {
                if (code == 1000) {
                    // 解除绑定成功，清除配置数据
                    clearBindInfo(phone);
                }
                if (callback != null)
                    callback.result(response);

            }
        });
        return true;
    }

    /**
     * applyForgetCode and submitNewPwd report success with no data and send no request.
     */
    public void applyForgetCode(final String phone, String os, final SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    public void submitNewPwd(String phone, String codeToken, String newPW, String os, String inf, SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }


    /**
     * Deactivates users through ApiV1, destroys the native SPA client for getUserId(), then wipes
     * every stored preference, configuration included.
     */
    public void cleanBindFromLocal() {
        ApiV1.deactivateAllUsers(mContext);
        ApiWrapperForAlgorithmSSE.sseZtsSpaClientDestroy(mContext, getUserId());
        // 清空本地数据
        XDShareUtils.removeAll(mContext);
    }

    /**
     * Destroys the native client for the given phone, then clears the stored user and every other
     * preference key.
     */
    public void clearBindInfo(String phone) {
        ApiWrapperForAlgorithmSSE.sseZtsSpaClientDestroy(mContext, phone);
        XDShareUtils.removeString(mContext, "sdp_user");
        XDShareUtils.removeAll(mContext);
    }

    /**
     * 解析SPA 配置信息
     */
    public String parseConf(String usrId, SDPResponseData tmpRes) {
        try {
            String error = "获取配置信息错误";
            String failed = "获取配置信息失败";
            if (TextUtils.isEmpty(tmpRes.getToken()))
                return error;
            JSONObject tt = new JSONObject(tmpRes.getToken());
            String sdp_client_conf = tt.optString("sdp_client_conf");
            if (TextUtils.isEmpty(sdp_client_conf))
                return failed;

            JSONObject obj = new JSONObject(sdp_client_conf);
            JSONArray allowedips = obj.optJSONArray("allowedips");
            if (allowedips == null || allowedips.length() == 0)
                return failed;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < allowedips.length(); i++) {
                Object s = allowedips.get(i);
                if (s != null) {
                    String s1 = String.valueOf(s);
                    if(!s1.startsWith("127.0.0.1")) {
                        sb.append(s).append(",");
                    }
                }
            }
            int len = sb.length();
            String ret = sb.substring(0, len - 1);
            XDShareUtils.putString(mContext, "sdp_allowed_ips", ret);
            // The upper-case "DNS" key is checked first and "dns" is the fallback. When neither is
            // set, any earlier stored DNS value is removed.
            String str_dns = obj.optString("DNS");
            if (TextUtils.isEmpty(str_dns)) {
                str_dns = obj.optString("dns");
            }
            if (!TextUtils.isEmpty(str_dns)) {
                XDShareUtils.putString(mContext, "sdp_dns", str_dns);
            } else {
                XDShareUtils.removeString(mContext, "sdp_dns");
            }
            JSONObject allowApps = obj.optJSONObject("allowedApps");
            String allowAppsStr = jsonToStrForAllowApp(allowApps);
            if (TextUtils.isEmpty(allowAppsStr)) {
                XDShareUtils.removeString(mContext, "sdp_allowed_apps");
            } else {
                XDShareUtils.putString(mContext, "sdp_allowed_apps", allowAppsStr);
            }
            // When the config has no "mtu", 1380 is stored.
            int mtu = obj.optInt("mtu", 1380);
            XDShareUtils.putInt(mContext, "sdp_mtu", mtu);


            String uri = obj.optString("uri");
            XDShareUtils.putString(mContext, "sdp_URI", uri);

            // A non-empty base URI ends parsing with success, because the risk, logout and
            // modify-password URLs are then built from it. The individual endpoints below are
            // stored only when no base URI is given.
            if (!TextUtils.isEmpty(uri)) {
                return null;
            }

            String modifyPassword = obj.optString("modifyPassword");
            XDShareUtils.putString(mContext, "sdp_modify_server", modifyPassword);

            String riskUri = obj.optString("riskuri");
            // Without a base URI, a risk URL is required; its absence is reported as failure after
            // modifyPassword is already stored.
            if (TextUtils.isEmpty(riskUri)) {
                return failed;
            }
            XDShareUtils.putString(mContext, "sdp_risk", riskUri);

            String spaLogout = obj.optString("spaLogout");
            XDShareUtils.putString(mContext, "sdp_loginout", spaLogout);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return null;
    }

    /**
     * Builds a comma-separated package list from allowedApps.android and ends it with this app's
     * own package. For example ["a.b", " ", "own.pkg"] with own package "own.pkg" gives
     * "a.b,own.pkg". Blank entries are skipped, and the own package is never placed mid-list.
     */
    public String jsonToStrForAllowApp(JSONObject allowApps) {
        try {
            if (allowApps != null) {
                JSONArray arr = allowApps.optJSONArray("android");
                if (arr != null && arr.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    String packageName = mContext.getPackageName();
                    for (int i = 0; i < arr.length(); i++) {
                        String tmp = arr.optString(i);
                        if (tmp != null) {
                            tmp = tmp.trim();
                            if (tmp.length() == 0) {
                                continue;
                            }
                            // A one-element array holding only this app returns just the package
                            // name. If the own package appears among other entries it is skipped
                            // here and added once at the end.
                            if (TextUtils.equals(tmp, packageName)) {
                                //列表中只有应用自己
                                if (arr.length() == 1)
                                    return tmp;
                            } else
                                sb.append(tmp).append(",");
                        }
                    }
                    // When only blanks and the own package were present, the result is "" and
                    // parseConf removes the stored key. A missing array, an empty array or an
                    // exception gives null.
                    if (sb.length() > 0)
                        sb.append(packageName);
                    return sb.toString();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String mapToToken(Map<String, String> reqToken) {
        String status = getStatus(reqToken);
        if (isSuccess(status)) {
            // String.valueOf turns a missing token into the text "null".
            return String.valueOf(reqToken.get("token"));
        } else {
            // A failed status is recorded in the SDK error log, which getRiskRequest later
            // uploads, and the caller gets "".
            SDKErrorLogManager.getInstance().saveErrorLog("SDK运行错误", 2, "mapToToken", "", status);
            return "";
        }
    }

    /**
     * 获取服务器地址
     */
    public String getSDPConfigUrl() {
        String baseUri = getBaseUri();
        if (!TextUtils.isEmpty(baseUri)) {
            // The config URL exists only when a base URI is stored; otherwise "" is returned.
            return baseUri + "/authn/mapi/01/spa/getConfig";
        } else
            return "";
    }

    public String getBaseUri() {
        return XDShareUtils.getString(mContext, "sdp_URI");
    }

    public String getStatus(Map<String, String> data) {
        // A missing or empty status is normalised to "-1", which isSuccess treats as failure.
        return TextUtils.isEmpty(data.get("status")) ? "-1" : data.get("status");
    }

    public String getAppVersion() {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // Each successful lookup is returned directly; appVersion is not filled here.
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public String getIp(){
        if (!TextUtils.isEmpty(remoteIp))
            return remoteIp;
        String ip = "";
        try {
            // The lookup address is a setting: the system property "sdp.ip_lookup_url" replaces it.
            URL url = new URL(System.getProperty("sdp.ip_lookup_url", "http://ip-lookup.example:9780/"));
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestMethod("GET");
            int respCode = conn.getResponseCode();
            if (respCode == 200) {
                InputStream in = conn.getInputStream();
                byte[] buff = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = in.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
                in.close();
                ip = bos.toString();
                bos.close();
                conn.disconnect();
                if (ip.contains(":")) {
                    String[] split = ip.split(":");
                    if (split.length > 1) {
                        remoteIp = split[1];
                        return remoteIp;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fallback result is cached too; an empty fallback leaves the cache empty, so the next
        // call tries the lookup again.
        ip = getPhoneIp();
        remoteIp = ip;
        return ip;
    }

    /**
     * Empty or unparsable ext starts from an empty object. The four keys below are always written
     * and overwrite any same-named values from ext.
     */
    public JSONObject extToJSON(String ext) {
        JSONObject obj = null;
        if (!TextUtils.isEmpty(ext)) {
            try {
                obj = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("osType", "android");
            // getIp may block on its HTTP lookup on first use.
            obj.put("ip", getIp());
            obj.put("version", CydevioSDPManager.INSTANCE.getSDKVersion());
            obj.put("timestamp", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A stored base URI takes priority; otherwise the "sdp_risk" value that parseConf stored is
     * used. Empty means no risk upload is possible.
     */
    public String getSDPRiskUrl() {
        String baseUri = getBaseUri();
        if (!TextUtils.isEmpty(baseUri)) {
            return baseUri + "/authn/mapi/01/spa/risk";
        } else
            return XDShareUtils.getString(mContext, "sdp_risk");
    }

    public void getApplicationToken(String user, String os, SDPCallback callback) {
        if (callback != null) {
            callback.result(SDPResponseData.successNoData());
        }
    }

    /**
     * The request is a JSON object whose only key "token" holds a createAuthToken result.
     * Compressed device info and any saved error logs are passed in the os position. The uuid
     * comes from the "sdp_pw" preference with "123" as default.
     */
    public String getRiskRequest() {
        String usrId = getUserId();
        String uuid = XDShareUtils.getString(mContext, "sdp_pw", "123");
        String packageName = "com.example.demo";
        String devinfo = DeviceInfoUtils.getDeviceInfo(mContext, packageName);
        String devinfoCompress = null;
        try {
            // If compression fails, devinfoCompress stays null and the devinfo key is left out of
            // the request.
            devinfoCompress = IOUtil.compress(devinfo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("devinfo", devinfoCompress);
            List<String> errorLogs = SDKErrorLogManager.getInstance().getErrorLogs();

            if (!errorLogs.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String log : errorLogs) {
                    // Each stored log must itself be JSON text; a malformed one throws
                    // JSONException, and the method then returns null.
                    JSONObject logObj = new JSONObject(log);
                    jsonArray.put(logObj);
                }
                reqJson.put("errorLog", jsonArray);
            }
            String token = createAuthToken(usrId, uuid, reqJson.toString());
            JSONObject tokenObj = new JSONObject();
            tokenObj.put("token", token);
            return tokenObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传风控信息
     */
    public void uploadRisk(final SDPCallback callback) {
        ThreadManager.getInstance().launchIo(new Runnable() {

            @Override
            public void run() {
                try {
                    // Everything below runs on the IO thread. The empty-URL and exception paths
                    // call the callback there directly, while a parsed reply is posted to the main
                    // thread.
                    final String riskUrl = getSDPRiskUrl();
                    if (TextUtils.isEmpty(riskUrl)) {
                        if (callback != null)
                            callback.result(SDPResponseData.error(-1, "riskUrl is empty"));
                        return;
                    }

                    final String risk = getRiskRequest();
                    String response = SimpleHttp.postIDaasServerData(riskUrl, risk);
                    if (TextUtils.isEmpty(response)) {
                        if (callback != null) {
                            callback.result(SDPResponseData.error(404, ""));
                        }
                    } else {
                        final JSONObject obj = new JSONObject(response);
                        final int status = obj.optInt("status", -1);
                        // Saved error logs are cleared only after a 1000 status, so they are sent
                        // again on the next upload after any other outcome.
                        if (status == 1000) {
                            //证明日志上传成功了
                            SDKErrorLogManager.getInstance().cleanErrorLogs();
                        }
                        ThreadManager.getInstance().launchMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.result(new SDPResponseData(status, obj.optString("msg"), obj.optString("response_body")));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // This callback runs on the IO thread.
                    if (callback != null)
                        callback.result(SDPResponseData.error(404, e.getMessage()));
                }

            }
        });
    }

    /**
     * 获取本机首个非回环 IPv4 地址
     */
    public String getPhoneIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A base URI takes priority over the stored "sdp_modify_server" value, just as in
     * getSDPRiskUrl and getLoginOutUrl.
     */
    public String getModifyPassWordServer() {
        String baseUri = getBaseUri();
        if (!TextUtils.isEmpty(baseUri)) {
            return baseUri + "/authn/mapi/01/spa/modifyPassword";
        } else
            return XDShareUtils.getString(mContext, "sdp_modify_server");
    }

    public String getLoginOutUrl() {
        String baseUri = getBaseUri();
        if (!TextUtils.isEmpty(baseUri)) {
            return baseUri + "/authn/mapi/01/spa/spaLogout";
        } else
            return XDShareUtils.getString(mContext, "sdp_loginout");
    }

    /**
     * When no logout URL is configured, success is reported on the main thread and no request is
     * sent. Otherwise a token with uuid "123" and a null os is posted, and the parsed status, msg
     * and response_body are delivered on the main thread.
     */
    public void loginOut(final String userId, final SDPCallback callback) {
        ThreadManager.getInstance().launchIo(new Runnable() {

            @Override
            public void run() {
                final String url = getLoginOutUrl();
                String token;
                if (TextUtils.isEmpty(url)) {
                    ThreadManager.getInstance().launchMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.result(SDPResponseData.successNoData());
                            }
                        }
                    });
                } else {
                    token = createAuthToken(userId, "123", null);
                    JSONObject reqJson = new JSONObject();
                    try {
                        reqJson.put("token", token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String response = SimpleHttp.postIDaasServerData(url, reqJson.toString());
                    ThreadManager.getInstance().launchMain(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(response)) {
                                if (callback != null)
                                    callback.result(SDPResponseData.error(404, ""));
                            } else {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    int status = obj.optInt("status", -1);
                                    if (callback != null)
                                        callback.result(new SDPResponseData(status, obj.optString("msg"), obj.optString("response_body")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callback != null)
                                        callback.result(SDPResponseData.error(-1, e.getMessage()));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void modifyPassWord(final String user, final String oldPW, final String newPW, final SDPCallback callback) {
        // The URL is checked on the caller's thread before any work goes to the IO thread.
        final String serverURL = getModifyPassWordServer();
        if (TextUtils.isEmpty(serverURL) && callback != null) {
            callback.result(SDPResponseData.error(-1, "modifyPassWord serverURL is empty!"));
            return;
        }
        ThreadManager.getInstance().launchIo(new Runnable() {

            @Override
            public void run() {
                JSONObject dateObj = new JSONObject();
                try {
                    dateObj.put("oldPassword", oldPW);
                    dateObj.put("newPassword", newPW);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both passwords travel as JSON inside the token, in the os position, with an
                // empty uuid.
                String token = createAuthToken(user, "", dateObj.toString());
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String responseStr = SimpleHttp.postIDaasServerData(serverURL, reqJson.toString());
                ThreadManager.getInstance().launchMain(new Runnable() {
                    @Override
                    public void run() {
                        SDPResponseData dataResp = new SDPResponseData();
                        if (TextUtils.isEmpty(responseStr)) {
                            dataResp.setCode(404).setMsg("网络错误");
                        } else {
                            try {
                                JSONObject obj = new JSONObject(responseStr);
                                // A reply without "status" yields code 0 from optInt.
                                int status = obj.optInt("status");
                                dataResp.setCode(status).setMsg(obj.optString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dataResp.setCode(-1).setMsg("解析报文错误");
                            }
                        }
                        if (callback != null) {
                            callback.result(dataResp);
                        }
                    }
                });
            }
        });
    }
}
