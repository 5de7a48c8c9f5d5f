/*
 * Runs an installed-app virus scan on one background thread and reports every outcome through
 * AntiScanCallback.scanEnd with a status string: 0, -1, -2, -5004 or a server status. First
 * checkDbUpdate asks the server whether the database version changed. Then AppScanCache collects
 * per-app records, and the request passes through native command 32853 before an HTTP(S) POST; a
 * reply with status 1000 goes through command 32854. The executor, cancel flag, dbVersion, cache
 * store and application Context are all static, so every instance shares them. A successful result
 * is encoded and written to a private file under cacheKey, which getCachedVirusList and the -5004
 * path read back.
 */
package com.cydevio.sdk.antivirus.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.cydevio.sdk.antivirus.AntiScanCallback;
import com.cydevio.sdk.antivirus.AppScanCache;
import com.cydevio.sdk.antivirus.ScanMarker;
import com.cydevio.sdk.antivirus.ScanUtils;
import com.cydevio.sdk.antivirus.TrustAllHostnameVerifier;
import com.cydevio.sdk.antivirus.TrustAllManager;
import com.cytavio.sdk.ApiNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the state below is static, scans started from different instances still queue on one
 * thread and share one cancel flag.
 */
public class AntivirusImpl implements ScanMarker {

    /**
     * 查杀线程
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 是否手动停止
     */
    public volatile static boolean cancelled = false;

    /**
     * 查杀结果缓存的键值
     */
    public static String cacheKey = "" + ScanUtils.computeDigestHex("virus".getBytes(), "MD5");
    /**
     * 数据库版本
     */
    public static String dbVersion;
    /**
     * 数据库管理
     */
    public final static AppScanCache dbStore = new AppScanCache();
    /**
     * 应用上下文
     */
    public static Context appContext;

    /**
     * 手动停止
     */
    public void cancel() {
        // This only sets the flag. The task checks it after scanInstalledApps returns, before the
        // HTTP post and after it, but never while a request is in flight.
        cancelled = true;
    }

    /**
     * 查杀
     * @param context 应用上下文
     * @param appId
     * @param serviceUrl
     * @param callBack 回调
     */
    public void startScan(Context context, String appId, String serviceUrl, AntiScanCallback callBack) {
        // Stored statically so that ConnectionFactory can read the debuggable flag; each call
        // overwrites the previous value.
        appContext = context;
        // The executor has one thread, so a second startScan waits for the first scan to finish
        // rather than running alongside it.
        executor.execute(new VirusScanTask(context, appId, serviceUrl, callBack));
    }

    /**
     * 自动申请查杀
     */
    public final class VirusScanTask implements Runnable {
        public Context context;
        public String appId;
        public String serviceUrl;
        public AntiScanCallback callback;

        public VirusScanTask(Context context, String appId, String serviceUrl, AntiScanCallback callBack) {
            this.context = context;
            this.appId = appId;
            this.serviceUrl = serviceUrl;
            this.callback = callBack;
        }

