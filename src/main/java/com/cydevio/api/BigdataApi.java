/*
 * Initializes a native component, collects device information through it, and sends signed JSON
 * requests to remote services, returning results through callbacks. Shared static state (the
 * BigDataConfig, app id and context) is set once by the private initEnv; every public initEnv
 * overload builds a config and hands it there, and later calls are ignored once the init flag is
 * set. Native work goes through processCmd, and objToMap turns its raw results into a map with a
 * "status" entry ("0" means success) and a token entry. Server calls run on a cached thread pool:
 * genBigdataRequestBody builds a body with sorted keys and an HMAC-SHA256 signature, BigDataHttp
 * posts it, and the callback is posted to the main looper.
 */
package com.cydevio.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cytavio.sdk.ApiNative;
import com.cytavio.sdk.core.DeviceInfoUtils;
import com.cytavio.sdk.ias.utils.USBDebugUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BigdataApi {
    private BigdataApi() {

    }
    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array; null
     * or any other text gives false. For example "[1]" fails as an object but passes as an array.
     * objToMap uses the answer to choose between key-by-key JSON parsing and the
     * "status@...@content" split.
     */
    private static boolean checkFormatJson(String jsonString){
        if(jsonString == null){
            return false;
        }
        try {
            new JSONObject(jsonString);
        } catch (JSONException e) {
            try{
                new JSONArray(jsonString);
            }catch(JSONException e2){
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the server addresses, secret and version, the devid filled in by the online lookup,
     * and the filter bitmask for native device collection. The constructor is private, so
     * instances come only from the initEnv overloads; any field left unset stays null.
     */
    public static class BigDataConfig {
        private String riskEvalServerUrlBase;
        private String devidServer;
        private String bigdataSecret;
        private String bigdataVersion;
        private String devid;

        /**
         * Sent to the native command as a decimal string by getDeviceInfo(Context) on every call.
         * For example FILTER_SMALL, 0x74EF, is sent as "29935".
         */
        private int filter = FILTER_SMALL;

        private BigDataConfig() {
        }

        public String getRiskEvalServerUrlBase() {
            return riskEvalServerUrlBase;
        }

        public String getBigdataSecret() {
            return bigdataSecret;
        }

        public String getBigdataVersion() {
            return bigdataVersion;
        }

        public void setBigdataSecret(String bigdataSecret) {
            this.bigdataSecret = bigdataSecret;
        }

        public void setBigdataVersion(String bigdataVersion) {
            this.bigdataVersion = bigdataVersion;
        }

        public void setRiskEvalServerUrlBase(String riskEvalServerUrlBase) {
            this.riskEvalServerUrlBase = riskEvalServerUrlBase;
        }

        public String getDevidServer() {
            return devidServer;
        }

        public void setDevidServer(String devidServer) {
            this.devidServer = devidServer;
        }

        public String getDevid() {
            return devid;
        }

        public void setDevid(String devid) {
            this.devid = devid;
        }

        public int getFilter() {
            return filter;
        }

        /**
         * 设置精简程度
         * 组合以下任意参数
         * FILTER_SMALL 小 【默认】
         * FILTER_NO_APPLIST    不获取应用列表
         */
        public void setFilter(int filter) {
            // Replaces the whole mask instead of ORing bits into it, and takes effect on the next
            // getDeviceInfo(Context) call.
            this.filter = filter;
        }
    }

    /**
     * Until initEnv swaps in its own config, this holds a default instance with every string null.
     * URL building then gives text such as "null/risk", which getConnection rejects because it
     * lacks an http scheme.
     */
    private static BigDataConfig mBigDataConfig = new BigDataConfig();


    /**
     * 获取应用列表
     */
    private static final int FILTER_APPLIST = 0x1;
    /**
     * 获取webview版本信息
     */
    private static final int FILTER_WEBINFO = 0x2;
    /**
     * Each flag is a single bit, so flags can be ORed together. FILTER_SMALL, 0x74EF, is the sum
     * of all eleven: 0x7000 from the three highest, 0x400, 0xE0 from the three sys flags, and 0xF
     * from the four lowest.
     */
    private static final int FILTER_LINKED_FILES = 0x4;
    private static final int FILTER_SENSORS = 0x8;
    private static final int FILTER_SYSPROPS = 0x20;

    private static final int FILTER_SYSFILES = 0x40;

    private static final int FILTER_SYSFILELENS = 0x80;

    private static final int FILTER_FSINFO = 0x400;

    private static final int FILTER_WEBVIEWINFO = 0x1000; //启用webview fp
    private static final int FILTER_WEBFPINFO = 0x2000; //启用webview指纹
    private static final int FILTER_BEHAVIOR = 0x4000;

    /**
     * 精简获取 例如耗时操作 网络浏览器等获取
     */
    public static final int FILTER_SMALL = 0x74EF;
    /**
     * 默认获取方式 默认获取耗时操作
     */
    public static int FILTER_DEFAULT = 0x7000;
    /**
     * Evaluates to 0x7001, which is FILTER_DEFAULT's three high bits plus the FILTER_APPLIST bit.
     * It is computed once when the class loads, so a later change to the non-final FILTER_DEFAULT
     * does not carry over to it.
     */
    public static int FILTER_NO_APPLIST=FILTER_DEFAULT + FILTER_APPLIST;

    /**
     * 回调接口
     */
    public interface BigDataCallback {
        /**
         * 成功
         *
         * @param data 回传数据
         */
        void onSuccess(String data);

        /**
         * 失败回调
         *
         * @param status status码
         * @param data   错误数据
         */
        void onFail(int status, String data);
    }

    /**
     * 接口返回错误码定义
     */
    private static final String KEY_ERR = "error";
    /**
     * SUCESS_CODE is compared with the server's "status" field. UNKNOWN_ERR is reported when a
     * request throws, and ERR_NO_NETWORK when a response is empty or a device-info timeout fires.
     */
    private static final int SUCESS_CODE = 200;
    private static final int UNKNOWN_ERR = -1;
    private static final int ERR_BADPARAM = -5001;
    private static final int ERR_NO_NETWORK = -5004;

    /**
     * 回调接口
     */
    public interface DeviceInfoCallback {
        /**
         * 成功
         */
        void onSuccess(String deviceInfo);

        /**
         * 失败回调
         *
         * @param error 失败码
         */
        void onFail(int error);
    }

    /**
     * Holds static HTTP helpers; the private constructor blocks creating instances.
     */
    public static class BigDataHttp {
        private BigDataHttp() {

        }

        private static HttpURLConnection getConnection(String urlAddr) {
            if (urlAddr == null) {
                return null;
            }
            if (!urlAddr.startsWith("http://") && !urlAddr.startsWith("https://")) {
                return null;
            }
            URL url;
            HttpURLConnection conn;
            try {
                url = new URL(urlAddr);
                conn = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return conn;
        }
        /**
         * Timeouts in milliseconds, read fresh for each connection. They are public static and
         * mutable, so a change applies to every later request.
         */
        public static int CONN_TIME=8000;
        public static int READ_TIME=20000;

        /**
         * Posts the body as JSON and returns the response text only for HTTP 200. It returns null
         * when either argument is empty, the URL is unusable, the status differs, or anything
         * throws. Response lines are joined without separators, so line breaks in the response are
         * dropped.
         */
        public static String postBody2Server(String serverUrl, String body) {
            BufferedReader reader;
            // establish HTTP connection
            if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(body)) {
                return null;
            }
            HttpURLConnection conn = null;
            OutputStream outStream = null;

            try {
                conn = getConnection(serverUrl);
                if (conn == null) {
                    return null;
                }
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(CONN_TIME);
                conn.setReadTimeout(READ_TIME);
                conn.setRequestMethod("POST");
                outStream = conn.getOutputStream();
                // String.getBytes with no argument uses the platform default charset, which is
                // UTF-8 on Android.
                outStream.write(body.getBytes());
                String outRet = null;
                // getResponseCode completes the request and waits for the reply. Any status other
                // than 200 leaves outRet null, and callers treat that like a network failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    outRet = sb.toString();
                }
                return outRet;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the return after a successful read, so the
                // stream is closed and the connection released each time.
                if (outStream != null) {
                    try {
                        outStream.close();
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
     * Sent as "op_id" in each bigdata request body. Only the getRiskInfo overloads set it, so
     * isEmulator and the log calls reuse whatever value was stored last.
     */
    private static String opId;
    private static final String KEY_DEVID = "devid";

    /**
     * riskEvaltion SDK初始化
     *
     * @param context         上下文
     * @param appId           appid
     * @param bigdataSecret   数据服务密钥
     * @param bigdataVersion  数据服务版本号
     * @param riskEvalUrlBase risk评估服务host
     * @param devidServerUrl  devid服务地址
     */
    @Deprecated
    public static void initEnv(Context context, String appId, String bigdataSecret,
                               String bigdataVersion, String riskEvalUrlBase, String devidServerUrl) {
        // Because the private initEnv returns at once after the first successful call, this config
        // is dropped on any repeat call.
        BigDataConfig bigDataConfig = new BigDataConfig();
        bigDataConfig.setBigdataSecret(bigdataSecret);
        bigDataConfig.setBigdataVersion(bigdataVersion);
        bigDataConfig.setRiskEvalServerUrlBase(riskEvalUrlBase);
        bigDataConfig.setDevidServer(devidServerUrl);
        initEnv(context, appId, bigDataConfig);
    }

    /**
     * riskEvaltion SDK初始化
     *
     * @param context   上下文
     * @param appId     appid
     * @param devServer devid服务地址
     */
    public static void initEnv(Context context, String appId, String devServer) {
        // Only the devid server is set, so the risk URL, secret and version stay null.
        BigDataConfig bigDataConfig = new BigDataConfig();
        bigDataConfig.setDevidServer(devServer);
        initEnv(context, appId, bigDataConfig);
    }

    /**
     * riskEvaltion SDK初始化
     *
     * @param context 上下文
     * @param appId   appid
     */
    public static void initEnv(Context context, String appId) {
        // With no devid server in the empty config, init runs the single native command 0 instead
        // of the online devid lookup.
        initEnv(context, appId, new BigDataConfig());
    }

    /**
     * These flags gate MyLog: d and the two-argument w need IS_DEBUG, while the exception variants
     * log when either flag is true.
     */
    private static boolean IS_DEBUG = false;
    private static boolean IS_DEBUG_THROWABLE = false;

    public static class MyLog {
        private MyLog() {
        }

        public static void d(String TAG, String msg) {
            if (IS_DEBUG) {
                Log.d(TAG, msg);
            }
        }

        public static void w(String TAG, String msg) {
            if (IS_DEBUG) {
                Log.w(TAG, msg);
            }
        }

        public static void w(String TAG, String msg, Exception e) {
            // The non-short-circuit | on two booleans gives the same result as ||.
            if (IS_DEBUG | IS_DEBUG_THROWABLE) {
                Log.w(TAG, msg, e);
            }
        }

        public static void w(String TAG, Throwable e) {
            if (IS_DEBUG | IS_DEBUG_THROWABLE) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * 异步获取设备信息，失败时回调错误码
     *
     * @param context           上下文
     * @param timeOutMillSecond 超时时间，超时回调onfail
     * @param deviceInfocallback 回调函数
     */
    public synchronized static void getDeviceInfo(Context context, long timeOutMillSecond, DeviceInfoCallback deviceInfocallback) {
        // Runs the blocking getDeviceInfo(Context) on a new HandlerThread and races it against a
        // timeout on the main looper. The timer starts only when the worker begins running, and a
        // value of zero or less disables it. The timeout quits and interrupts the thread, and the
        // worker skips its own callback once it sees that interrupt. The method is synchronized
        // but returns right after posting, so the lock covers only setup.
        MyLog.d(TAG, "getDeviceInfo start");
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (deviceInfocallback == null) {
            throw new IllegalArgumentException("DeviceInfoCallback can not be null");
        }

        final Context contextFinal = context;
        final DeviceInfoCallback callbackFinal = deviceInfocallback;

        final HandlerThread handlerThread = new HandlerThread("deviceInfoTask");
        handlerThread.start();

        //创建工作线程Handler
        final Handler infoTask = new Handler(handlerThread.getLooper());
        Handler timeOutTask = new Handler(Looper.getMainLooper());

        final Runnable timeOutTaskRun = new Runnable() {
            @Override
            public void run() {
                handlerThread.quit();
                infoTask.removeCallbacks(this);
                handlerThread.interrupt();
                // The timeout calls onFail on the main thread with the same code used for an empty
                // result.
                callbackFinal.onFail(ERR_NO_NETWORK);
                MyLog.d(TAG, "run progress timeout");
            }
        };
        infoTask.post(new Runnable() {
            @Override
            public void run() {
                MyLog.d(TAG, "run start");
                if(timeOutMillSecond>0) {
                    timeOutTask.postDelayed(timeOutTaskRun, timeOutMillSecond);
                }
                MyLog.d(TAG, "run progress 1");

                if (handlerThread.isInterrupted()) {
                    return;
                }
                MyLog.d(TAG, "run progress 2");
                final String devSo = BigdataApi.getDeviceInfo(contextFinal);
                MyLog.d(TAG, "run progress 3:" + devSo.length() + "," + handlerThread.isInterrupted());

                // Quitting the thread and removing the timeout runnable here stops the timeout
                // from firing after a result has been delivered.
                if (!handlerThread.isInterrupted()) {
                    handlerThread.quit();
                    infoTask.removeCallbacks(this);
                    timeOutTask.removeCallbacks(timeOutTaskRun);
                    if (TextUtils.isEmpty(devSo)) {
                        callbackFinal.onFail(ERR_NO_NETWORK);
                    } else {
                        // A numeric string is the status code that getDeviceInfo(Context) returns
                        // on failure, so it becomes the onFail code. For example "-5200" leads to
                        // onFail(-5200).
                        if (isNumeric(devSo)) {
                            callbackFinal.onFail(Integer.parseInt(devSo));
                        } else {
                            callbackFinal.onSuccess(devSo);
                        }
                    }
                }

            }
        });
    }
    /**
     * Collects device info synchronously through the native layer, using mAppId (null before
     * initEnv) and the current filter. It returns the token when status is "0", and otherwise
     * returns the status text itself, such as "-5200". Both the async wrapper and request-body
     * building depend on this contract.
     */
    public synchronized static String getDeviceInfo(Context context) {
        MyLog.d(TAG, "getDeviceInfo start");
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Map<String, String> deviceInfoMap = BigdataApi.getDeviceInfo(context, mAppId, null, null, mBigDataConfig.getFilter());
        String ret = "0".equals(deviceInfoMap.get("status")) ? deviceInfoMap.get("token") : deviceInfoMap.get("status");
        MyLog.d(TAG, "getDeviceInfo end");
        return ret;
    }

    /**
     * 调用本地命令获取设备信息并解析为map
     *
     * @param context  上下文
     * @param filter   精简程度
     * @return 含status和token的结果
     */
    private static Map<String, String> getDeviceInfo(Context context, String devUrl, String cacheUrl, String customInfo,int filter) {
        // If processCmd or objToMap throws, this empty map is returned, and getDeviceInfo(Context)
        // then yields null because neither key is present.
        HashMap<String, String> retMap = new HashMap<>();

        try {
            // Every argument is passed as a string, including the filter, which goes in decimal.
            Object obj = processCmd(32788, context, new String[]{devUrl, cacheUrl, customInfo, Integer.toString(filter)});
            retMap = objToMap(obj, "token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * RISK评估接口
     *
     * @param context           上下文
     * @param params            request_body参数
     * @param requestId         唯一请求ID
     * @param callback          回调函数
     */
    @Deprecated
    public static void getRiskInfo(Context context, Map<String, String> params, String requestId, BigDataCallback callback) {

        // The id is stored in shared state before the worker starts, and genBigdataRequestBody
        // reads it later on the pool thread.
        BigdataApi.opId = requestId;
        final String  POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/risk";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, params, callback);
    }
    @Deprecated
    public static void getRiskInfo(Context context, Map<String, String> params, BigDataCallback callback) {
        // Each call gets a fresh random id, which is then sent as op_id.
        BigdataApi.opId = UUID.randomUUID().toString();

        final String POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/risk";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, params, callback);
    }

    /**
     * 模拟器检测接口
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    @Deprecated
    public static void isEmulator(Context context, BigDataCallback callback) {

        // With null parameters the body holds only the base fields built in genBigdataRequestBody.
        final String POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/emulator";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, null, callback);
    }

    /**
     * 业务日志上报接口
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    @Deprecated
    public static void logreportBusiness(Context context, Map<String, String> params, BigDataCallback callback) {

        final String POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/logreport/businesslog";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, params, callback);
    }

    /**
     * 设置白名单接口
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    @Deprecated
    public static void setWhiteList(Context context, Map<String, String> params, BigDataCallback callback) {

        final String POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/whitelist";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, params, callback);
    }

    /**
     * 基本日志上报接口
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    @Deprecated
    public static void logreportBasic(Context context, Map<String, String> params, BigDataCallback callback) {

        final String POST_URL = mBigDataConfig.getRiskEvalServerUrlBase() + "/logreport/basiclog";
        post2BigDataServer(context, mAppId, mBigDataConfig.getBigdataSecret(), mBigDataConfig.getBigdataVersion(), POST_URL, params, callback);
    }

    /**
     * 检测app多开设备接口
     *
     * @param context  上下文
     * @param appId    APPID
     * @param devidUrl devid服务地址
     */
    @Deprecated
    public static String isAppMult(Context context, String appId, String devidUrl) {
        // Returns the raw token from the online devid lookup, or null on any failure.
        String ret = getDeviceIdOnline(context, appId, devidUrl);
        return ret;
    }

    /**
     * 设置算法
     *
     * @param context   上下文
     * @param algorithm 算法
     */
    public static void setAlgorithm(Context context, String algorithm) {
        // The algorithm always goes to native command 8, and also to command 9 when a devid server
        // is configured. A null context throws instead.
        if (context != null) {
            BigdataApi.processCmd(8, context.getApplicationContext(), new String[]{algorithm});
            if(mBigDataConfig!=null&&!TextUtils.isEmpty(mBigDataConfig.getDevidServer())) {
                BigdataApi.processCmd(9, context.getApplicationContext(), new String[]{algorithm});
            }
        } else {
            throw new IllegalArgumentException("context can not be null");
        }
    }

    public static String setLogPath(Context context, String path, String prefix) {
        // A null context is passed through unchanged rather than rejected. A null native result
        // becomes "", and any other result is returned as its string form.
        Object obj = processCmd(5, context == null ? context : context.getApplicationContext(), new String[]{path, prefix});
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }
    private static boolean isInitEnv = false;

    /**
     * The single path through which this class calls the native layer.
     */
    private static final Object processCmd(int cmd, Context context, Object[] objects) {
        Object obj = ApiNative.processCmd(cmd, context, objects);
        return obj;
    }

    /**
     * 初始化
     * @param context 上下文
     * @param appId appid
     * @param bigDataConfig 配置
     */
    private static void initEnv(final Context context, final String appId,final BigDataConfig bigDataConfig) {
        // The flag is checked before anything else, so after the first successful init, later
        // calls with a different config or app id change nothing, even with a null context.
        if(isInitEnv){
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Shared state is assigned before native init and before the background work reads
        // mBigDataConfig.
        mContext=context;
        mBigDataConfig = bigDataConfig;
        mAppId = appId;

        com.cytavio.sdk.ApiNative.nativeInit();
        try {
            final HandlerThread handlerThread = new HandlerThread("initEnvTask");
            handlerThread.start();
            final Handler initEnvTask = new Handler(handlerThread.getLooper());

            final String devidServer = mBigDataConfig.getDevidServer();
            if (!TextUtils.isEmpty(devidServer)) {
                MyLog.d(TAG, "deviceIdOnline start");
                initEnvTask.removeCallbacksAndMessages(null);
                // Resets the attempt counter that the retry runnable compares against 3.
                deviceOnlineCount = 0;

                initEnvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each run counts one attempt. The loop stops once a non-empty devid
                        // arrives or the third attempt ends, and otherwise reposts itself after
                        // 2000 ms. For example, three empty replies end at count 3 and store a
                        // null or empty devid. A JSONException from an unparseable reply also ends
                        // the retries, without storing anything.
                        deviceOnlineCount++;
                        String deviceIdOnline = null;
                        try {
                            String retOnline = getDeviceIdOnline(context, appId, devidServer);
                            if (retOnline != null) {
                                JSONObject jsonObject = new JSONObject(retOnline);
                                deviceIdOnline = jsonObject.optString(KEY_DEVID);
                            }
                            if (!TextUtils.isEmpty(deviceIdOnline) || deviceOnlineCount >= 3) {
                                initEnvTask.removeCallbacks(this);
                                handlerThread.quit();
                                mBigDataConfig.setDevid(deviceIdOnline);
                                deviceOnlineCount = 0;
                                MyLog.d(TAG, "deviceIdOnline end:" + (TextUtils.isEmpty(deviceIdOnline) ? "null" : deviceIdOnline.length()));
                            } else {
                                initEnvTask.postDelayed(this, 2000);
                            }
                        } catch (JSONException exception) {
                            MyLog.w(TAG, exception);
                        }
                    }
                });
            } else {
                initEnvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a devid server, native command 0 runs once with two null
                        // strings.
                        BigdataApi.processCmd(0, context, new String[]{null, null});
                    }
                });
            }
        } catch (Exception e) {
            MyLog.w(TAG, "initEnv exception:" + e.toString());
        }
        // Set even when the try block caught an exception, so a failed setup is not retried by
        // later calls.
        isInitEnv=true;
    }

    /**
     * Posts a natively built request to the devid service and requires JSON status 1000. It then
     * passes "response_body" to native command 32790 and returns the token when the native status
     * is "0". Every failure, including a null request body or an empty response, yields null.
     * initEnv parses the returned token as JSON to read "devid".
     */
    private static String getDeviceIdOnline(Context context, String appId, String devidUrl) {
        String ret = null;
        try {
            String retUrl = BigDataHttp.postBody2Server(devidUrl, genDeviceIdRequestBody(context, appId));
            if (TextUtils.isEmpty(retUrl)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(retUrl);
            int status = jsonObject.optInt("status");
            if (1000 != status) {
                return null;
            }
            String params = jsonObject.getString("response_body");
            Object obj = processCmd(32790, context, new String[]{params});
            Map<String, String> retMap = objToMap(obj, "token");
            if (!"0".equals(retMap.get("status"))) {
                return null;
            }

            ret = retMap.get("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Merges the base fields with the caller's parameters, and a caller value overrides a base key
     * such as "time". Values are joined in sorted key order with no separators to form the HMAC
     * input, then written as a flat JSON object with the signature last. For example, app_id "a"
     * and time "1" give the signing text "a1". A null value appears as "null" in both the signing
     * text and the body. If anything throws, including a null secret, the result is null and the
     * caller reports a network error.
     */
    private static String genBigdataRequestBody(Context context, final String appId, final String bigdataSecret, final String bigdataVersion,
                                                Map<String, String> parameters) {
        String body = null;
        try {
            Map<String, String> baseParams = new HashMap<>();
            baseParams.put("app_id", appId);

            try{
                // Registering a null receiver returns the current sticky battery broadcast without
                // subscribing to anything.
                Intent intent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if(intent!=null) {
                    // EXTRA_PLUGGED is 0 on battery power. A missing extra reads as -1, which
                    // counts as plugged in.
                    baseParams.put("is_insertUsb", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0));
                    // Full when level equals scale. If both extras are missing, both read -1 and
                    // the result is true.
                    boolean isFull = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) == intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    baseParams.put("is_fullElectricity", String.valueOf(isFull));
                }
            }catch (Exception ex){
                baseParams.put("is_insertUsb", String.valueOf(false));
                baseParams.put("is_fullElectricity", String.valueOf(false));
            }

            try{
                baseParams.put("is_debug", String.valueOf(USBDebugUtil.isDebugModel(context)));
            }catch (Exception ex){
                baseParams.put("is_debug", String.valueOf(false));
            }

            baseParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            // Runs the synchronized native collection on this worker thread and blocks until it
            // finishes; the value can be null.
            baseParams.put("device_info", getDeviceInfo(context));
            baseParams.put("op_id", opId == null ? "" : opId);
            baseParams.put("version", bigdataVersion);
            if (parameters != null) {
                baseParams.putAll(parameters);
            }
            ArrayList<String> listTemp = new ArrayList<>(baseParams.keySet());
            Collections.sort(listTemp);
            StringBuilder paramsSortAppend = new StringBuilder(256);
            StringBuilder sb = new StringBuilder(64*1024);
            sb.append( "{");
            for (String key : listTemp) {
                // signature不参与拼接签名串
                if ("signature".equals(key)) {
                    continue;
                }
                String val = baseParams.get(key);
                paramsSortAppend.append(val);

                sb.append("\"").append(key).append("\":\"").append(val).append("\",");

            }
            String signature = HMACEncryptUtil.encrypt(paramsSortAppend.toString(), bigdataSecret);
            sb.append("\"").append("signature").append("\":\"").append(signature).append("\"").append("}");

            body = sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return body;
    }

    /**
     * devservice
     *
     * @param context 上下文
     * @param appId   app id
     * @return 设备ID request_body
     */
    private static String genDeviceIdRequestBody(Context context, String appId) {
        // Uses FILTER_DEFAULT rather than the configured filter. It wraps the native token as
        // {"params": token}, and returns null when the native status is not "0" or anything
        // throws.
        String deviceIdParams = null;
        try {
            Object deviceIdParamsObj = processCmd(32789, context, new String[]{appId, null, null, Integer.toString(BigdataApi.FILTER_DEFAULT)});
            Map<String, String> deviceInfoParamsMap = objToMap(deviceIdParamsObj, "token");

            if (!"0".equals(deviceInfoParamsMap.get("status"))) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("params", deviceInfoParamsMap.get("token"));
            deviceIdParams = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceIdParams;
    }

    /**
     * Turns DeviceInfoUtils logging on or off through a reflective static call. A missing method
     * or failed invoke is printed and ignored.
     */
    private static void setLog(boolean isDebug) {
        try {
            int applistFilter = DeviceInfoUtils.FILTER_APPLIST;
            DeviceInfoUtils.class.getMethod("setLog", boolean.class).invoke(null, isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With an empty path, the app's external "log" files directory is used. The native log path is
     * the directory joined with the prefix as a file name, passed with the second argument "1".
     * Device-info logging is then enabled and logcat capture starts.
     */
    public static void enableLog(Context context, String path, String prefix, String terminalKeyWord) {
        if (TextUtils.isEmpty(prefix)) {
            // With an empty prefix, the log file is named "cytavio.log" inside the directory.
            prefix = "cytavio.log";
        }
        if (TextUtils.isEmpty(path)) {
            final String filesDir = context.getExternalFilesDir("log").getPath();
            path = filesDir;
        }
        setLogPath(context, path + File.separator + prefix, "1");
        BigdataApi.setLog(true);
        exportLogForDebug(context,path,terminalKeyWord);

    }
    /**
     * Starts a "logcat -v time" process from a background-priority thread. A failure to start it
     * is printed and ignored.
     */
    private static void exportLogForDebug(Context context,String path, String excludeKeyWord){
        boolean isExclude=!TextUtils.isEmpty(excludeKeyWord);
        final String filesDir;
        if (TextUtils.isEmpty(path)) {
            filesDir = context.getExternalFilesDir("log").getPath();
        }
        new java.lang.Thread(new java.lang.Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * True only for text Integer.parseInt accepts, meaning an optional sign and digits within int
     * range. Null, "12a" and "99999999999" all give false.
     */
    public static boolean isNumeric(String str) {
        try {
            int parseInt = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds, posts and parses on the cached pool, and posts every callback to the main looper. An
     * empty response gives ERR_NO_NETWORK. A status of 200 passes "result" to onSuccess, and any
     * other status passes "info" to onFail. A missing status reads as 0 through optInt. Exceptions
     * such as invalid JSON give UNKNOWN_ERR with the exception text.
     */
    private static void post2BigDataServer(final Context context, final String appId, final String bigdataSecret, final String bigdataVersion,
                                           final String bigDataUrl, final Map<String, String> parameters, final BigDataCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String request = genBigdataRequestBody(context, appId, bigdataSecret, bigdataVersion, parameters);
                    String response = BigDataHttp.postBody2Server(bigDataUrl, request);
                    if (TextUtils.isEmpty(response)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(ERR_NO_NETWORK, "network error");
                            }
                        });
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.optInt("status");
                    final String result = jsonObject.optString("result");
                    final String info = jsonObject.optString("info");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (SUCESS_CODE == status) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFail(status, info);
                            }
                        }
                    });
                } catch (Exception e) {
                    MyLog.w(TAG, e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(UNKNOWN_ERR, "sdk error:" + e.toString());
                        }
                    });
                }
            }
        };
        cachedThreadPool.execute(task);
    }

    /**
     * A HashMap result is returned as it is. JSON-object text becomes one map entry per key.
     * JSON-array text fails the object parse and yields status -5200, and null also yields -5200.
     * Any other text goes through the '@' split below, with a null or blank token name replaced by
     * "token".
     */
    private static HashMap<String, String> objToMap(Object obj, String token) {
        HashMap<String, String> retMap = new HashMap<>();

        if (obj != null) {
            if (obj instanceof HashMap) {
                return (HashMap<String, String>) obj;
            }
            if(checkFormatJson(obj.toString())){
                String result = obj.toString();
                if("".equals(result)||result==null){
                    retMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    return retMap;
                }
                try {
                    JSONObject retJson = new JSONObject(result);
                    Iterator<String> its = retJson.keys();
                    while (its.hasNext()) {
                        String key = its.next();
                        retMap.put(key, retJson.optString(key));
                    }
                } catch (Exception e) {
                    retMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                }
            }else{
                String token_new=(token == null || token.trim().isEmpty())?"token":token;
                String result = obj.toString();
                if("".equals(result)||result==null){
                    retMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    return retMap;
                }
                try {
                    // 只在前16个字符内查找"状态@...@内容"格式的分隔符
                    int k = result.length() > 16 ? 16 : result.length();
                    String tmp = result.substring(0, k);
                    int i = tmp.indexOf('@');
                    int j = tmp.indexOf('@', i + 1);
                    if (i > 0) {
                        if (j > 0) {
                            retMap.put("status", result.substring(0, i));
                            retMap.put(token_new, result.substring(j + 1));
                        } else {
                            retMap.put("status", result.substring(0, i));
                            retMap.put(token_new, result.substring(i + 1));
                        }
                    } else {
                        retMap.put("status", "0");
                        retMap.put(token_new, result);
                    }

                } catch (Exception e) {
                    retMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                }
            }
        } else {
            retMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
        }
        return retMap;
    }

    private static final String VERSION = "010804002";
    private static String mAppId;
    private static Context mContext;
    private static final String TAG = "xdkj_BigDataApi";
    /**
     * Creates threads on demand and reuses idle ones; every post2BigDataServer call shares it.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Status that objToMap returns when the native result is null, empty or unparseable; callers
     * see it as "-5200".
     */
    private static final int CANNOT_FIND_STATUS_ERROR = -5200;
    /**
     * Retry counter for the online devid lookup, reset when the lookup starts and when it ends.
     */
    private static int deviceOnlineCount = 0;

    /**
     * Writes the shared static CONN_TIME, so the new value applies to every later connection.
     */
    public void setConnTime(int connTime){
        BigDataHttp.CONN_TIME=connTime;
    }

    public static class HMACEncryptUtil {
        private HMACEncryptUtil() {
        }

        private static final String HMAC_SHA256 = "HmacSHA256";

        /**
         * The unsigned shift and mask give correct digits for negative bytes. For example
         * (byte)0xA5 is -91; -91 >>> 4 masked with 0x0F gives 0xA, and the low nibble gives 5,
         * producing "a5".
         */
        private static String byteToHexString(byte ib) {
            char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] ob = new char[2];
            ob[0] = Digit[(ib >>> 4) & 0X0F];
            ob[1] = Digit[ib & 0X0F];
            String s = new String(ob);
            return s;
        }

        /**
         * Returns HMAC-SHA256 of src, keyed with the secret's default-charset bytes, as 64
         * lowercase hex characters. A null secret or src throws, and the exception reaches
         * genBigdataRequestBody.
         */
        public static String encrypt(String src, String secret) throws Exception {
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA256);
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(src.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : rawHmac) {
                builder.append(byteToHexString(b));
            }
            return builder.toString();
        }
    }
}
