/*
 * Exposes a native command dispatcher as static methods for device fingerprinting, transaction
 * data encryption and user binding. Most public calls choose a fixed command code, pack their
 * arguments into a String array and forward them through processCmd to ApiNative.processCmd.
 * Map-returning calls then normalise the raw result with objToMap into a String-to-String map with
 * a "status" entry, and isOperationSuccess treats a status of 0 or 1000 as success. initEnv calls
 * ApiNative.nativeInit, then runs the setup command on a background thread; if a lookup URL is
 * given, it also posts device data through the nested MFAHttp client and passes the server reply
 * back to the native side. The static init flag is the only state shared between calls.
 */
package com.cydevio.api;

import android.content.Context;
import android.text.TextUtils;

import com.cytavio.sdk.ApiNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 密解引擎Api功能，目前提供统一的综合返回
 **/

public final class ApiWrapperForBank {

    /**
     * RESPONSE CODE
     */
    public static final int RET_FAILURE = -1;//错误码
    /**
     * Success codes: RET_SUCCESS_RESPONSE, RET_SUCCESS_USER and RET_INIT_OK all equal 1000, so a
     * status of 1000 cannot tell these cases apart.
     */
    public static final int RET_SUCCESS = 0;//返回成功
    public static final int RET_SUCCESS_RESPONSE = 1000;//服务端应答成功
    public static final int RET_SUCCESS_USER = 1000;//表示有特定用户在此终端已经成功初始化

    /**
     * Negative codes in the -5000 range are failure values; isOperationSuccess accepts only 0 and
     * 1000, so all of them count as failure.
     */
    public static final int RET_BAD_PARAM = -5001;//传递参数非法或检测到汇编参数值非法
    public static final int RET_NOMEM = -5002;//内存不足
    public static final int RET_NOT_INITIALIZED = -5003;
    public static final int RET_BAD_RESPONSE = -5004;
    public static final int RET_HAD_INITIALIZED = -5008;//完成初始化已经返回错误，表示有用户终端已经初始化过
    public static final int RET_DATA_FORMAT_ERROR = -5009;//转换数据格式错误

    public static final int RET_INIT_OK = 1000;
    public static final int RET_EXPIRED_KEY = 9008;

    /**
     * These are single-bit flags, so they combine with bitwise OR into one int; callers pass that
     * int to the native side as a decimal string.
     */
    public static final int
            REFRESH_APPLIST = 0x0010,
            FILTER_APPLIST = 0x0001,
            FILTER_WEBINFO = 0x0002,
            FILTER_LINKED_FILES = 0x0004,
            FILTER_SENSORS = 0x0008,
            FILTER_SYSPROPS = 0x0020,
            FILTER_SYSFILES = 0x0040,
            FILTER_SYSFILELENS = 0x0080,
            FILTER_FSINFO = 0x0400,
            FILTER_WEBVIEWINFO = 0x1000,
            FILTER_WEBFPINFO = 0x2000,
            FILTER_BEHAVIOR = 0x4000,
            FLAG_NANO = 0x10000;

    //设备指纹上传方案：
    //上传当前优化方案的进程列表、连接列表、传感器列表信
    public static final int devinfo_small_filter = FILTER_APPLIST
            | FILTER_WEBINFO
            | FILTER_LINKED_FILES
            | FILTER_SENSORS
            | FILTER_SYSPROPS
            | FILTER_SYSFILES
            | FILTER_SYSFILELENS
            | FILTER_FSINFO
            | FILTER_WEBVIEWINFO
            | FILTER_WEBFPINFO
            | FILTER_BEHAVIOR;

    /**
     * objToMap writes this value as the "status" entry whenever the native result is null, empty
     * or cannot be parsed.
     */
    public static final int CANNOT_FIND_STATUS_ERROR = -5200;
    /**
     * 0x10000 | 0x1000 | 0x2000 = 0x13000, sent as "77824"; the two-argument
     * getEncryptedParamsDevInfo uses this as its default.
     */
    public static final int devinfo_nano_flag = FLAG_NANO | FILTER_WEBVIEWINFO | FILTER_WEBFPINFO;

    private static final String VERSION = "010804002";

