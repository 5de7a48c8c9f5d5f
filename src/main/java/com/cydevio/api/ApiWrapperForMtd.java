/*
 * Runs a device-environment report through a native command dispatcher and a server, and exposes
 * the same data locally as JSON. initEnv stores the application context, app id and server base
 * URL in static fields, then starts a worker thread that does native init, the optional strategy,
 * crash reporting and a virus scan. reportDeviceEnvInfo starts a DevIdAsyncTask that merges extra
 * JSON with launch time and the latest virus result, has native code encrypt it, POSTs it to
 * server + "/mapi", and has native code decrypt the reply. The resulting JSON string goes to a
 * DeviceEnvCallback, with an optional timeout racing the task. Native results come back as maps,
 * JSON or "status@token" strings, and objToMap turns all of them into a map.
 */
package com.cydevio.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.cydevio.sdk.VirusManager;
import com.cydevio.sdk.antivirus.AntiScanCallback;
import com.cytavio.sdk.ApiNative;
import com.cytavio.sdk.dfs.CrashHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the init thread, every async task and the virus callback share one
 * set of fields; only initEnv is synchronized.
 */
public final class ApiWrapperForMtd {

    /**
     * Put under "error" in the JSON a DevIdAsyncTask returns after both native steps and the
     * server call have succeeded.
     */
    public static final int RET_SUCCESS = 0;

    /**
     * The server reply's "status" must equal this for the "response_body" to be decrypted; any
     * other value, including 0 when "status" is absent, is copied into "error" with an empty
     * devid.
     */
    public static final int RET_SUCCESS_RESPONSE = 1000;

    public static final int ERR_BADPARAM = -5001;

    /**
     * Reported when the task sees it was cancelled, when the timeout runnable fires, or when the
     * POST yields no body (bad URL, non-200 response, exception or empty request data).
     */
    public static final int ERR_NO_NETWORK = -5004;

    /**
     * Error value used whenever an exception is caught, both while building device info and inside
     * the async task.
     */
    public static final int ERR_UNKNOW = -1;

    /**
     * objToMap puts this status when the native result is null, when JSON-looking text fails to
     * parse, or when the "status@token" split throws; callers treat any status other than "0" as
     * failure.
     */
    public static final int CANNOT_FIND_STATUS_ERROR = -5200;

    /**
     * Single-bit flags ORed into a filter that is sent to the native encode command as decimal
     * text; for example FILTER_DEFAULT = 0x4000 | 0x1000 | 0x2000 = 0x7000 is sent as "28672".
     */
    private static final int FILTER_APPLIST = 0x00000001;
    private static final int FILTER_WEBINFO = 0x00000002;
    private static final int FILTER_LINKED_FILES = 0x00000004;
    private static final int FILTER_SENSORS = 0x00000008;
    private static final int FILTER_SYSPROPS = 0x00000020;
    private static final int FILTER_SYSFILES = 0x00000040;

    private static final int FILTER_SYSFILELENS = 0x00000080;

    private static final int FILTER_FSINFO = 0x00000400;

    private static final int FILTER_WEBVIEWINFO = 0x00001000;
    private static final int FILTER_WEBFPINFO = 0x00002000;

    private static final int FILTER_BEHAVIOR = 0x00004000;

    private static final int FILTER_PERMISSION_LOCATION = 0x04000000;

    private static final int FILTER_PERMISSION_BLUETOOTH = 0x08000000;

    private static final int FILTER_PERMISSION_WIFI_STATE = 0x10000000;

    private static final int FILTER_PERMISSION_READ_PHONE = 0x20000000;

    /**
     * ORing the four permission bits gives 0x04000000 + 0x08000000 + 0x10000000 + 0x20000000 =
     * 0x3C000000.
     */
    private static final int FILTER_PERMISSION_DANGEROUS = FILTER_PERMISSION_LOCATION | FILTER_PERMISSION_BLUETOOTH |
            FILTER_PERMISSION_WIFI_STATE | FILTER_PERMISSION_READ_PHONE;

    /**
     * createDevInfoFromCache always reads device info with this fixed filter, whatever setFilter
     * was given.
     */
    public static final int FILTER_SMALL = 0x74EF;

    /**
     * This is public and not final, but mFilter copies it only once, at class initialisation.
     * Reassigning it later has no effect on tasks; only setFilter does.
     */
    public static int FILTER_DEFAULT = FILTER_BEHAVIOR | FILTER_WEBVIEWINFO | FILTER_WEBFPINFO;

    /**
     * Every DevIdAsyncTask reads this at the moment it encrypts, so setFilter affects any task
     * that has not yet reached that step.
     */
    private static int mFilter = FILTER_DEFAULT;

    /**
     * Set by initEnv and sent by genTempJson as a string under "appLaunchTime"; it stays 0 if
     * initEnv never ran.
     */
    private static long mAppLaunchTime;

    /**
     * Becomes true only as the last step of the initEnv worker thread, not when initEnv returns.
     * setAlgorithm reads it to decide whether it must call nativeInit itself.
     */
    private static boolean isInitEnv = false;

    /**
     * Base URL that "/mapi" is appended to for reports; it is null until initEnv runs, which would
     * make the report URL "null/mapi" and getConnection would reject it.
     */
    private static String mMtdServer = null;
    private static Context mContext = null;
    private static String mAppId = null;

    /**
     * Keys of the JSON handed to DeviceEnvCallback.onResult on failure paths: "error" holds the
     * code and "devid" is empty.
     */
    private static final String KEY_DEVID = "devid";
    private static final String KEY_ERR = "error";

    private static final String VERSION = "010806000";


    // 初始病毒结果中的扫描标识
    private static  boolean isScaned = false;

