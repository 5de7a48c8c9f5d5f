/*
 * Wraps a native command interface, reached through ApiNative.processCmd, to obtain a device
 * identifier. initEnv stores the context, app id and optional server URL in static fields and
 * starts native setup on a background thread. getDeviceIdOnline then runs a DevIdAsyncTask: it
 * gets a token from getEncDeviceIdOnline, posts it as JSON to the server's /mapi path through
 * DeviceIdHttp, and passes the server's response_body to getDecDeviceIdOnline. Every native result
 * goes through objToMap, which turns it into a map with a status key. The caller receives JSON
 * strings through DeviceInfoCallback, between onStart and onFinish, and an optional main-thread
 * timeout can cancel the task.
 */
package com.cydevio.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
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

import org.json.JSONObject;

public final class ApiWrapperForDevfp {
    private static final String KEY_DEVID = "devid";
    private static final String KEY_ERR = "error";
    private static final String VERSION = "010804002";
    private static final int FILTER_WEBINFO = 2;
    private static final int FILTER_APPLIST = 1;
    private static final int FILTER_LINKED_FILES = 4;
    private static final int FILTER_SENSORS = 8;
    private static final int FILTER_SYSPROPS = 32;
    private static final int FILTER_SYSFILES = 64;
    private static final int FILTER_SYSFILELENS = 128;
    private static final int FILTER_FSINFO = 1024;
    private static final int FILTER_WEBVIEWINFO = 4096;
    private static final int FILTER_WEBFPINFO = 8192;
    private static final int FILTER_BEHAVIOR = 16384;
    public static final int RET_SUCCESS = 0;
    public static final int RET_SUCCESS_RESPONSE = 1000;
    public static final int ERR_UNKNOW = -1;
    public static final int ERR_BADPARAM = -5001;
    public static final int ERR_NO_NETWORK = -5004;
    public static final int CANNOT_FIND_STATUS_ERROR = -5200;

    /**
     * Bit flags combined with OR: 4096 | 8192 | 16384 gives 28672. setFilter can replace this
     * value, and DevIdAsyncTask reads it when it runs.
     */
    public static int FILTER_DEFAULT = FILTER_WEBVIEWINFO | FILTER_WEBFPINFO | FILTER_BEHAVIOR;
    /**
     * Every FILTER_ bit together, which sums to 29935.
     */
    public static final int FILTER_SMALL = FILTER_WEBINFO | FILTER_APPLIST | FILTER_LINKED_FILES | FILTER_SENSORS
            | FILTER_SYSPROPS | FILTER_SYSFILES | FILTER_SYSFILELENS | FILTER_FSINFO | FILTER_WEBVIEWINFO
            | FILTER_WEBFPINFO | FILTER_BEHAVIOR;
    /**
     * The value is only read when setTimeOut has been given a positive number.
     */
    private static boolean isSetUpTimeOut = false;//Is it necessary to set a timeout for getDeviceIdOnline method
    /**
     * Used as the postDelayed delay in milliseconds, despite the name. It keeps its last value
     * after a timeout is turned off.
     */
    private static long API_TIMEOUT_SECONDS = 10000;//In milliseconds
    private static String mDfsServer;//online API url
    private static String mAppId;//appId
    private static Context mContext;
    /**
     * Set to true only when the background setup thread finishes, so an initEnv call before that
     * point runs setup again.
     */
    private static boolean isInitEnv = false;

    private ApiWrapperForDevfp() {
    }

