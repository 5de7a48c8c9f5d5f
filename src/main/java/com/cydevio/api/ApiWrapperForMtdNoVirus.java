/*
 * Wraps a native device-environment SDK. initEnv stores the context, app id and server address,
 * then starts native setup on a background thread. reportDeviceEnvInfo runs a DevIdAsyncTask that
 * asks the native layer for an encoded token, POSTs it as JSON to the server's /mapi path, hands
 * any response_body back to the native layer for decoding, and delivers one JSON string to a
 * DeviceEnvCallback. Static fields hold the shared state (context, app id, server, filter bits,
 * timeout), so initEnv must have run before reporting. Native results arrive as maps, JSON text or
 * '@'-separated strings, and objToMap turns each into a status/token map.
 */
package com.cydevio.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
 * Static-only holder; the private constructor blocks instances, and all state lives in static
 * fields shared by every caller and every task.
 */
public final class ApiWrapperForMtdNoVirus {

    public static final int CANNOT_FIND_STATUS_ERROR = -5200;
    /**
     * Bits 4096, 8192 and 16384 (Webview, Chromium fingerprint, behavior). It is not final, but
     * mFilter copies it once at class load, so later writes here do not change the filter in use.
     */
    public static int FILTER_DEFAULT = 28672;
    /**
     * 29935 is every non-permission flag below: 1+2+4+8+32+64+128+1024 = 1263, plus the 28672 of
     * FILTER_DEFAULT.
     */
    public static final int FILTER_SMALL = 29935;

    public static final int ERR_NO_NETWORK = -5004;
    public static final int ERR_BADPARAM = -5001;
    public static final int ERR_UNKNOW = -1;

    public static final int RET_SUCCESS = 0;// 请求成功
    public static final int RET_SUCCESS_RESPONSE = 1000;// 请求成功, 并有返回消息体

    private static final int FILTER_FSINFO = 1024;// 沙盒文件系统信息
    private static final int FILTER_WEBFPINFO = 8192;// Chromium浏览器指纹信息
    private static final int FILTER_BEHAVIOR = 16384;// 行为信息
    private static final int FILTER_WEBINFO = 2;// WebSettings信息
    private static final int FILTER_WEBVIEWINFO = 4096;// Webview信息
    private static final int FILTER_SENSORS = 8;// 传感器信息
    private static final int FILTER_APPLIST = 1;
    private static final int FILTER_SYSFILELENS = 128;
    private static final int FILTER_SYSFILES = 64;
    private static final int FILTER_LINKED_FILES = 4;
    private static final int FILTER_SYSPROPS = 32;
    private static final int FILTER_PERMISSION_READ_PHONE = 536870912;// READ_PHONE_STATE权限
    private static final int FILTER_PERMISSION_WIFI_STATE = 268435456;// ACCESS_WIFI_STATE权限
    private static final int FILTER_PERMISSION_LOCATION = 67108864;// ACCESS_FINE_LOCATION权限
    private static final int FILTER_PERMISSION_BLUETOOTH = 134217728;// BLUETOOTH权限
    /**
     * Union of bits 26 to 29; none of them overlap the collection flags, which all sit below bit
     * 15.
     */
    private static final int FILTER_PERMISSION_DANGEROUS =
            (FILTER_PERMISSION_READ_PHONE
                    | FILTER_PERMISSION_WIFI_STATE
                    | FILTER_PERMISSION_LOCATION
                    | FILTER_PERMISSION_BLUETOOTH);

    private static Context mContext;
    private static String mAppId;

    /**
     * Filter bitmask passed to the native encoder on every report; it is read when a task's
     * background work starts, so setFilter also affects queued tasks that have not begun.
     */
    private static int mFilter = FILTER_DEFAULT;

    private static String mMtdServer;
    private static final String VERSION = "010806000";

    private static final String KEY_ERR = "error";
    private static final String KEY_DEVID = "devid";