    // 病毒检测结果
    private static String mVirusResult = "{\"virus\":[],\"isScaned\":" + isScaned + "}";


    /**
     * 是否启用异步调用超时
     */
    private static  boolean isSetUpTimeOut = false;

    /*
    * API超时时间（毫秒）
    * */
    private static long API_TIMEOUT_SECONDS = 10000;

    private ApiWrapperForMtd() {

    }

    /**
     * Every native call goes through here. cmd is one of the CMD_ constants at the end of the
     * class, and params is a String array whose order each caller fixes. The result type varies,
     * which is why callers pass it through objToMap.
     */
    private static final Object processCmd(int cmd, Context context, Object[] params) {
        return ApiNative.processCmd(cmd, context, params);
    }

    /**
     * Turns a native result into a map with a "status" entry. A HashMap is returned as is, and
     * text of the form {...} is parsed key by key with optString. Other text is split on '@':
     * "0@abc" gives status "0" and token "abc", while "3@x@tok" gives status "3" and token "tok",
     * so the middle part is dropped. Text with no '@' in its first 16 characters gives status "0"
     * with the whole text as the token.
     */
    private static HashMap<String, String> objToMap(Object obj, String tokenKey) {
        // 定义响应map
        HashMap<String, String> resMap = new HashMap<String, String>();
        // 如果参数为空，返回的map中key=status,value=CANNOT_FIND_STATUS_ERROR
        if (null == obj) {
            resMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            return resMap;
        }
        // 如果参数为map，直接返回原map
        if (obj instanceof HashMap) {
            // Unchecked cast: the map goes back unvalidated, so if it lacks "status", callers
            // comparing it with "0" treat the result as failure.
            return (HashMap<String, String>) obj;
        }
        // 参数为json，进行解析，分割key-value
        if (checkFormatJson(obj.toString())) {
            String json = obj.toString();
            if (null != json && !json.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.optString(key);
                        resMap.put(key, value);
                    }
                    return resMap;
                } catch (Exception e) {
                }
            }
            resMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            return resMap;
        } else {
            if (tokenKey == null || tokenKey.trim().isEmpty()) {
                tokenKey = "token";
            }
            String obj_str = obj.toString();
            if (null == obj_str || obj_str.isEmpty()) {
                // do nothing
            } else {
                try {
                    // 格式为 status@token 或 status@xxx@token，只在前16个字符中查找分隔符
                    int len = obj_str.length();
                    // Only the first 16 characters are searched for '@', so a separator at index
                    // 16 or later is not found and the whole original string becomes the token
                    // with status "0".
                    int search_len = len > 16 ? 16 : len;
                    obj_str = obj_str.substring(0, search_len);
                    int left = obj_str.indexOf('@');
                    // Both -1 (no '@') and 0 (leading '@') land here, and the full untruncated
                    // string is kept as the token.
                    if (left <= 0) {
                        resMap.put("status", "0");
                        resMap.put(tokenKey, obj.toString());
                        return resMap;
                    }
                    // The second '@' is looked for only inside the truncated prefix, but the
                    // substrings below are cut from the full original string, so the token can be
                    // longer than 16 characters.
                    int right = obj_str.indexOf('@', left + 1);
                    String token;
                    if (left > 0 && right > 0) {
                        resMap.put("status", obj.toString().substring(0, left));
                        token = obj.toString().substring(right + 1);
                    } else {
                        resMap.put("status", obj.toString().substring(0, left));
                        token = obj.toString().substring(left + 1);
                    }
                    resMap.put(tokenKey, token);
                    return resMap;
                } catch (Exception e) {
                }
            }
        }
        // json解析失败，或者任意类型返回respMap，表明获取错误
        resMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
        return resMap;
    }

    /**
     * Returns the application context stored by initEnv, or null before initEnv has been called.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 该函数功能描述：解密服务器返回的token
     *
     * @param context 环境变量
     * @param token   密文token
     * @return key-value结构，status的值表示错误类型，0表示正确；
     * key     type    illustrate
     * --------------------------------------------
     * token   String  Token值
     * --------------------------------------------
     * status  String  状态码
     */
    private static Map<String, String> getDecDeviceIdOnline(Context context, String token) {
        // Uses the application context when one is given, so the native side never receives the
        // component itself; a null context is passed through unchanged.
        if (context != null) {
            context = context.getApplicationContext();
        }
        // On success the "token" entry holds the decrypted text, which DevIdAsyncTask then parses
        // as a JSON object.
        final Object obj = processCmd(CMD_GET_DECODE_DEVICE_ONLINE_INFO_V2, context, new String[]{token});
        return objToMap(obj, "token");
    }

    /**
     * 该函数功能描述：获取加密的设备信息 token
     *
     * @param context        环境变量
     * @param appid          应用id
     * @param extInfo        附加信息（JSON）
     * @param dynDevFeatures 设备动态信息，可传入空(NULL)
     * @param filter         数据过滤器
     * @return key-value结构，status的值表示错误类型，0表示正确；
     * key     type    illustrate
     * --------------------------------------------
     * token   String  Token 值
     * --------------------------------------------
     * status  String  状态码
     */
    private static Map<String, String> getEncDeviceIdOnline(Context context, String appid, String extInfo, String dynDevFeatures, int filter) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        // Parameter order is fixed: app id, extra JSON, dynamic features (may be null) and the
        // filter as decimal text. The encrypted result comes back under "token".
        final Object obj = processCmd(CMD_GET_ENCODE_DEVICE_ONLINE_INFO_V2, context, new String[]{appid, extInfo, dynDevFeatures, Integer.toString(filter)});
        return objToMap(obj, "token");
    }

    /**
     * Passing a null strategy means setAlgorithm is skipped on the init thread.
     */
    public static void initEnv(Context context, String appId, String mtdServer) {
        initEnv(context, appId, mtdServer, null);
    }

    public static void initEnv(Context context, String appId, String server, String strategy) {
        // The virus URL is always derived as server + "/virusScan", so this path always starts a
        // virus scan when the derived URL is non-empty.
        initEnv(context, appId, server, server + "/virusScan", strategy);

    }

    /**
     * Synchronization covers only the check and the field writes. The real work runs on a new
     * thread, and isInitEnv changes only when that thread finishes, so the early return fires only
     * after an earlier init has completed.
     */
    public static synchronized void initEnv(final Context context, final String appId, final String server, final String virusUrl,
                                            final String strategy) {
        if (isInitEnv) {
            return;
        }

        // A null context is rejected here, before any static field is written.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        // Reports read this stored application context. The worker thread below uses the caller's
        // context argument instead.
        mContext = context.getApplicationContext();
        mAppId = appId;
        mMtdServer = server;

        // Taken on the caller's thread, so it marks when initEnv was called, not when init
        // finished.
        mAppLaunchTime = System.currentTimeMillis();

        // nativeInit runs synchronously on the caller's thread, so it completes before the worker
        // thread sends any processCmd.
        ApiNative.nativeInit();
        new Thread(new Runnable() {

            public void run() {
                // Native init runs first with two null parameters; the strategy, crash handler and
                // virus scan that follow all depend on it.
                processCmd(CMD_INIT_ALL, context, new String[]{null, null});
                if (!TextUtils.isEmpty(strategy)) {
                    setAlgorithm(context, strategy);
                }
                // Crash reports go to the same server base URL with "/crash_report" appended.
                CrashHandler.getInstance().init(context, appId, server + "/crash_report");
                if (!TextUtils.isEmpty(virusUrl)) {
                    // The VirusAntiScan callback writes mVirusResult when the scan ends, and only
                    // reports that start after that include the scan result.
                    VirusManager.startScan(context, appId, virusUrl, new VirusAntiScan());
                }
                // Set last, so an exception earlier in this thread leaves it false and a later
                // initEnv call will run init again.
                isInitEnv = true;
            }

        }).start();
    }

    /**
     * Requires a non-null callback, and requires the context and app id that initEnv stores
     * synchronously, so a report can start before the init thread has finished. Using
     * THREAD_POOL_EXECUTOR lets several reports run in parallel instead of queueing on AsyncTask's
     * serial executor.
     */
    private static void postDeviceEnvInfo(String extInfo, DeviceEnvCallback devidCallback) {
        if (devidCallback == null) {
            throw new IllegalArgumentException("devidCallback can not be null");
        }
        if (mContext == null || mAppId == null) {
            throw new IllegalArgumentException("Please call the initEnv method first.");
        }
        DevIdAsyncTask asyncTask = new DevIdAsyncTask(devidCallback);
        asyncTask.init(mContext, mAppId, extInfo);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMtdServer + "/mapi");
    }

    /**
     * 上报设备环境信息至服务器。
     *
     * @param extInfo        附加信息（JSON）
     * @param devidCallback  结果回调
     */
    public static void reportDeviceEnvInfo(String extInfo, DeviceEnvCallback devidCallback) {
        postDeviceEnvInfo(extInfo, devidCallback);
    }

    /**
     * 该函数功能描述：从缓存中获取设备ID
     *
     * @param context 环境变量
     * @return key-value结构，status的值表示错误类型，0表示正确；
     * key     type    illustrate
     * --------------------------------------------
     * token   String  设备ID
     * --------------------------------------------
     * status  String  状态码
     */
    public static Map<String, String> getOnlineDeviceIdFromCache(Context context) {
        // Asks native code for a cached device ID with one null parameter; status "0" means
        // "token" holds the ID.
        if (context != null) {
            context = context.getApplicationContext();
        }
        final Object obj = processCmd(CMD_GET_ONLINE_DEVICE_ID_FROM_CACHE, context, new String[]{null});
        return objToMap(obj, "token");
    }

    /**
     * Builds JSON text by hand from a flat map. Values that parse as a JSON object or array are
     * inserted raw and all others are quoted: {"wifi_nearby":"[\"a\"]", "error":"0"} becomes
     * {"wifi_nearby":["a"],"error":"0"}, since "0" is neither object nor array. Key order follows
     * HashMap iteration.
     */
    private static String map2Json(Map<String, String> json) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        try {
            Set<Map.Entry<String, String>> set = json.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();

                sb.append("\"");
                sb.append(key);
                sb.append("\"");
                sb.append(":");
                boolean isParseJson = isJSONValid(value);
                if (!isParseJson) {
                    sb.append("\"");
                }
                sb.append(value);
                if (!isParseJson) {
                    sb.append("\"");
                }
                // A comma is written only when another entry follows, so there is never a trailing
                // comma before the closing brace.
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 返回支持JSON格式的环境信息
     * @return
     */
    public static String getPlainDeviceInfo() {
        // createDevInfoFromCache catches its own parse errors, so this catch only sees failures
        // outside that method. Either way the method returns a JSON object string, never null.
        Map<String, String> devInfo = new HashMap<>();
        try {
            devInfo.putAll(createDevInfoFromCache());
        } catch (Exception e) {
            devInfo.put(KEY_ERR, ApiWrapperForMtd.ERR_UNKNOW + "");
            devInfo.put("errorMsg", e.toString());
        }
        return map2Json(devInfo);
    }

    /**
     * 返回支持JSON格式的环境信息
     * @param context
     * @param filter
     * @return
     */
    public static String getSdkDevInfo(Context context, int filter) {
        // Sends "1" and the filter as decimal text. A null native result becomes "", which makes
        // the JSONObject parse in createDevInfoFromCache throw, and that is reported as error -1.
        if (context != null) {
            context = context.getApplicationContext();
        }
        final Object obj = processCmd(CMD_GET_SDK_DEV_INFO, context, new String[]{"1", Integer.toString(filter)});
        return obj == null ? "" : obj.toString();
    }

    /**
     * Produces {"appLaunchTime":"<millis>"} with the time as a string, falling back to "{}" if
     * JSON building fails.
     */
    private static String genTempJson() {
        JSONObject json = new JSONObject();
        String ret = "{}";
        try {
            json.put("appLaunchTime", String.valueOf(mAppLaunchTime));
            ret = json.toString();
        } catch (JSONException e) {

        }
        return ret;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. Null, "" and plain scalars
     * such as "0" return false.
     */
    private static boolean isJSONValid(String jsonInString) {
        if (jsonInString == null) {
            return false;
        }
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges JSON objects left to right, so later arguments overwrite earlier keys; null or
     * unparseable arguments are skipped. A JSON array passes isJSONValid but then throws in new
     * JSONObject, which sends control to the catch and returns "{}" for the whole merge.
     */
    private static String mergeJson(String... json) {
        String ret = "{}";
        try {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < json.length; i++) {
                if (json[i] == null) {
                    continue;
                }
                if (!isJSONValid(json[i])) {
                    continue;
                }
                JSONObject temp = new JSONObject(json[i]);
                Iterator<String> iterator = temp.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    obj.put(key, temp.opt(key));
                }
            }
            ret = obj.toString();
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Maps a numeric network-type code to a generation label. Unparseable text becomes 0, giving
     * "unknown"; "13" gives "4G" and "20" gives "5G"; any unlisted code such as "18" is returned
     * as its own digits.
     */
    private static String getNetworkType(String type) {
        int nType = 0;
        try {
            nType = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (nType) {
            case 0:
                return "unknown";
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            case 20:
                return "5G";
            default:
                return String.valueOf(nType);
        }
    }

    /**
     * Expects a JSON array of "prefix;;base64" strings and returns a JSON array holding the
     * decoded second parts. Entries without ";;" or that decode to empty are dropped, and
     * malformed outer JSON gives "[]". Invalid Base64 throws IllegalArgumentException, which is
     * not caught here and reaches the caller.
     */
    private static String getWifiNearby(String wifiNearby) {
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(wifiNearby)) {
            JSONArray infos = null;
            try {
                infos = new JSONArray(wifiNearby);
                String[] value = null;
                for (int j = 0; j < infos.length(); j++) {
                    String tmp = infos.optString(j);
                    value = tmp.split(";;");
                    if (value != null && value.length > 1) {
                        String data = new String(Base64.decode(value[1], Base64.NO_WRAP));
                        if (!TextUtils.isEmpty(data)) {
                            array.put(data);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Every field defaults to "" so values not reached before an exception are still reported, as
     * empty strings. wifi_nearby defaults to "[]" so map2Json still emits it as a raw JSON array.
     */
    private static class CacheFields {
        public String android_id = "";
        public String serial = "";
        public String devfp = "";
        public String devid = "";
        public String devname = "";
        public String is_double = "";
        public String is_emu = "";
        public String model = "";
        public String is_ptraced = "";
        public String is_root = "";
        public String wifi_ip = "";
        public String is_proxy = "";
        public String is_vpn = "";
        public String is_xposed = "";
        public String loc_lng = "";
        public String loc_lat = "";
        public String mac = "";
        public String bt_mac = "";
        public String gateway = "";
        public String upTime = "";
        public String sdk_version = "";
        public String op = "";
        public String mnc = "";
        public String os_version = "";
        public String imsi = "";
        public String imei = "";
        public String os_name = "";
        public String cpu_abi = "";
        public String cpu_maxf = "";
        public String resolution = "";
        public String sdmem = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String app_versionName = "";
        public String wifi_name = "";
        public String wifi_mac = "";
        public String wifi_signal_level = "";
        public String wifi_nearby = "[]";

        public String lac = "";
        public String cid = "";
        public String access_net_type = "";
    }

    /**
     * Flattens the native device-info JSON, with its static_info, dynamic_info (containing
     * cell_info) and apps_info sections, into a fixed set of string keys. Several values are
     * Base64-decoded. A missing section makes optJSONObject return null, and the resulting
     * NullPointerException is caught: "error" becomes -1 with "errorMsg", and whatever was parsed
     * before the failure is kept.
     */
    private static Map<String, String> createDevInfoFromCache() {
        CacheFields cacheFields = new CacheFields();
        Map<String, String> resMap = new HashMap<String, String>();
        // "error" starts as "0" and is overwritten only by the catch block below.
        resMap.put(KEY_ERR, "0");

        try {
            String jsonStr = getSdkDevInfo(mContext, FILTER_SMALL);
            JSONObject root = new JSONObject(jsonStr);
            JSONObject static_info = root.optJSONObject("static_info");
            cacheFields.android_id = static_info.optString("android_id");
            cacheFields.serial = static_info.optString("serial");
            String devname = static_info.optString("devname");
            // new String(bytes) uses the platform default charset, which on Android is UTF-8.
            cacheFields.devname = new String(Base64.decode(devname, Base64.NO_WRAP));
            cacheFields.model = static_info.optString("model");
            cacheFields.mac = static_info.optString("mac");
            cacheFields.bt_mac = static_info.optString("bt_mac");
            cacheFields.upTime = static_info.optString("upTime");
            cacheFields.sdk_version = static_info.optString("sdk_version");
            cacheFields.imei = static_info.optString("imei");
            cacheFields.os_version = static_info.optString("os_version");
            cacheFields.imsi = static_info.optString("imsi");
            cacheFields.os_name = static_info.optString("os_name");
            cacheFields.cpu_abi = static_info.optString("cpu_abi");
            cacheFields.cpu_maxf = static_info.optString("cpu_maxf");
            cacheFields.resolution = static_info.optString("resolution");
            cacheFields.sdmem = static_info.optString("sdmem");

            cacheFields.is_root = static_info.optString("is_root");
            String op = static_info.optString("op");
            cacheFields.op = new String(Base64.decode(op, Base64.NO_WRAP));

            JSONObject dynamic_info = root.optJSONObject("dynamic_info");
            JSONObject cellinfo = dynamic_info.optJSONObject("cell_info");
            // The cell_info "op" value is reported under "mnc", separately from the Base64-decoded
            // static "op".
            cacheFields.mnc = cellinfo.optString("op");
            cacheFields.loc_lng = dynamic_info.optString("loc_lng");
            cacheFields.loc_lat = dynamic_info.optString("loc_lat");
            cacheFields.gateway = dynamic_info.optString("gateway");

            String area = dynamic_info.optString("area");
            // The decoded "area" value is reported under the "province" key.
            cacheFields.province = new String(Base64.decode(area, Base64.NO_WRAP));
            String country = dynamic_info.optString("country");
            cacheFields.country = new String(Base64.decode(country, Base64.NO_WRAP));
            String city = dynamic_info.optString("city");
            cacheFields.city = new String(Base64.decode(city, Base64.NO_WRAP));

            cacheFields.wifi_ip = dynamic_info.optString("wifi_ip");
            cacheFields.is_vpn = dynamic_info.optString("is_vpn");
            cacheFields.is_proxy = dynamic_info.optString("is_proxy");

            String wifi_ap = dynamic_info.optString("wifi_ap");
            // wifi_ap has the form "base64name;;mac". The name is decoded and stripped of double
            // quotes, and the MAC is used as is. An empty wifi_ap splits to [""] and yields an
            // empty name.
            String[] values = wifi_ap.split(";;");
            cacheFields.wifi_name = values[0];
            cacheFields.wifi_name = new String(Base64.decode(cacheFields.wifi_name, Base64.NO_WRAP));
            cacheFields.wifi_name = cacheFields.wifi_name.replace("\"", "");
            if (values.length > 1) {
                cacheFields.wifi_mac = wifi_ap.split(";;")[1] != null ?
                        wifi_ap.split(";;")[1] : "";
            }

            cacheFields.wifi_nearby = dynamic_info.optString("wifi_nearby");

            cacheFields.wifi_nearby = getWifiNearby(cacheFields.wifi_nearby);

            cacheFields.wifi_signal_level = dynamic_info.optString("wifi_strength");

            cacheFields.cid = dynamic_info.optJSONObject("cell_info").optString("cid");
            cacheFields.lac = dynamic_info.optJSONObject("cell_info").optString("lac");

            cacheFields.access_net_type = dynamic_info.optJSONObject("cell_info").optString("network_type");
            // Replaces the raw network-type code with the label from getNetworkType, so for
            // example "13" is reported as "4G".
            cacheFields.access_net_type = getNetworkType(cacheFields.access_net_type);

            JSONObject apps_info = root.optJSONObject("apps_info");
            cacheFields.app_versionName = apps_info.optString("version");

            cacheFields.is_double = static_info.optString("is_double");

            cacheFields.is_emu = static_info.optString("is_emulator");

            cacheFields.is_ptraced = static_info.optString("is_ptraced");

            cacheFields.is_xposed = static_info.optString("is_xposed");

            cacheFields.devfp = static_info.optString("dev_fp");

            // devid is filled only when the native cache lookup returns status "0"; otherwise it
            // stays empty.
            Map<String, String> offlineMap = getOnlineDeviceIdFromCache(mContext);

            if ("0".equals(offlineMap.get("status"))) {
                cacheFields.devid = offlineMap.get("token");
            }

        } catch (Exception e) {
            resMap.put(KEY_ERR, ApiWrapperForMtd.ERR_UNKNOW + "");
            resMap.put("errorMsg", e.toString());
        }

        // Every key is written after the try block, so the returned map always has the same key
        // set whether parsing succeeded or failed.
        resMap.put("android_id", cacheFields.android_id);
        resMap.put("serial", cacheFields.serial);
        resMap.put("devname", cacheFields.devname);
        resMap.put("model", cacheFields.model);
        resMap.put("mac", cacheFields.mac);
        resMap.put("bt_mac", cacheFields.bt_mac);
        resMap.put("upTime", cacheFields.upTime);
        resMap.put("sdk_version", cacheFields.sdk_version);
        resMap.put("imei", cacheFields.imei);
        resMap.put("os_version", cacheFields.os_version);
        resMap.put("imsi", cacheFields.imsi);
        resMap.put("os_name", cacheFields.os_name);

        resMap.put("cpu_abi", cacheFields.cpu_abi);
        resMap.put("cpu_maxf", cacheFields.cpu_maxf);
        resMap.put("resolution", cacheFields.resolution);
        resMap.put("sdmem", cacheFields.sdmem);

        resMap.put("is_root", cacheFields.is_root);
        resMap.put("op", cacheFields.op);
        resMap.put("mnc", cacheFields.mnc);
        resMap.put("loc_lng", cacheFields.loc_lng);
        resMap.put("loc_lat", cacheFields.loc_lat);
        resMap.put("gateway", cacheFields.gateway);
        resMap.put("country", cacheFields.country);
        resMap.put("province", cacheFields.province);
        resMap.put("city", cacheFields.city);
        resMap.put("wifi_ip", cacheFields.wifi_ip);
        resMap.put("is_vpn", cacheFields.is_vpn);
        resMap.put("is_proxy", cacheFields.is_proxy);
        resMap.put("wifi_name", cacheFields.wifi_name);
        resMap.put("wifi_mac", cacheFields.wifi_mac);

        resMap.put("wifi_nearby", cacheFields.wifi_nearby);
        resMap.put("wifi_signal_level", cacheFields.wifi_signal_level);
        resMap.put("lac", cacheFields.lac);
        resMap.put("cid", cacheFields.cid);

        resMap.put("access_net_type", cacheFields.access_net_type);

        resMap.put("devfp", cacheFields.devfp);
        resMap.put("devid", cacheFields.devid);

        resMap.put("is_double", cacheFields.is_double);
        resMap.put("is_emu", cacheFields.is_emu);
        resMap.put("is_ptraced", cacheFields.is_ptraced);
        resMap.put("is_xposed", cacheFields.is_xposed);

        resMap.put("app_versionName", cacheFields.app_versionName);

        return resMap;
    }

    /**
     * Only checks that the trimmed text starts and ends with matching braces or brackets, so
     * "{abc}" passes even though it is not valid JSON. Null and blank text return false.
     */
    private static boolean checkFormatJson(String str) {
        boolean rc = false;
        if (null == str) {
            return rc;
        }
        str = str.trim();
        if (null == str || str.isEmpty()) {
            return rc;
        }
        int len = str.length();
        char c1 = str.charAt(0);
        char c2 = str.charAt(len - 1);
        if ((c1 == '{' && c2 == '}') || (c1 == '[' && c2 == ']')) {
            rc = true;
        }
        return rc;
    }

    /**
     * Static helpers that POST JSON and open connections. They read the outer mContext only to
     * decide how HTTPS is configured.
     */
    public final static class DeviceIdHttp {

        /**
         * Connect timeout is 8 s and read timeout is 10 s; these apply to each request,
         * independently of the task-level timeout set by setTimeOut.
         */
        private static int CONN_TIME = 8 * 1000;
        private static int READ_TIME = 10 * 1000;

        private DeviceIdHttp() {
        }

        /**
         * Returns the response body with its lines joined without separators. It returns null for
         * empty data, a rejected URL, a non-200 status or any exception, and DevIdAsyncTask maps
         * each of these to ERR_NO_NETWORK.
         */
        public static String postJsonData(String address, String data) {
            HttpURLConnection connection = null;
            OutputStream os = null;
            String result = null;

            if (null == data || data.isEmpty()) {
                return result;
            }

            try {
                connection = getConnection(address);
                if (null == connection) {
                    return result;
                }
                /* 数据要转成二进制，因为流只能读进去二进制 */
                byte[] rawbyte = data.getBytes();

                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(DeviceIdHttp.CONN_TIME);
                connection.setReadTimeout(DeviceIdHttp.READ_TIME);
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a Content-Length header.
                connection.setChunkedStreamingMode(0);
                connection.setRequestMethod("POST");
                os = connection.getOutputStream();
                os.write(rawbyte);

                // Only status 200 is read; any other status leaves result null, without reading
                // the error stream.
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            } finally {
                // The finally block runs on every path, including the early return from the catch,
                // so the output stream is closed and the connection disconnected.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        public static HttpURLConnection getConnection(String url) {
            if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                return null;
            }
            try {
                URL tempURL = new URL(url);
                if (url.startsWith("http://")) {
                    return (HttpURLConnection) tempURL.openConnection();
                }
                // 调试包中接受任意证书
                HttpsURLConnection httpsConnection = (HttpsURLConnection) tempURL.openConnection();
                // While mContext is null, isDebugModel catches the NullPointerException and
                // returns false, so the default TLS settings are kept.
                if (isDebugModel(mContext)) {
                    httpsConnection.setSSLSocketFactory(getSSLSocketFactoryForAll());
                    httpsConnection.setHostnameVerifier(getHostnameVerifierForAll());
                }
                return httpsConnection;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds a TLS socket factory whose trust manager accepts any certificate chain without
         * checking it. It returns null if setup fails; HttpsURLConnection.setSSLSocketFactory
         * rejects null with IllegalArgumentException, which getConnection catches, turning the
         * result into null.
         */
        private static SSLSocketFactory getSSLSocketFactoryForAll() {
            SSLSocketFactory ssfFactory = null;
            try {
                TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }
                }};
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, null);
                ssfFactory = sc.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ssfFactory;
        }

        /**
         * The returned verifier returns true for every host name.
         */
        private static HostnameVerifier getHostnameVerifierForAll() {
            return new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
        }

        /**
         * Reads the FLAG_DEBUGGABLE bit from the application info; any exception, such as a null
         * context, gives false.
         */
        private static boolean isDebugModel(Context context) {
            try {
                return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Lifecycle: onPreExecute calls onStart, doInBackground produces the JSON string, and
     * onPostExecute delivers it through onResult and onFinish. If the task is cancelled, AsyncTask
     * calls onCancelled instead of onPostExecute, so the result callbacks then come only from
     * TimeOutRunnable.
     */
    public final static class DevIdAsyncTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String appid;

        private String extInfo;
        private DeviceEnvCallback deviceEnvCallback;

        /**
         * Created on the main looper so TimeOutRunnable runs on the main thread. It is created
         * only when a timeout is enabled, and stays null otherwise.
         */
        private Handler mTimeOutHandler;

        private TimeOutRunnable timeOutRunnable;

        public DevIdAsyncTask(DeviceEnvCallback callback) {
            this.deviceEnvCallback = callback;
        }

        /**
         * Must be called before the task is executed, because doInBackground reads these fields;
         * postDeviceEnvInfo does this.
         */
        private void init(Context ctx, String id, String ex) {
            context = ctx;
            appid = id;
            extInfo = ex;
        }


        /**
         * The timeout starts when background work begins, not when the task is queued, using
         * isSetUpTimeOut and API_TIMEOUT_SECONDS as they are at that moment. The steps are: merge
         * info, native encrypt, POST, check the server status, native decrypt, parse. Cancellation
         * is checked between them, and each failure returns {"error":code,"devid":""}.
         */
        @Override
        public String doInBackground(String... params) {
            if (isSetUpTimeOut) {
                mTimeOutHandler = new Handler(Looper.getMainLooper());
                timeOutRunnable = new TimeOutRunnable(DevIdAsyncTask.this, deviceEnvCallback);
                mTimeOutHandler.postDelayed(timeOutRunnable, API_TIMEOUT_SECONDS);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                String strExtInfo = null;

                // A cancelled task's return value never reaches onPostExecute; these checks only
                // stop the remaining network and native work early.
                if (this.isCancelled()) {
                    jsonObject.put(KEY_ERR, ApiWrapperForMtd.ERR_NO_NETWORK);
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }

                // With extInfo {"a":1} the merged text is
                // {"a":1,"appLaunchTime":"…","virus":[…],"isScaned":…}; keys from the virus result
                // override same-named keys from extInfo.
                if (TextUtils.isEmpty(extInfo)) {
                    strExtInfo = mergeJson(genTempJson(), mVirusResult);
                } else {
                    strExtInfo = mergeJson(extInfo, genTempJson(), mVirusResult);
                }

                Map<String, String> resData = getEncDeviceIdOnline(context, appid, strExtInfo, null, mFilter);
                if (!"0".equals(resData.get("status"))) {
                    jsonObject.put(KEY_ERR, resData.get("status"));
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }

                JSONObject root = new JSONObject();
                // The encrypted token is sent as the request body in the form
                // {"params":"<token>"}.
                root.put("params", resData.get("token"));
                if (this.isCancelled()) {
                    jsonObject.put(KEY_ERR, ApiWrapperForMtd.ERR_NO_NETWORK);
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }
                // params[0] is the report URL built by postDeviceEnvInfo, mMtdServer + "/mapi".
                String retResult = DeviceIdHttp.postJsonData(params[0], root.toString());
                if (this.isCancelled()) {
                    jsonObject.put(KEY_ERR, ApiWrapperForMtd.ERR_NO_NETWORK);
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }
                if (TextUtils.isEmpty(retResult)) {
                    jsonObject.put(KEY_ERR, ApiWrapperForMtd.ERR_NO_NETWORK);
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }
                JSONObject res_body = new JSONObject(retResult);
                // optInt gives 0 when "status" is missing, so such a reply fails the check below
                // and is reported as {"error":0,"devid":""}.
                int http_status = res_body.optInt("status");
                if (http_status != ApiWrapperForMtd.RET_SUCCESS_RESPONSE || !res_body.has("response_body")) {
                    jsonObject.put(KEY_ERR, http_status);
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }

                String tt = res_body.getString("response_body");
                resData = getDecDeviceIdOnline(context, tt);

                if (!"0".equals(resData.get("status"))) {
                    jsonObject.put(KEY_ERR, resData.get("status"));
                    jsonObject.put(KEY_DEVID, "");
                    return jsonObject.toString();
                }

                // The decrypted token must be JSON object text. Its fields are returned with
                // "error" set to 0, and text that fails to parse falls into the catch below.
                JSONObject result = new JSONObject(resData.get("token"));
                result.put(KEY_ERR, ApiWrapperForMtd.RET_SUCCESS);
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the steps above becomes error -1, with the exception text
                // placed between quotes under "msg".
                return "{\"error\":" + ApiWrapperForMtd.ERR_UNKNOW + ",\"msg\":" + "\"" + e.toString() + "\"" + "}";
            }
        }

        /**
         * Only the handler reference is cleared here. No callback runs, because the only cancel in
         * this code, TimeOutRunnable, has already reported the result itself.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            mTimeOutHandler = null;
        }

        /**
         * Removing the pending timeout first stops TimeOutRunnable from reporting a second result
         * after this one.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (mTimeOutHandler != null && timeOutRunnable != null) {
                mTimeOutHandler.removeCallbacks(timeOutRunnable);
            }

            deviceEnvCallback.onResult(s);
            deviceEnvCallback.onFinish();
            mTimeOutHandler = null;
        }

        /**
         * Runs on the thread that called executeOnExecutor, before any background work, so onStart
         * always comes before onResult.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            deviceEnvCallback.onStart();
        }

    }

    /**
     * Posted on the main looper by DevIdAsyncTask when a timeout is enabled. When it fires it
     * cancels the task with interruption, then reports {"error":-5004,"devid":""} followed by
     * onFinish on its own.
     */
    public static class TimeOutRunnable implements Runnable {

        private DevIdAsyncTask devIdAsyncTask;
        private DeviceEnvCallback deviceEnvCallback;

        public TimeOutRunnable(DevIdAsyncTask asyncTask, DeviceEnvCallback callback) {
            this.devIdAsyncTask = asyncTask;
            this.deviceEnvCallback = callback;
        }

        @Override
        public void run() {
            // Cancelling makes AsyncTask skip onPostExecute, so the callback does not also receive
            // the task's own result.
            devIdAsyncTask.cancel(true);
            deviceEnvCallback.onResult("{\"error\":" + ApiWrapperForMtd.ERR_NO_NETWORK + ",\"devid\":" +
                    "\"\"" + "}");
            deviceEnvCallback.onFinish();
        }
    }

    /**
     * 设置算法策略
     */
    public static void setAlgorithm(Context ctx, String strategy) {
        // Requires a non-null context. If the init thread has not yet finished, nativeInit is
        // called again here so the two commands below have an initialised native layer. The DSMGR
        // command is sent before the fingerprint-algorithm command, both with the same strategy
        // text.
        if (ctx == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (!isInitEnv) {
            ApiNative.nativeInit();
        }

        processCmd(CMD_INIT_DSMGR, ctx.getApplicationContext(), new String[]{strategy});
        processCmd(CMD_SET_FP_ALGORITHM, ctx.getApplicationContext(), new String[]{strategy});
    }

    /**
     * No validation is done; the value is read by each task when it reaches the encrypt step.
     */
    public static void setFilter(int filter) {
        mFilter = filter;
    }

    /**
     * 设置异步调用超时时间，0 表示不启用超时
     */
    public static void setTimeOut(long timeMillis) {
        // Negative values throw. 0 disables the timeout but leaves the previous duration stored,
        // and any positive value enables it, e.g. setTimeOut(5000) makes later tasks give up after
        // 5 s. The value is in milliseconds despite the field name.
        if (timeMillis < 0L) {
            throw new IllegalArgumentException("timeMillis cannot be less than 0");
        }
        if (timeMillis == 0L) {
            isSetUpTimeOut = false;
            return;
        }
        isSetUpTimeOut = true;
        API_TIMEOUT_SECONDS = timeMillis;
    }

    /**
     * Calls arrive in the order onStart, onResult, onFinish. onResult always receives JSON text
     * whose "error" key holds the outcome code.
     */
    public static interface DeviceEnvCallback {

        void onStart();

        void onResult(String result);

        void onFinish();
    }


    /**
     * Only scanEnd does anything. It writes the formatted scan result into the outer mVirusResult,
     * which later reports merge into their extra info. The private constructor means only initEnv
     * creates one.
     */
    public static class VirusAntiScan implements AntiScanCallback {
        // 检测是否结束标识
        private static boolean isScaned = false;

        private VirusAntiScan() {
        }

        @Override
        public void scanBegin() {

        }

        @Override
        public void scanProgress(int percent) {

        }

        /**
         * errorCodes is ignored. isScaned is set before formatting so that the stored result
         * reports "isScaned":true; this nested flag hides the outer one, which stays false.
         */
        @Override
        public void scanEnd(String errorCodes, String defectlist) {
            isScaned = true;
            mVirusResult = getScanResul(defectlist);
        }

        @Override
        public void onScanError(int iErrorCode) {

        }

        /**
         * 格式化病毒数据
         *
         * @param tmpResult
         * @return
         */
        private static String getScanResul(String tmpResult) {
            // Converts {"virusList":[{"name":n,"pkg":p,"des":d}]} into
            // {"virus":[{"m_strFileName":n,"m_strReservedStr1":p,"m_strVirusName":d,…}],"isScaned":true},
            // with the other m_ fields blank. Empty input, invalid JSON or a missing list returns
            // the previous mVirusResult unchanged.
            JSONArray jsonArray = new JSONArray();
            if (TextUtils.isEmpty(tmpResult)) {
                return mVirusResult;
            }
            try {
                JSONObject virusJson = new JSONObject(tmpResult);
                jsonArray = virusJson.optJSONArray("virusList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return mVirusResult;
            }

            JSONArray pulseArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element gives null here, so put throws a NullPointerException that
                // the JSONException catch does not handle, and scanEnd then fails without updating
                // mVirusResult.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                try {
                    jsonObject.put("m_iDelete", "");
                    jsonObject.put("m_iID", "");
                    jsonObject.put("m_iReservedInt1", "");
                    jsonObject.put("m_iReservedInt2", "");
                    jsonObject.put("m_lScanTime", "");
                    jsonObject.put("m_strFileName", jsonObject.opt("name"));
                    jsonObject.remove("name");
                    jsonObject.put("m_strFilePath", "");
                    jsonObject.put("m_strFileType", "");
                    jsonObject.put("m_strReservedStr1", jsonObject.opt("pkg"));
                    jsonObject.remove("pkg");
                    jsonObject.put("m_strReservedStr2", "");
                    jsonObject.put("m_strVirusName", "");
                    jsonObject.put("m_strVirusName", jsonObject.opt("des"));
                    jsonObject.remove("des");
                } catch (JSONException e) {
                }
                pulseArray.put(jsonObject);
            }
            JSONObject tempJSON = new JSONObject();
            try {
                tempJSON.put("virus", pulseArray);
                tempJSON.put("isScaned", isScaned);
            } catch (JSONException e) {
                return "{\"virus\":[],\"isScaned\":" + isScaned + ",\"error\":" + e.toString() + "}";
            }

            return tempJSON.toString();
        }
    }

    // native 命令值
    private static final int CMD_INIT_ALL = 0;

    /**
     * Command codes for processCmd. They are compile-time constants, so declaring them after their
     * first use is valid.
     */
    private static final int CMD_GET_SDK_DEV_INFO = 4;

    private static final int CMD_SET_FP_ALGORITHM = 7;
    private static final int CMD_INIT_DSMGR = 9;

    private static final int CMD_GET_ENCODE_DEVICE_ONLINE_INFO_V2 = 0x8015;
    private static final int CMD_GET_DECODE_DEVICE_ONLINE_INFO_V2 = 0x8016;

    private static final int CMD_GET_ONLINE_DEVICE_ID_FROM_CACHE = 0x8018;

}