    /**
     * Checks preconditions on the caller's thread before anything runs asynchronously. It then
     * starts the task on the shared thread pool, so this request does not wait behind other
     * AsyncTasks. The server URL plus "/mapi" becomes args[0] in doInBackground.
     */
    private static void postDeviceEnvInfo(String extInfo, DeviceInfoCallback devidCallback) {

        if (devidCallback == null) {
            throw new IllegalArgumentException("devidCallback can not be null");
        }
        // The online lookup needs the server of the three-argument initEnv.
        if (mContext == null || mAppId == null || mDfsServer == null) {
            throw new IllegalArgumentException("Please call the initEnv method first.");
        }
        DevIdAsyncTask devIdAsyncTask = new DevIdAsyncTask(devidCallback);
        devIdAsyncTask.init(mContext, mAppId, extInfo);
        devIdAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDfsServer + "/mapi");
    }

    /**
     * Every native command in this class passes through this one method, identified by its cmd
     * code. The result is an Object that objToMap must normalise.
     */
    private final static Object processCmd(final int cmd, final Context ctx, final Object[] args) {
        return ApiNative.processCmd(cmd, ctx, args);
    }

    public static void setAlgorithm(final Context context, final String str) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Sends the string as a single-element argument array and uses the application context.
        processCmd(9, context.getApplicationContext(), new String[] {str});
    }

    public static void setFilter(final int filter) {
        FILTER_DEFAULT = filter;
    }

    /**
     * Zero turns the timeout off, and a negative value throws. For example, setTimeOut(5000) makes
     * DevIdAsyncTask report ERR_NO_NETWORK if no result arrives within 5000 ms.
     */
    public static void setTimeOut(long timeMillis) {
        if (timeMillis < 0) {
            throw new IllegalArgumentException("timeMillis cannot be less than 0");
        } else if (timeMillis == 0) {
            isSetUpTimeOut = false;
        } else {
            isSetUpTimeOut = true;
            API_TIMEOUT_SECONDS = timeMillis;
        }
    }

    /**
     * Stores the raw context as given, and this overload never sets mDfsServer. Because of that,
     * getDeviceIdOnline throws after using only this overload.
     */
    public static synchronized void initEnv(final Context context, final String appId) {
        if (isInitEnv) {
            return;
        }
        mContext = context;
        mAppId = appId;
        // Native init runs synchronously on the calling thread. Command 0 then runs on a new
        // thread, so initEnv returns before that command finishes.
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                processCmd(0, context, new String[] {null, null});
                isInitEnv = true;
            }
        }).start();
    }

    /**
     * Unlike the two-argument overload, this one keeps the application context and records the
     * server base URL that postDeviceEnvInfo appends "/mapi" to.
     */
    public static synchronized void initEnv(final Context context, final String appId, final String dfsServer) {
        if (isInitEnv) {
            return;
        }
        mContext = context.getApplicationContext();
        mAppId = appId;
        mDfsServer = dfsServer;
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                processCmd(0, context, new String[] {null, null});
                isInitEnv = true;
            }
        }).start();
    }

    public static Map<String, String> getOnlineDeviceIdFromCache(Context context) {
        // A null context is passed through as null rather than dereferenced. The same pattern is
        // used in the two methods below.
        final Object ret = processCmd(32792, context != null ? context.getApplicationContext() : context, new String[] {null});
        return objToMap(ret, "token");
    }

    public static void getDeviceIdOnline(String extInfo, DeviceInfoCallback devidCallback) {
        postDeviceEnvInfo(extInfo, devidCallback);
    }

    public static Map<String, String> getEncDeviceIdOnline(Context context, String appId, String extInfo, String version, int filter) {
        // The filter travels as a decimal string; the default 28672 becomes "28672". The returned
        // map holds "status", and on success the token under "token".
        final Object ret = processCmd(32789, context != null ? context.getApplicationContext() : context, new String[] {appId, extInfo, version, Integer.toString(filter)});
        return objToMap(ret, "token");
    }

    public static Map<String, String> getDecDeviceIdOnline(Context context, String devtoken) {
        final Object ret = processCmd(32790, context != null ? context.getApplicationContext() : context, new String[] {devtoken});
        return objToMap(ret, "token");
    }

    /**
     * Posted on the main looper by doInBackground when a timeout is set. If it fires, it cancels
     * the task with interruption and reports ERR_NO_NETWORK itself. A cancelled AsyncTask skips
     * onPostExecute, so the callback gets exactly one result this way.
     */
    public static class TimeOutRunnable implements Runnable {
        private DevIdAsyncTask devIdAsyncTask;
        private DeviceInfoCallback deviceInfoCallback;

        public TimeOutRunnable(DevIdAsyncTask devIdAsyncTask, DeviceInfoCallback deviceInfoCallback) {
            this.devIdAsyncTask = devIdAsyncTask;
            this.deviceInfoCallback = deviceInfoCallback;
        }

        @Override
        public void run() {
            devIdAsyncTask.cancel(true);
            deviceInfoCallback.onResult("{\"error\":" + ApiWrapperForDevfp.ERR_NO_NETWORK + ",\"devid\":\"\"}");
            deviceInfoCallback.onFinish();
        }
    }

    /**
     * Runs the online lookup. onPreExecute calls onStart on the main thread, doInBackground builds
     * a JSON result string, and onPostExecute delivers it to the callback.
     */
    public static final class DevIdAsyncTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private String appid;
        private String extInfo;
        private DeviceInfoCallback deviceInfoCallback;
        private Handler mTimeOutHandler;
        private TimeOutRunnable timeOutRunnable;

        public DevIdAsyncTask(DeviceInfoCallback deviceInfoCallback) {
            this.deviceInfoCallback = deviceInfoCallback;
        }

        /**
         * Must be called before execution, because doInBackground reads these fields.
         */
        private void init(Context context, String appid, String extInfo) {
            this.context = context;
            this.appid = appid;
            this.extInfo = extInfo;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            deviceInfoCallback.onStart();
        }

        @Override
        public String doInBackground(String... args) {
            // The timer starts here on the worker thread, but the Handler is bound to the main
            // looper. The timeout therefore fires, and is removed, on the main thread.
            if (isSetUpTimeOut) {
                mTimeOutHandler = new Handler(Looper.getMainLooper());
                timeOutRunnable = new TimeOutRunnable(this, deviceInfoCallback);
                mTimeOutHandler.postDelayed(timeOutRunnable, API_TIMEOUT_SECONDS);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // isCancelled is checked before each slow step: the token call and the HTTP post.
                // Once the timeout has cancelled the task, the remaining work is skipped.
                if (isCancelled()) {
                    jsonObject.put("error", ApiWrapperForDevfp.ERR_NO_NETWORK);
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
                Map<String, String> encDeviceIdOnline = getEncDeviceIdOnline(context, appid, extInfo, null, FILTER_DEFAULT);
                // A native failure keeps its status string as the error value. For example, a
                // native result of "-3@x" yields {"error":"-3","devid":""}.
                if (!"0".equals(encDeviceIdOnline.get("status"))) {
                    jsonObject.put("error", encDeviceIdOnline.get("status"));
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
                final String token = encDeviceIdOnline.get("token");
                final JSONObject mJsonObject = new JSONObject();
                // The token is sent as the body {"params": token}.
                mJsonObject.put("params", token);

                if (isCancelled()) {
                    jsonObject.put("error", ApiWrapperForDevfp.ERR_NO_NETWORK);
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
                String response = DeviceIdHttp.postJsonData(args[0], mJsonObject.toString());

                if (isCancelled()) {
                    jsonObject.put("error", ApiWrapperForDevfp.ERR_NO_NETWORK);
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
                // A null or empty response covers every DeviceIdHttp failure, including non-200
                // codes, bad URLs and I/O errors, and all of them are reported as ERR_NO_NETWORK.
                if (TextUtils.isEmpty(response)) {
                    jsonObject.put("error", ApiWrapperForDevfp.ERR_NO_NETWORK);
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
                JSONObject jsonObject1 = new JSONObject(response);
                int status = jsonObject1.optInt("status");
                // Only a server status of 1000 together with a response_body leads to the decoding
                // step. Any other status is returned as the error code with an empty devid.
                if (status == ApiWrapperForDevfp.RET_SUCCESS_RESPONSE && jsonObject1.has("response_body")) {
                    Map<String, String> decDeviceIdOnline = getDecDeviceIdOnline(context, jsonObject1.getString("response_body"));
                    if (!"0".equals(decDeviceIdOnline.get("status"))) {
                        jsonObject.put("error", decDeviceIdOnline.get("status"));
                        jsonObject.put("devid", "");
                        return jsonObject.toString();
                    }
                    // The decoded token must itself be a JSON object. The result is that object
                    // with "error":0 added, so callers see the same error key as in failures.
                    JSONObject tokenJson = new JSONObject(decDeviceIdOnline.get("token"));
                    tokenJson.put("error", ApiWrapperForDevfp.RET_SUCCESS);
                    return tokenJson.toString();
                } else {
                    jsonObject.put("error", status);
                    jsonObject.put("devid", "");
                    return jsonObject.toString();
                }
            } catch (Exception e) {
                // Any exception, including JSON parse errors, becomes error -1, with the exception
                // text quoted as a JSON string under msg.
                e.printStackTrace();
                return "{\"error\":" + ApiWrapperForDevfp.ERR_UNKNOW + ",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            mTimeOutHandler = null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Removes the pending timeout so it cannot fire after the result arrives and deliver a
            // second onResult and onFinish.
            if (mTimeOutHandler != null && timeOutRunnable != null) {
                mTimeOutHandler.removeCallbacks(timeOutRunnable);
            }
            deviceInfoCallback.onResult(s);
            deviceInfoCallback.onFinish();
            mTimeOutHandler = null;
        }
    }

    public static class DeviceIdHttp {
        /**
         * Connect timeout in milliseconds; READ_TIME below is the read timeout in milliseconds.
         */
        private static int CONN_TIME = 8000;
        private static int READ_TIME = 10000;

        /**
         * Returns null for a blank URL, an empty body, any non-200 response or any exception.
         * Otherwise it returns the response body with line breaks removed, because readLine drops
         * them and the lines are appended directly.
         */
        public static String postJsonData(final String strUrl, final String json) {
            String strResult = null;
            if (strUrl == null || strUrl.trim().isEmpty() || json == null || json.isEmpty()) {
                return strResult;
            }

            HttpURLConnection mHttpURLConnection = null;
            OutputStream output = null;
            try {
                URL url = new URL(strUrl);
                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                if (mHttpURLConnection == null) {
                    return strResult;
                }
                // getBytes uses the platform default charset.
                byte[] writebytes = json.getBytes();

                mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setConnectTimeout(CONN_TIME);
                mHttpURLConnection.setReadTimeout(READ_TIME);
                // 0 requests the default chunk length, so the body is streamed without a
                // Content-Length header.
                mHttpURLConnection.setChunkedStreamingMode(0);
                mHttpURLConnection.setRequestMethod("POST");

                output = mHttpURLConnection.getOutputStream();
                output.write(writebytes);

                if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(mHttpURLConnection.getInputStream()));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    strResult = strBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on success and on failure, closing the output stream and
                // releasing the connection.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
            }
            return strResult;
        }
    }

    /**
     * onStart, onResult and onFinish are called in that order on the main thread. On a timeout,
     * only onResult and onFinish come from TimeOutRunnable.
     */
    public static interface DeviceInfoCallback {

        void onStart();

        void onResult(final String strDevices);

        void onFinish();

    }

    /**
     * Only checks the outer shape: the first and last characters must be matching braces or
     * brackets. "{a}" passes and "{a" fails, and the content is not parsed here.
     */
    private static boolean checkFormatJson(final String strJson) {
        if (null == strJson) {
            return false;
        }
        String strMyJson = strJson.trim();
        if (strMyJson == null || strMyJson.isEmpty()) {
            return false;
        }
        int len = strMyJson.length();
        int entropy = strMyJson.charAt(0);
        int endEntropy = -1;
        if (entropy == '{') {
            endEntropy = '}';
        } else if (entropy == '[') {
            endEntropy = ']';
        } else {
            return false;
        }
        if (strMyJson.charAt(len - 1) != endEntropy) {
            return false;
        }
        return true;
    }

    /**
     * Turns a native return value into a status map in one of four ways. Null gives status -5200,
     * and a HashMap is returned as it is. A JSON-shaped string has its top-level keys copied as
     * strings. Any other string is read as status@token.
     */
    private static HashMap<String, String> objToMap(final Object retValue, String keyName) {
        final HashMap<String, String> tokenMap = new HashMap<String, String>();
        if (retValue == null) {
            tokenMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            return tokenMap;
        }
        if (retValue instanceof HashMap<?, ?>) {
            return (HashMap<String, String>) retValue;
        }

        // A string that looks like JSON but fails to parse keeps any keys read so far and sets
        // status to -5200.
        if (checkFormatJson(retValue.toString())) {
            if (null != retValue) {
                String strRetValue = retValue.toString();
                if (strRetValue == null || strRetValue.isEmpty()) {
                    tokenMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    return tokenMap;
                }
                try {
                    JSONObject jsonObject = new JSONObject(strRetValue);
                    Iterator<String> it = jsonObject.keys();
                    while (it != null && it.hasNext()) {
                        String key = it.next();
                        tokenMap.put(key, jsonObject.optString(key));
                    }
                } catch (Exception e) {
                    tokenMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                }
            }
            return tokenMap;
        }

        //encrypt or decrypt
        if (keyName == null || keyName.trim().isEmpty()) {
            keyName = "token";
        }

        if (null != retValue) {
            String strRetValue = retValue.toString();
            if (strRetValue == null || strRetValue.isEmpty()) {
                tokenMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                return tokenMap;
            }
            try {
                int len = strRetValue.length();
                // Only the first 16 characters are searched for '@', so a separator further in is
                // treated as part of the token.
                int len2 = strRetValue.length() > 16 ? 16 : len;
                String strPartialObj = strRetValue.substring(0, len2);
                int posA = strPartialObj.indexOf('@');
                // If there is no '@', or the string starts with '@', the whole value is a token
                // with status "0". For example, "abc" gives status "0" and token "abc".
                if (posA <= 0) {
                    tokenMap.put("status", "0");
                    tokenMap.put(keyName, strRetValue);
                    return tokenMap;
                }
                int posB = strPartialObj.indexOf('@', posA  +1);
                String status = null;
                String token = null;
                // With two separators, the middle part is dropped: "0@x@TOK" gives status "0" and
                // token "TOK". With one separator, "-5@abc" gives status "-5" and token "abc".
                if ((posA > 0) && (posB > 0)) {
                    status = strRetValue.substring(0, posA);
                    token = strRetValue.substring(posB + 1);
                    tokenMap.put("status", status);
                    tokenMap.put(keyName, token);
                } else {
                    status = strRetValue.substring(0, posA);
                    token = strRetValue.substring(  posA + 1);
                    tokenMap.put("status", status);
                    tokenMap.put(keyName, token);
                }

            } catch (Exception e) {
                tokenMap.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
            }
        }
        return tokenMap;
    }
}