    /**
     * Becomes true only after the background thread in initEnv has finished its work, not when
     * initEnv returns.
     */
    private static boolean init = false;

    /**
     * 初始化环境
     * 为完成用户终端与Server端绑定相关的数据初始化
     *
     * @param context
     * @param appID
     */

    public static void initEnv(Context context, String appID) {
        // Passing null for both URLs sends a null server URL to the setup command and skips the
        // online device id lookup.
        initEnv(context, appID, null, null);
    }

    /**
     * 初始化环境
     * 为完成用户终端与Server端绑定相关的数据初始化
     *
     * @param context
     * @param appID
     */

    public static synchronized void initEnv(final Context context, final String appID, final String url, final String fpUrl) {
        // Context is checked here because the background thread and every native command use it.
        if (null == context) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Once a previous setup thread has finished, later calls return at this point without
        // contacting the native side again.
        if (init) {
            return;
        }

        // nativeInit runs on the caller's thread before the worker starts, so it always comes
        // before the setup command.
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The setup command's result is ignored, so a failed setup still lets the thread
                // go on and set init.
                processCmd(0x0000, context, new String[]{appID, url});

                // The online lookup runs only for a non-empty fpUrl; its returned id is discarded
                // here.
                if (!TextUtils.isEmpty(fpUrl)) {
                    getDeviceIdOnline(context, appID, fpUrl);
                }

                init = true;
            }
        }).start();
    }

    public static String getDeviceId(Context context) {
        // A null native result becomes "" instead of null, so callers only need an isEmpty check.
        Object obj = processCmd(0x8040, context, null);
        return (null != obj) ? obj.toString() : "";
    }

    /**
     * 获取SDK辅助信息
     *
     * @param key 查询项
     * @return 查询结果，失败时为空串
     */
    public static String getSDKInfo(Context context, String key) {
        String res = "";
        try {
            // Any exception from the native call is caught and printed, so the method returns ""
            // on failure instead of throwing.
            Object obj = processCmd(0x0001, context, new String[]{key});
            if (null != obj) {
                res = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取设备加密信息
     * 终端设备采集，并将原始数据加密
     *
     * @param context
     * @param accountID: 账号标识，类型字符串，主侧系统用户的唯一标识
     * @return status, devinfo
     */
    public static Map<String, String> getEncryptedParamsDevInfo(final Context context, final String accountID) {
        // Uses the smaller nano flag set instead of devinfo_small_filter.
        return getEncryptedParamsDevInfo(context, accountID, devinfo_nano_flag);
    }

    public static Map<String, String> getEncryptedParamsDevInfo(final Context context, final String accountID, int flags) {
        // The flags are sent as a decimal string; the native result is mapped under "devinfo",
        // which is used when the result is not JSON.
        Object objDevInfo = processCmd(0x8015, context, new String[]{accountID, Integer.toString(flags)});
        return objToMap(objDevInfo, "devinfo");
    }

    /**
     * 获取交易相关的加密信息
     *
     * @param sid2:    交易数据
     * @param AccLib： 交易信息库标识
     * @return Map<String , String>
     */
    public static Map<String, String> getEncryptedTransactionInfo(Context context, String sid2, String AccLib) {
        // Transaction encryption always uses devinfo_small_filter, and callers cannot change it.
        Object objEncdata = processCmd(0x7021, context, new String[]{sid2, AccLib, Integer.toString(devinfo_small_filter)});
        return objToMap(objEncdata, "encdata");
    }

    /**
     * 禁止用户
     *
     * @param context
     * @param id：账户标识
     */
    public static void deactivateUser(Context context, String id) {
        // The native result is discarded, so callers get no success or failure report.
        processCmd(0x8020, context, new String[]{id});
    }

    /**
     * 查询用户是否已在此终端初始化
     *
     * @param context
     * @param accountID 账号标识，字符串
     * @return true：有效 false 无效
     */
    public static boolean isUserInitialized(Context context, String accountID) {
        Object objStatus = processCmd(0x8010, context, new String[]{accountID});
        if (null == objStatus) {
            return false;
        }

        // The string comparison with "1000" means a numeric result such as the Integer 1000 also
        // matches, because only its toString() is compared.
        return String.valueOf(RET_SUCCESS_USER).equals(objStatus.toString());
    }

    /**
     * 查询用户初始化信息
     *
     * @return 失败时为空串
     */
    public static String userInitializedInfo(Context context, String accountID) {
        // Returns "" on a null result, the same way getDeviceId does.
        Object objInitInfo = processCmd(0x8011, context, new String[]{accountID});
        return (null != objInitInfo) ? objInitInfo.toString() : "";
    }

    /**
     * 设置日志目录与文件名
     *
     * @param folder
     * @param fileName
     */
    public static String setLogPath(Context context, String folder, String fileName) {
        Object objLogPath = processCmd(0x0005, context, new String[]{folder, fileName});
        // The native result is cast without a check, so it must be a String or null; null passes
        // through unchanged.
        return (String) objLogPath;
    }

    /**
     * Uses the same cast pattern as setLogPath, with the command's result returned as a plain
     * String.
     */
    public static String openAssembly(Context context, String appName) {
        Object objLogPath = processCmd(0x0010, context, new String[]{appName});
        return (String) objLogPath;
    }

    /**
     * 完成用户初始化
     */
    public static synchronized Map<String, String> initByAuthcodeFinish(Context context, String token, String tokenA) {
        // Only delegates; the synchronized keyword adds locking on the class, but
        // initByServerTokenFinish itself is not synchronized.
        return initByServerTokenFinish(context, token, tokenA);
    }

    /**
     * @return 包含sid，用于后续初始化的完成处理
     */
    public static synchronized Map<String, String> initByAuthcodeGetRequestToken(Context context, String accountID) {
        // The public overload always fixes the device filter to devinfo_small_filter.
        return initByAuthcodeGetRequestToken(context, accountID, devinfo_small_filter);
    }

    private static synchronized Map<String, String> initByAuthcodeGetRequestToken(Context context, String accountID, int DevFilter) {
        Object objSid = processCmd(0x8140, context, new String[]{accountID, Integer.toString(DevFilter)});
        // Non-JSON results are stored under "sid", which the caller later needs to finish
        // initialisation.
        return objToMap(objSid, "sid");
    }

    /**
     * @return 包含tokena
     */
    public static synchronized Map<String, String> initByAuthcodeGetVerificationToken(Context context, String bindAccountID, String inputType) {
        return initByAuthcodeGetVerificationToken(context, bindAccountID, inputType, devinfo_small_filter);
    }

    private static synchronized Map<String, String> initByAuthcodeGetVerificationToken(Context context, String bindAccountID, String inputType, int DevFilter) {
        // bindAccountID and inputType go to the native side as the account and token arguments of
        // the tokena command.
        return initByServerTokenGetTokenA(context, bindAccountID, inputType, DevFilter);
    }

    /**
     * @return 包含tokena
     */
    public static Map<String, String> initByServerTokenGetTokenA(Context context, String accountID) {
        // Sends a null token, unlike the verification-token path, which passes inputType in that
        // position.
        return initByServerTokenGetTokenA(context, accountID, null, devinfo_small_filter);
    }

    private static Map<String, String> initByServerTokenGetTokenA(Context context, String accountID, String Token, int DevFilter) {
        Object objTokenA = processCmd(0x814E, context, new String[]{accountID, Token, Integer.toString(DevFilter)});
        // Non-JSON results are stored under "tokena".
        return objToMap(objTokenA, "tokena");
    }

    /**
     * 完成用户初始化
     *
     * @param initializeToken：从服务端获得的初始化令牌
     * @param token
     */
    public static Map<String, String> initByServerTokenFinish(Context context, String initializeToken, String token) {
        Object objStatus = processCmd(0x814F, context, new String[]{initializeToken, token});
        // An empty subkey makes objToMap fall back to "token" for the payload of non-JSON results.
        return objToMap(objStatus, "");
    }

    /**
     * All native traffic goes through this one place; the command code selects the operation and
     * arrayParams may be null.
     */
    private final static Object processCmd(int reqCmd, Context context, Object[] arrayParams) {

        Object objRetVal = ApiNative.processCmd(reqCmd, context, arrayParams);
        return objRetVal;
    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array; null returns false.
     */
    private static boolean isJson(String s) {
        if (s == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(s);
        } catch (JSONException ex) {
            try {
                JSONArray obj = new JSONArray(s);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    // 将原生返回值转换为Map；非JSON时按"status@...@内容"格式解析
    private static HashMap<String, String> objToMap(Object obj, String subkey) {
        HashMap<String, String> hashMapRetVal = new HashMap<>();
        if (null != obj) {
            // A native result that is already a HashMap is returned as-is, with no status check
            // and no copy.
            if (obj instanceof HashMap) {
                return (HashMap<String, String>) obj;
            }

            // A JSON array passes isJson, but the JSONObject constructor below rejects it, so an
            // array ends up as status -5200.
            if (isJson(obj.toString())) {
                String objStr = obj.toString();
                if (null != objStr && !objStr.isEmpty()) {
                    try {
                        JSONObject objJson = new JSONObject(objStr);
                        Iterator keyIter = objJson.keys();
                        while (keyIter.hasNext()) {
                            String key = (String) keyIter.next();
                            // optString turns nested objects and numbers into their text form, so
                            // every value in the map is a String.
                            hashMapRetVal.put(key, objJson.optString(key));
                        }
                    } catch (Exception mpe) {
                        hashMapRetVal.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    }
                } else {
                    hashMapRetVal.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                }
            } else {
                if (null == subkey || subkey.trim().isEmpty()) {
                    subkey = "token";
                }
                String objStr = obj.toString();
                if (null != objStr && !objStr.isEmpty()) {
                    try {
                        // '@' is searched only in the first 16 characters, so a separator inside
                        // the payload further on cannot be taken as the status delimiter.
                        final int MAX_SEARCH_LEN = 16;
                        int objStrLen = objStr.length();
                        String searchPrefix = objStr.substring(0, objStrLen > MAX_SEARCH_LEN ? MAX_SEARCH_LEN : objStrLen);
                        int pos_first, pos_second;
                        pos_first = searchPrefix.indexOf('@');
                        // No '@' (-1) or a leading '@' (0) means there is no status prefix, so the
                        // whole string becomes the payload with status "0".
                        if (pos_first <= 0) {
                            hashMapRetVal.put("status", "0");
                            hashMapRetVal.put(subkey, objStr);
                        } else {
                            pos_second = searchPrefix.indexOf('@', pos_first + 1);
                            // With two separators, for example "12@x@data", status is "12" and the
                            // payload is "data"; the middle field is dropped.
                            if (pos_first > 0 && pos_second > 0) {
                                hashMapRetVal.put("status", objStr.substring(0, pos_first));
                                hashMapRetVal.put(subkey, objStr.substring(pos_second + 1));
                            } else {
                                // With only one separator, for example "5@abc", status is "5" and
                                // the payload is "abc".
                                hashMapRetVal.put("status", objStr.substring(0, pos_first));
                                hashMapRetVal.put(subkey, objStr.substring(pos_first + 1));
                            }
                        }
                    } catch (Exception ex) {
                        hashMapRetVal.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    }
                } else {
                    hashMapRetVal.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                }
            }
        } else {
            hashMapRetVal.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
        }

        return hashMapRetVal;
    }

    public static boolean isOperationSuccess(String strStatus) {
        if ((null == strStatus) || (strStatus.isEmpty())) {
            return false;
        }

        // A non-numeric status such as "ok" keeps the value -1 and so counts as failure.
        int intStatus = RET_FAILURE;
        try {
            intStatus = Integer.parseInt(strStatus);
        } catch (NumberFormatException e) {
            // 非数字状态按失败处理
        }
        return isOperationSuccess(intStatus);
    }

    public static boolean isOperationSuccess(int intStatus) {
        return ((RET_SUCCESS == intStatus) || (RET_SUCCESS_RESPONSE == intStatus) || (RET_SUCCESS_USER == intStatus));
    }

    /**
     * Reads only the "status" entry and accepts only String values; for example, an Integer 0
     * under "status" returns false.
     */
    public static boolean isOperationSuccess(Map mapStatus) {
        if ((null == mapStatus) || mapStatus.isEmpty()) {
            return false;
        }

        Object objStatus = mapStatus.get("status");
        if (null == objStatus) {
            return false;
        }

        if (objStatus instanceof String) {
            return isOperationSuccess(objStatus.toString());
        } else {
            return false;
        }
    }

    /**
     * Returns the device id, or null when the request body, HTTP reply, server status or native
     * decode step fails; exceptions are printed, not thrown.
     */
    private static String getDeviceIdOnline(Context context, String appId, String exUrl) {

        String response;
        String outputParams;
        String deviceId = null;
        try {
            // The body can be null, and postBody2Server then returns null without making any
            // request.
            String postBodyString = genDeviceIdRequestBody(context, appId);

            response = MFAHttp.postBody2Server(exUrl, postBodyString);

            if (TextUtils.isEmpty(response)) {
                return null;
            }

            org.json.JSONObject responseObj = new org.json.JSONObject(response);
            // optInt gives 0 for a missing or non-numeric status, and 0 is not 1000, so such
            // replies are rejected.
            int status = responseObj.optInt("status");
            if (RET_SUCCESS_RESPONSE != status) {// success
                return null;
            }

            // getString throws if "response_body" is missing, and the catch below turns that into
            // a null result.
            Object objDevinfo = processCmd(0x8016, context, new String[]{responseObj.getString("response_body")});
            Map<String, String> mapDevinfo = objToMap(objDevinfo, "token");

            // Only the exact string "0" counts as success here, unlike isOperationSuccess, which
            // also accepts "1000".
            if (!"0".equals(mapDevinfo.get("status"))) {
                return null;
            }
            outputParams = mapDevinfo.get("token");
            deviceId = outputParams;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return deviceId;
    }

    // 获取deviceId使用的body
    private static String genDeviceIdRequestBody(Context context, String appId) {

        String requestBody = null;
        try {
            // Sends four arguments to the same command code that getEncryptedParamsDevInfo calls
            // with two, with nulls in the middle positions.
            Object objToken = processCmd(0x8015, context, new String[]{appId, null, null, Integer.toString(devinfo_small_filter)});
            Map<String, String> mapToken = objToMap(objToken, "token");

            // A non-zero status gives a null body, which stops the online lookup before any
            // network call.
            if (!"0".equals(mapToken.get("status"))) {
                return null;
            }
            String inputParams = mapToken.get("token");

            org.json.JSONObject params = new org.json.JSONObject();
            // Wraps the native token as {"params": token}, the JSON shape this method posts.
            params.put("params", inputParams);

            requestBody = params.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return requestBody;
    }

    public static class MFAHttp {

        /**
         * Connect and read timeouts are in milliseconds; they are public and mutable, so changes
         * apply to all later requests.
         */
        public static int CONN_TIME = 8000;
        public static int READ_TIME = 20000;

        private MFAHttp() {
        }

        private static HttpURLConnection getConnection(String urlStr) {

            HttpURLConnection syncConn = null;
            // Only absolute http or https URLs get a connection; anything else, or an exception
            // while opening, returns null.
            if (urlStr == null || (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))) {
                return null;
            }

            try {
                URL url = new URL(urlStr);
                syncConn = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return syncConn;
        }

        public static String postBody2Server(String url, String postBody) {

            String result = null;
            // An empty URL or body returns null before any connection is opened, the same result
            // as a failed request.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(postBody)) {
                return null;
            }

            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = getConnection(url);

                if (null != connection) {

                    connection.setRequestProperty("Content-Type", "application/json");// 设置发送数据的格式
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(CONN_TIME);
                    connection.setReadTimeout(READ_TIME);
                    connection.setRequestMethod("POST");
                    out = connection.getOutputStream();

                    StringBuilder responseStrBuilder = null;

                    // getBytes() with no argument encodes the body in the platform default
                    // charset.
                    out.write(postBody.getBytes());
                    // Any status other than 200 leaves result null, so callers cannot tell an HTTP
                    // error from a network failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 接受服务器的响应
                        String responseLine = "";

                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        responseStrBuilder = new StringBuilder();

                        // readLine strips line breaks, so a response spread over several lines is
                        // joined into one string without separators.
                        while ((responseLine = br.readLine()) != null) {
                            responseStrBuilder.append(responseLine);
                        }
                        result = responseStrBuilder.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the output stream and disconnects even when writing or
                // reading throws.
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != connection) {
                    connection.disconnect();
                }
            }

            return result;
        }
    }
}