    /**
     * Holds milliseconds despite its name: 10 * 1000 = 10000 ms, used as the postDelayed delay
     * only when isSetUpTimeOut is true.
     */
    private static long API_TIMEOUT_SECONDS = (long) 10 * 1000;
    private static boolean isSetUpTimeOut = false;
    /**
     * Set by the init thread only after native and crash-handler setup finish, so initEnv's early
     * return takes effect only from then on.
     */
    private static boolean isInitEnv = false;

    /**
     * Epoch milliseconds of the initEnv call; zero until it runs, and sent as appLaunchTime with
     * each report.
     */
    private static long mAppLaunchTime;

    private ApiWrapperForMtdNoVirus() {

    }

    /**
     * Shape check only: true when the trimmed text starts with '{' and ends with '}', or starts
     * with '[' and ends with ']'; the contents are not parsed, so "{x}" passes.
     */
    private static boolean checkFormatJson(String str) {
        if (str == null) {
            return false;
        }
        str = str.trim();
        if (str == null || str.isEmpty()) {
            return false;
        }
        int length = str.length();
        int end_akb = 125;// }
        if (str.charAt(0) == '{') {
            end_akb = 125;// }
        } else if (str.charAt(0) == '[') {
            end_akb = 93;// ]
        } else {
            return false;
        }
        if (str.charAt(length - 1) != end_akb) {
            return false;
        }
        return true;

    }

    /**
     * Builds {"appLaunchTime":"<ms>"} with the time as a string; on a JSON error it falls back to
     * "{}".
     */
    private static String genTempJson() {
        String temp = "{}";
        try {
            JSONObject json = new JSONObject();
            json.put("appLaunchTime", String.valueOf(mAppLaunchTime));
            temp = json.toString();
        } catch (JSONException e) {
        }
        return temp;
    }

    /**
     * Sends the server's response_body to native command 32790 and normalizes the reply with
     * objToMap; a null context is passed on as null, otherwise the application context is used.
     */
    private static Map<String, String> getDecDeviceIdOnline(final Context context,
                                                            final String devidResponseBody) {
        Context cxt = context == null ? context : context.getApplicationContext();
        Object decToken = processCmd(32790, cxt,
                new String[]{
                        devidResponseBody});
        Map<String, String> result = objToMap(decToken, "token");
        return result;

    }

    /**
     * Asks native command 32789 for the token to upload, passing all four values as strings (param
     * in decimal), and normalizes the reply under the key token.
     */
    private static Map<String, String> getEncDeviceIdOnline(final Context context,
                                                            final String mtdServerAddr,
                                                            final String extInfo,
                                                            final String previousToken,
                                                            final int param) {
        Context cxt = context == null ? context : context.getApplicationContext();
        Object token = processCmd(32789, cxt, new String[]{
                mtdServerAddr,
                extInfo,
                previousToken,
                Integer.toString(param)});
        Map<String, String> result = objToMap(token, "token");
        return result;
    }

    /**
     * 接口初始化， 建议在Application中调用
     *
     * @param context   Context
     * @param appId     应用标识
     * @param mtdServer 网络环境检测服务地址
     */
    public static synchronized void initEnv(final Context context,
                                            final String appId,
                                            final String mtdServer) {
        if (isInitEnv) return;
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Stored before the thread starts, so postDeviceEnvInfo's null check passes as soon as
        // this returns, even while native setup is still running.
        mContext = context;
        mAppId = appId;
        mMtdServer = mtdServer;
        mAppLaunchTime = System.currentTimeMillis();
        // Native init runs synchronously on the caller's thread; the rest of setup runs on the
        // background thread below.
        ApiNative.nativeInit();
        new Thread() {
            @Override
            public void run() {
                processCmd(0, context, new String[]{null, null});
                // Crash reports go to the same server under /crash_report.
                CrashHandler.getInstance().init(context, appId, mtdServer + "/crash_report");
                isInitEnv = true;
            }
        }.start();

    }