        @Override
        public void run() {
            // Background priority keeps the long scan and network work from competing with the
            // app's foreground threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The flag is reset here rather than in startScan, so a cancel left over from an
            // earlier scan does not stop this one. The cost is that a cancel() issued while this
            // task still waits in the queue is lost.
            cancelled = false;
            try {
                //通知查杀开始
                if (callback != null) {
                    callback.scanBegin();
                }
                //处理数据
                long time = System.currentTimeMillis();
                //数据库升级的情况下，先更新数据库
                if (checkDbUpdate(AntivirusImpl.this, context, appId, serviceUrl)) {
                    time = System.currentTimeMillis();
                    dbStore.deleteAppsCache(context);
                }
                time = System.currentTimeMillis();
                // buildPackageArray later reads the pkg, certMd5 and fileMd5 keys from each map in
                // this list.
                List<Map<String, String>> jsonArray = dbStore.scanInstalledApps(context, callback);//耗时操作
                //被用户取消
                if (cancelled) {
                    if (callback != null) {
                        callback.scanEnd("-2", "");
                    }
                    return;
                }
                // parseTokenResponse calls scanEnd itself on every path that returns null, so an
                // empty virusJson means the callback has already been told and run must not report
                // again.
                String json = buildScanRequest(context, appId, jsonArray);
                Map<String, String> result = postScanRequest(context, appId, serviceUrl, json);
                String virusJson = parseTokenResponse(context, result, callback);
                if (!TextUtils.isEmpty(virusJson)) {
                    //加密存储查杀结果
                    time = System.currentTimeMillis();
                    // App labels are added before encoding, so the cached copy that -5004 replies
                    // return later already carries names.
                    String encrypt = ScanUtils.encodeWithDigest(addAppNames(context, virusJson));
                    try{
                        // A failed write is only logged and the scan still reports 0; a later
                        // -5004 then returns the older file's contents, or an empty string if
                        // there is none.
                        ScanUtils.writePrivateFile(context, cacheKey, encrypt);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                    //更新存储为验证后的结果，与数据库同步
                    time = System.currentTimeMillis();
                    // The store receives the server result without the app names that were added
                    // for the cache and the callback.
                    dbStore.removeVirusApps(context, virusJson);

                    time = System.currentTimeMillis();
                    dbStore.recordOperation(context);

                    if (callback != null) {
                        // addAppNames runs a second time here instead of reusing the earlier
                        // result, so PackageManager is queried again for each entry.
                        callback.scanEnd("0", addAppNames(context, virusJson));//回调
                    }
                }
            } catch (Exception e) {
                // Any exception thrown in this flow, including a non-JSON HTTP body parsed in
                // postScanRequest, ends with status -1 and the exception's text.
                if (callback != null) {
                    callback.scanEnd("-1", e.toString());//回调
                }
            }
        }

    }

    /**
     * 组装请求的json数据
     * @param context
     * @param appId
     * @param appArray
     * @return
     */
    public final String buildScanRequest(Context context, String appId, List<Map<String, String>> appArray) {
        //组装json
        JSONObject json = new JSONObject();
        // appList is always present: a null appArray gives an empty array, which is the
        // version-only request that checkDbUpdate sends.
        try {
            json.put("appId", appId);
            json.put("devInfo", buildDeviceInfo(context));
            String key = "appList";
            json.put(key, buildPackageArray(appArray));
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this returns a plain error string instead of JSON, and callers pass it to
            // the native command unchanged.
            return "vrius error:" + e.toString();
        }
    }

    /**
     * 解释令牌数据
     * @param context
     * @param result
     * @param callback
     * @return
     */
    public final String parseTokenResponse(Context context, Map<String, String> result, AntiScanCallback callback) {
        // On status 0 with a parseable token, this returns the token JSON without its uuid field.
        // Every other path calls scanEnd once and returns null.
        String ret = null;
        if (result != null) {
            String status = result.get("status");
            // postScanRequest produces -5004 when the HTTP body is empty, -2 on cancel and the
            // server's own status otherwise; all of those fall into the two branches below.
            if ("0".equals(status)) {
                String token = result.get("token");
                if (TextUtils.isEmpty(token)) {
                    if (callback != null) {
                        callback.scanEnd("-1", "token null");//回调
                    }
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(token);
                    // uuid is stripped before the result is cached, stored or returned to the
                    // callback.
                    json.remove("uuid");
                    ret = json.toString();//失败结果也在这里
                } catch (Exception e) {
                    e.printStackTrace();
					if (callback != null) {
						callback.scanEnd("-1", "vrius not json");//响应数据格式错误, 回调
					}
                }
            } else if ("-5004".equals(status)) {
                //读取验证并处理之后的数据
                String cached = "";
                // This reads the file written by the last successful scan; a missing or empty file
                // leaves cached as the empty string.
                String encrypt = ScanUtils.readPrivateFile(context, cacheKey);
                if (!TextUtils.isEmpty(encrypt)) {
                    cached = ScanUtils.verifyAndDecodePayload(encrypt);
                }
                if (callback != null) {
                    callback.scanEnd("-5004", cached);//返回上次缓存的结果
                }
            } else {
                if (callback != null) {
                    callback.scanEnd(status, "");//其他错误, 回调
                }
            }
        } else {
            if (callback != null) {
                callback.scanEnd("-1", "getDecInfo error");//读取加密库参数缓存错误
            }
        }
        return ret;
    }