    /**
     * Full parse check that accepts either a JSON object or a JSON array; null gives false.
     */
    private static boolean isJSONValid(String jsonInString) {
        if (jsonInString == null) {
            return false;
        }
        try {
            new JSONObject(jsonInString);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ne) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the keys of each valid argument, in order, into one object, so a later argument
     * overwrites an earlier one on the same key; null or unparsable arguments are skipped. An
     * argument that is a JSON array passes isJSONValid but cannot be read as an object, and the
     * catch then returns "{}" for the whole merge.
     */
    private static String mergeJson(String... jsons) {
        String mJsonStr = "{}";
        try {
            JSONObject mergeJSON = new JSONObject();
            for (int i = 0; i < jsons.length; i++) {
                if (jsons[i] == null || !isJSONValid(jsons[i])) {
                    continue;
                }
                JSONObject json = new JSONObject(jsons[i]);
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    mergeJSON.put(key, json.opt(key));
                }
            }
            mJsonStr = mergeJSON.toString();
        } catch (JSONException e) {
        }

        return mJsonStr;
    }

    /**
     * Normalizes a native result. Null gives only status -5200. A HashMap is returned as is. Text
     * shaped like JSON has each key copied as a string, and a parse failure gives status -5200.
     * Any other text is split on '@' as below.
     */
    private static HashMap<String, String> objToMap(Object obj, String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (obj == null) {
            map.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            return map;
        }
        if (obj instanceof HashMap) {
            return (HashMap<String, String>) obj;
        }
        if (checkFormatJson(obj.toString())) {
            String mOjbStr = obj.toString();
            if (mOjbStr == null || mOjbStr.isEmpty()) {
                map.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                return map;
            }
            try {
                JSONObject json = new JSONObject(mOjbStr);
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String jkey = (String) keys.next();
                    map.put(jkey, json.optString(jkey));
                }
            } catch (Exception e) {
                map.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            }
            return map;
        }
        // status@xxx@token 或 status@token, '@' 只在前16个字符内查找
        if (key == null || key.trim().isEmpty()) {
            key = "token";
        }
        String mOjbStr = obj.toString();
        if (mOjbStr == null || mOjbStr.isEmpty()) {
            map.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            return map;
        }
        try {
            int length = mOjbStr.length();
            // Only the first 16 characters are searched, so an '@' later in the token stays in it.
            // Example: "7@ab@TOKEN" finds '@' at 1 and 4, giving status "7" and token "TOKEN".
            String head = mOjbStr.substring(0, length > 16 ? 16 : length);
            int firstIt = head.indexOf(64);
            // With no '@', or one only at index 0, the whole string is the token and the status is
            // "0"; e.g. "@X" yields token "@X".
            if (firstIt <= 0) {
                map.put("status", "0");
                map.put(key, mOjbStr);
                return map;
            }
            int secondIt = head.indexOf(64, firstIt + 1);
            if (firstIt > 0 && secondIt > 0) {
                map.put("status", mOjbStr.substring(0, firstIt));
                map.put(key, mOjbStr.substring(secondIt + 1));
            } else {
                // Only one '@': "0@TOKEN" gives status "0" and token "TOKEN".
                map.put("status", mOjbStr.substring(0, firstIt));
                map.put(key, mOjbStr.substring(firstIt + 1));
            }
        } catch (Exception e) {
            map.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
        }
        return map;
    }

    /*
     * 发送设备指纹数据，并把服务端返回值传递给回调函数deviceEnvCallback
     */
    private static void postDeviceEnvInfo(
            String extInfo,
            DeviceEnvCallback deviceEnvCallback
    ) {
        // Both checks throw on the caller's thread before any task exists, so the callback never
        // sees these errors.
        if (deviceEnvCallback == null) {
            throw new IllegalArgumentException("devidCallback can not be null");
        }


        if (mContext == null || mAppId == null) {
            throw new IllegalArgumentException("Please call the initEnv method first.");
        }

        // mMtdServer is not checked here. If it is null, the URL becomes "null/mapi",
        // getConnection rejects it, and once encoding succeeds the callback receives error -5004.
        String urlStr = mMtdServer + "/mapi";
        DevIdAsyncTask devidAsyncTask = new DevIdAsyncTask(deviceEnvCallback);
        devidAsyncTask.init(mContext, mAppId, extInfo);
        // The pool executor lets reports run in parallel; onPreExecute, and so onStart, runs on
        // this calling thread before the background work.
        devidAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr);
    }

    /*
     * 请求java层或native层
     */
    private static final Object processCmd(int cmd, Context context, Object[] args) {
        return ApiNative.processCmd(cmd, context, args);
    }

    /**
     * 上报设备环境信息
     *
     * @param extInfo 自定义信息
     */
    public static void reportDeviceEnvInfo(String extInfo, DeviceEnvCallback deviceEnvCallback) {
        postDeviceEnvInfo(extInfo, deviceEnvCallback);
    }

    /**
     * 指标采集时的算法设置 应当在调用生成设备指纹接口之前使用
     *
     * @param context Context
     * @param sign    客户传入的签名信息
     */
    public static void setAlgorithm(final Context context, String sign) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Unlike initEnv, this always uses the application context, and a null context throws
        // instead of being passed on.
        processCmd(9, context.getApplicationContext(), new String[]{sign});

        processCmd(7, context.getApplicationContext(), new String[]{sign});

    }

    /**
     * No validation; the value is used as given by tasks that start after this call.
     */
    public static void setFilter(int f) {
        mFilter = f;
    }


    /**
     * 设置请求超时时间, 为0时不启用超时
     *
     * @param timeMillis 超时时间
     */
    public static void setTimeOut(long timeMillis) {
        // Both timeout settings are static and read when a task starts, so they apply to every
        // later report; zero only turns the timer off.
        if (timeMillis < 0) {
            throw new IllegalArgumentException("timeMillis cannot be less than 0");
        }
        if (timeMillis == 0) {
            isSetUpTimeOut = false;
            return;
        }
        isSetUpTimeOut = true;
        API_TIMEOUT_SECONDS = timeMillis;
    }


    /**
     * Posted on the main looper by a task; when it fires, it interrupts the task and reports -5004
     * itself. A cancelled AsyncTask delivers onCancelled rather than onPostExecute, so the task
     * does not call the callback a second time.
     */
    public static class TimeOutRunnable implements Runnable {

        private DevIdAsyncTask devIdAsyncTask;
        private DeviceEnvCallback deviceEnvCallback;

        public TimeOutRunnable(DevIdAsyncTask devIdAsyncTask, DeviceEnvCallback deviceEnvCallback) {
            this.devIdAsyncTask = devIdAsyncTask;
            this.deviceEnvCallback = deviceEnvCallback;
        }

        @Override
        public void run() {
            devIdAsyncTask.cancel(true);
            // Same shape as the task's own failures: error -5004 and an empty devid.
            deviceEnvCallback.onResult("{\"error\":" + ERR_NO_NETWORK + ",\"devid\":\"\"}");
            deviceEnvCallback.onFinish();
        }
    }

    /**
     * Static HTTP helper for the report POST; each call opens and closes its own connection.
     */
    public static final class DeviceIdHttp {
        private DeviceIdHttp() {
        }

        private static int CONN_TIME = 8000;// 8s超时
        private static int READ_TIME = 10000;// 10s超时

        /**
         * Returns null for a null or non-http(s) URL and when opening fails; https connections get
         * extra TLS settings only when the app is debuggable.
         */
        public static HttpURLConnection getConnection(String url) {
            HttpURLConnection conn = null;
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return conn;
            }
            try {
                URL HttpUrl = new URL(url);
                if (url.startsWith("http://")) {
                    conn = (HttpURLConnection) HttpUrl.openConnection();
                } else {
                    // Reads the static mContext; before initEnv this is null, and isDebugModel
                    // catches the exception and returns false.
                    boolean isDebug = isDebugModel(mContext);
                    HttpsURLConnection httpsConn = (HttpsURLConnection) HttpUrl.openConnection();
                    if (isDebug) {
                        // Uses a TLS context initialised with the default key and trust managers,
                        // plus the platform default hostname verifier; if creating it fails, the
                        // connection keeps its own factory.
                        SSLSocketFactory ssf = getSSLSocketFactoryForAll();
                        if (ssf != null) {
                            httpsConn.setSSLSocketFactory(ssf);
                        }
                        httpsConn.setHostnameVerifier(getHostnameVerifierForAll());
                    }
                    conn = httpsConn;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return conn;
        }

        private static HostnameVerifier getHostnameVerifierForAll() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        private static SSLSocketFactory getSSLSocketFactoryForAll() {
            SSLContext ctx = null;
            SSLSocketFactory ssf = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, null, null);
                ssf = ctx.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ssf;
        }

        /**
         * Checks FLAG_DEBUGGABLE on the application info; any exception, such as one from a null
         * context, yields false.
         */
        private static boolean isDebugModel(final Context context) {
            boolean isDebug = false;
            try {
                if (((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
                    isDebug = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isDebug;
        }

        /**
         * Returns the body only for HTTP 200; empty arguments, a null connection, any other status
         * code or any exception give null.
         */
        public static String postJsonData(String urlStr, String params) {
            if (urlStr == null || urlStr.trim().isEmpty()) {
                return null;
            }
            if (params == null || params.isEmpty()) {
                return null;
            }
            HttpURLConnection conn = null;
            OutputStream os = null;
            try {
                conn = getConnection(urlStr);
                if (conn == null) {
                    return null;
                }
                // Encoded with the platform default charset, which is UTF-8 on Android.
                byte[] data = params.getBytes();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(CONN_TIME);
                conn.setReadTimeout(READ_TIME);
                // Zero selects the default chunk size, so the body is streamed without a
                // precomputed length.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                os = conn.getOutputStream();
                os.write(data);
                // getResponseCode completes the request; lines are joined without separators,
                // which keeps JSON content equivalent because JSON strings cannot hold raw
                // newlines.
                if (conn.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String str;
                    while ((str = reader.readLine()) != null) {
                        sb.append(str);
                    }
                    return sb.toString();
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Runs one report: encode natively, POST, decode natively, and return a single JSON string
     * that onPostExecute hands to the callback on the main thread.
     */
    public static final class DevIdAsyncTask extends AsyncTask<String, Integer, String> {

        private DeviceEnvCallback deviceEnvCallback;
        private Context context;
        private String appid;
        private String extInfo;
        private Handler mTimeOutHandler;
        private TimeOutRunnable timeOutRunnable;

        public DevIdAsyncTask(DeviceEnvCallback deviceEnvCallback) {
            this.deviceEnvCallback = deviceEnvCallback;
        }

        /**
         * Must run before execution because doInBackground reads these fields; postDeviceEnvInfo
         * calls it first.
         */
        private void init(final Context context, String appid, String extInfo) {
            this.context = context;
            this.appid = appid;
            this.extInfo = extInfo;
        }

        @Override
        public String doInBackground(String... params) {
            // The timer starts when background work begins, not at executeOnExecutor, so time
            // spent waiting in the pool does not count.
            if (isSetUpTimeOut) {
                mTimeOutHandler = new Handler(Looper.getMainLooper());
                timeOutRunnable = new TimeOutRunnable(this, deviceEnvCallback);
                mTimeOutHandler.postDelayed(timeOutRunnable, API_TIMEOUT_SECONDS);// 设置超时时间
            }
            JSONObject errorJson = new JSONObject();
            try {
                // Cancellation is polled before and after each slow step, and every check returns
                // error -5004 in the usual shape.
                if (isCancelled()) {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, ApiWrapperForMtdNoVirus.ERR_NO_NETWORK);
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }
                // appLaunchTime is merged last, so it replaces any key of that name in extInfo; an
                // extInfo that is not valid JSON is dropped.
                extInfo = TextUtils.isEmpty(extInfo) ? ApiWrapperForMtdNoVirus.mergeJson(ApiWrapperForMtdNoVirus.genTempJson())
                        : ApiWrapperForMtdNoVirus.mergeJson(extInfo, ApiWrapperForMtdNoVirus.genTempJson());
                // appid fills the parameter named mtdServerAddr; the filter is the current static
                // mFilter.
                Map<String, String> map = ApiWrapperForMtdNoVirus.getEncDeviceIdOnline(context, appid, extInfo, null,
                        mFilter);
                // Any native status other than "0" becomes the error; it is put as a string, so
                // the callback sees e.g. "error":"-5200".
                if (!"0".equals(map.get("status"))) {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, map.get("status"));
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }
                JSONObject postJson = new JSONObject();
                postJson.put("params", map.get("token"));
                if (isCancelled()) {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, ApiWrapperForMtdNoVirus.ERR_NO_NETWORK);
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }
                // params[0] is the /mapi URL passed to executeOnExecutor.
                String responseStr = DeviceIdHttp.postJsonData(params[0], postJson.toString());
                if (isCancelled()) {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, ApiWrapperForMtdNoVirus.ERR_NO_NETWORK);
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }
                // postJsonData returns null on every HTTP failure, so all of those failures report
                // -5004.
                if (TextUtils.isEmpty(responseStr)) {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, ApiWrapperForMtdNoVirus.ERR_NO_NETWORK);
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }
                JSONObject responseJsonObj = new JSONObject(responseStr);
                // optInt gives 0 when status is missing or not numeric, and that 0 is then
                // reported as the error.
                int ret = responseJsonObj.optInt("status");
                // Only status 1000 with a response_body counts as success; any other status is
                // returned as the error code.
                if (ret == ApiWrapperForMtdNoVirus.RET_SUCCESS_RESPONSE && responseJsonObj.has("response_body")) {
                    Map<String, String> devidMap = ApiWrapperForMtdNoVirus
                            .getDecDeviceIdOnline(context, responseJsonObj.getString("response_body"));
                    if (!"0".equals(devidMap.get("status"))) {
                        errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, devidMap.get("status"));
                        errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                        return errorJson.toString();
                    }
                    // The decoded token must itself be a JSON object; its keys are returned with
                    // error set to 0, overriding any error key it had.
                    JSONObject retJson = new JSONObject(devidMap.get("token"));
                    retJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, 0);
                    return retJson.toString();
                } else {
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_ERR, ret);
                    errorJson.put(ApiWrapperForMtdNoVirus.KEY_DEVID, "");
                    return errorJson.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including malformed server JSON, gives error -1 with the
                // exception text as a quoted JSON string.
                return "{\"error\":-1,\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

        }

        /**
         * Only drops the handler reference and never calls the callback; after a timeout,
         * TimeOutRunnable has already reported.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            mTimeOutHandler = null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removing the pending timer first stops it from cancelling a finished task and
            // reporting a second time.
            if (mTimeOutHandler != null && timeOutRunnable != null) {
                mTimeOutHandler.removeCallbacks(timeOutRunnable);
            }
            // Runs on the main thread; onResult always comes before onFinish.
            deviceEnvCallback.onResult(result);
            deviceEnvCallback.onFinish();

            mTimeOutHandler = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            deviceEnvCallback.onStart();
        }

    }

    /**
     * Report listener: onStart before the work, then onResult with one JSON string and onFinish,
     * from either onPostExecute or TimeOutRunnable.
     */
    public interface DeviceEnvCallback {
        void onStart();

        void onResult(String result);

        void onFinish();
    }

}