    /**
     * 上报的用户数据
     * @param context
     * @param appId
     * @param serviceUrl
     * @param json
     * @return
     * @throws Exception
     */
    public final Map<String, String> postScanRequest(Context context, String appId, String serviceUrl, String json) throws Exception {
        // Command 32853 turns appId and the request JSON into a token, which is posted as
        // {"params": token}. On server status 1000, command 32854 turns response_body into the map
        // that is returned. Every other path returns a map that holds only status.
        Map<String, String> result = new HashMap<String, String>();
        // A null context is passed on as null rather than having getApplicationContext called on
        // it.
        Map<String, String> tokenResult = ScanUtils.parseResultMap(ApiNative.processCmd(32853,
                context != null ? context.getApplicationContext() : context, new String[]{appId, json}), "token");
        String status = tokenResult.get("status");
        String token = tokenResult.get("token");
        if ("0".equals(status)) {
            JSONObject params = new JSONObject();
            params.put("params", token);
            // Checked before connecting, so a cancel that lands after the native step skips the
            // network round trip.
            if (cancelled) {
                result.put("status", "-2");
                return result;
            }
            String requestBody = params.toString();
            String responseBody = null;
            // An empty serviceUrl skips the request and leaves responseBody null, which becomes
            // status -5004 below.
            if (!TextUtils.isEmpty(serviceUrl)) {
                OutputStream outputStream = null;
                HttpURLConnection httpConnection = null;
                try {
                    // openConnection returns null for a URL that is neither http nor https, and
                    // that also ends as -5004.
                    httpConnection = ConnectionFactory.openConnection(serviceUrl);
                    if (httpConnection != null) {
                        byte[] data = requestBody.getBytes();
                        httpConnection.setRequestProperty("Content-Type", "application/json");
                        httpConnection.setDoOutput(true);
                        httpConnection.setDoInput(true);
                        httpConnection.setUseCaches(false);
                        // The connect timeout comes from the shared static; the read timeout is
                        // fixed at 3000 ms.
                        httpConnection.setConnectTimeout(ConnectionFactory.connectTimeout);
                        httpConnection.setReadTimeout(3000);
                        httpConnection.setRequestMethod("POST");
                        outputStream = httpConnection.getOutputStream();
                        outputStream.write(data);
                        int responseCode = httpConnection.getResponseCode();
                        // Only a 200 response body is read; any other code leaves responseBody
                        // null and is reported as -5004.
                        if (responseCode == 200) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                            StringBuilder responseBuilder = new StringBuilder();
                            String line;
                            // readLine drops line breaks, so a multi-line body is joined into one
                            // line, which does not change how it parses as JSON.
                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line);
                            }
                            responseBody = responseBuilder.toString();
                        }
                    }
                } catch (Exception e) {
                    // Connection and I/O errors are logged and swallowed here, so they surface as
                    // status -5004 rather than as an exception.
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            }
            // A cancel that arrives during the request throws away any response that was read.
            if (cancelled) {
                result.put("status", "-2");
                return result;
            } else {
                if (TextUtils.isEmpty(responseBody)) {
					status = "-5004";
                }else {
                    // A body that is not JSON throws here and leaves the method; run reports it as
                    // -1, while checkDbUpdate's catch treats it as no update.
                    JSONObject resp = new JSONObject(responseBody);
                    // optInt gives 0 when status is missing, so the map returned is {status: "0"}
                    // with no token, and parseTokenResponse then reports -1 with "token null".
                    int respStatus = resp.optInt("status");
                    if (respStatus == 1000) {
                        String response_body = resp.optString("response_body");
                        return ScanUtils.parseResultMap(ApiNative.processCmd(32854,
                            context != null ? context.getApplicationContext() : context, new String[]{response_body}), "token");
                    } else {
                        status = respStatus + "";
                    }
                }
            }
        }
        result.put("status", status);
        return result;
    }

    /**
     * 获取加密库版本号
     * @param context
     * @return
     */
    public String getDbVersion(Context context) {
        // The stored version is used only while the static dbVersion is empty, that is, before
        // checkDbUpdate has set it in this process.
        return TextUtils.isEmpty(dbVersion) ? dbStore.loadDbVersion(context) : dbVersion;
    }

    /**
     * 数据库更新
     * @param context
     * @param appId
     * @param serviceUrl
     * @return
     */
    public static boolean checkDbUpdate(AntivirusImpl impl, Context context, String appId, String serviceUrl) {
        // The app list here is empty; only the dbVersion in the server's answer is used.
        String json = impl.buildScanRequest(context, appId, null);
        try {
            // This sets the shared connect timeout for this post and every later one, so after the
            // first scan the 4000 ms initial value is no longer used.
            ConnectionFactory.connectTimeout = 2000;
            Map<String, String> result = impl.postScanRequest(context, appId, serviceUrl, json);
            if (result != null) {
                String status = result.get("status");
                if ("0".equals(status)) {
                    String token = result.get("token");
                    JSONObject json1 = new JSONObject(token);
                    // optString gives an empty string when dbVersion is absent, and that empty
                    // value is saved and compared like any other.
                    dbVersion = json1.optString("dbVersion");
                    String oldVersion = dbStore.loadDbVersion(context);
                    // The new version is saved before the comparison, so a change returns true
                    // only once. For example, stored v1 with server v2 saves v2 and returns true,
                    // and the next call sees v2 against v2 and returns false.
                    dbStore.saveDbVersion(context, dbVersion);
                    if (dbVersion != null && !dbVersion.equals(oldVersion)) {
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A non-zero status or any exception counts as no update, so the scan goes on with the
        // existing app cache.
        return false;
    }

    /**
     * 获取病毒数据
     * @param context
     * @return
     */
    public String getCachedVirusList(Context context) {
        // No file or an empty decode gives "", and cached JSON that fails to parse or lacks
        // virusList gives "[]".
        String encrypt = ScanUtils.readPrivateFile(context, cacheKey);
        String str = TextUtils.isEmpty(encrypt) ? "" : ScanUtils.verifyAndDecodePayload(encrypt);
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        JSONArray virusList = new JSONArray();
        try {
            JSONObject obj = new JSONObject(str);
            virusList = obj.optJSONArray("virusList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virusList == null ? "[]" : virusList.toString();
    }

    /**
     * 获取已安装应用数据
     * @param context
     * @return
     */
    public List<Map<String, String>> getInstalledApps(Context context) {
        // This reads the store's operation log; no packages are scanned here.
        return dbStore.loadOperateLog(context);
    }

    /**
     * 附加应用名称
     * @param context
     * @param virusJson
     * @return
     */
    public final String addAppNames(Context context, String virusJson) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(virusJson)) {
            return virusJson;
        }
        JSONObject virusJsonObj = null;
        String ret = null;
        try {
            virusJsonObj = new JSONObject(virusJson);
            JSONArray virusList = virusJsonObj.optJSONArray("virusList");
            if (virusList != null && virusList.length() > 0) {
                for (int i = 0; i < virusList.length(); i++) {
                    JSONObject virusJsonObjItem = virusList.optJSONObject(i);
                    // A non-object entry makes the item null, so the next call throws, and the
                    // outer catch returns virusJson without any names added.
                    String pkg = virusJsonObjItem.optString("pkg");
                    CharSequence appName = null;
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        // A package that is not installed keeps its entry without a name field,
                        // and the loop moves on.
                        appName = packageManager.getApplicationInfo(pkg, 0).loadLabel(packageManager);
                        virusJsonObjItem.put("name", appName.toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    virusList.put(i, virusJsonObjItem);
                }
            }
            virusJsonObj.put("virusList", virusList);
            ret = virusJsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse failure falls back to the original string.
        return ret == null ? virusJson : ret;
    }

    /**
     * 组装设备数据
     * @param context
     * @return
     */
    public final JSONObject buildDeviceInfo(Context context) {
        JSONObject saveData = new JSONObject();
        try {
			StringBuilder sb = new StringBuilder();
            sb.append(Build.MANUFACTURER);
			sb.append(" ");
            sb.append(Build.MODEL);
            // Manufacturer and model are joined by one space and Base64-encoded without line
            // wraps.
            String devName = Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
            String osVersion = String.valueOf(Build.VERSION.RELEASE);
			saveData.put("devName", devName);
			saveData.put("osVersion", osVersion);
			String androidId = null;
			if (context != null) {
				try {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
					// 获取失败时上报 "null"
				}
			}
			// A null context also leads to the text "null".
			saveData.put("androidId", String.valueOf(androidId));
			saveData.put("mac", ScanUtils.getWlanMacAddress());
        } catch (Exception e) {
            // A failure partway through keeps the fields already added, and the object is returned
            // anyway.
            e.printStackTrace();
        }
        return saveData;
    }

    /**
     * 组装上传的用户应用数据
     * @param appArray
     * @return
     */
    public final JSONArray buildPackageArray(List<Map<String, String>> appArray) {
        String key1 = "pkg";
        String key2 = "certMd5";
        String key3 = "fileMd5";
        JSONArray packages = new JSONArray();
        // A null list yields an empty array. A key missing from a map is simply left out, because
        // JSONObject.put with a null value removes the mapping.
        if (appArray != null) {
            for (Map<String, String> localItem : appArray) {
                JSONObject appJson = new JSONObject();
                try {
					appJson.put(key1, localItem.get("pkg"));
					appJson.put(key2, localItem.get("certMd5"));
					appJson.put(key3, localItem.get("fileMd5"));
					packages.put(appJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return packages;
    }

    /**
     * https 网络连接
     */
    public static final class ConnectionFactory {
        /**
         * The initial connect timeout in milliseconds; checkDbUpdate lowers it to 2000 before each
         * scan's first post.
         */
        public static int connectTimeout = 4000;
        public static HttpURLConnection openConnection(String serviceUrl) {
            // A null URL, or one that is neither http nor https, returns null, and postScanRequest
            // treats that as no response.
            if (serviceUrl == null || !(serviceUrl.startsWith("https://") || serviceUrl.startsWith("http://")))
                return null;
            HttpURLConnection connection = null;
            try {
                URL serviceUrlmob = new URL(serviceUrl);
                if (serviceUrl.startsWith("http://")) {
                    connection = (HttpURLConnection) serviceUrlmob.openConnection();
                } else {
                    boolean needTrust = false;
                    try{
                        // This reads appContext, which startScan sets; if it is null, the
                        // exception is logged and needTrust stays false.
                        needTrust = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) serviceUrlmob.openConnection();
                    // Release builds skip this block and keep the platform's default socket
                    // factory and hostname verifier.
                    if (needTrust) {
                        SSLSocketFactory sslSocketFactory = null;
                        try{
                            TrustManager[] tm = {new TrustAllManager()};
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, tm, null);
                            sslSocketFactory = sc.getSocketFactory();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }

                        //调试版本信任所有证书
                        httpsConnection.setSSLSocketFactory(sslSocketFactory);
                        httpsConnection.setHostnameVerifier(new TrustAllHostnameVerifier());
                    }
                    connection = httpsConnection;
                }
            } catch (Exception e) {
                // A malformed URL or a failure to open is logged, and null is returned.
                e.printStackTrace();
            }
            return connection;
        }
    }

}
