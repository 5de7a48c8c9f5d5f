/*
 * Keeps a persistent cache of installed packages so that a scan only processes apps installed or
 * updated since the previous run, along with a log of scan operations and a stored database
 * version. scanInstalledApps reads and verifies the cached list, refills the shared static
 * cachedApps with the current installed packages, and returns only the changed ones with
 * certificate and APK digests. removeVirusApps then drops flagged packages from cachedApps and
 * writes it back, so those apps come back as changed next time. Every file is written through
 * ScanUtils.encodeWithDigest and read through verifyAndDecodePayload, so a file that fails
 * verification reads as empty; recordOperation logs the virusCount that removeVirusApps sets.
 */
package com.cydevio.sdk.antivirus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.cydevio.sdk.antivirus.impl.AntivirusImpl;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用扫描缓存处理接口实现
 * 
 **/
public class AppScanCache implements ScanStore {

	/**
	 * app cache file name
	 */
	public final static String appsCacheFileName = !TextUtils
			.isEmpty(ScanUtils.computeDigestHex("appsCache".getBytes(), "MD5")) ? ScanUtils
					.computeDigestHex("appsCache".getBytes(), "MD5")
					: "appsCache";

	/**
	 * operate log file name
	 */
	public final static String operateLogFileName = !TextUtils.isEmpty(ScanUtils.computeDigestHex("operateLog".getBytes(), "MD5")) ? ScanUtils
			.computeDigestHex("operateLog".getBytes(), "MD5") : "operateLog";

	/**
	 * db version file name
	 */
	public final static String dbVersionFileName = !TextUtils.isEmpty(ScanUtils.computeDigestHex("dbVersion".getBytes(), "MD5")) ? ScanUtils
			.computeDigestHex("dbVersion".getBytes(), "MD5") : "dbVersion";
	/**
	 * Process-wide list of pkg/fit/lut maps, refilled by scanInstalledApps and pruned and
	 * persisted by removeVirusApps; being static, every instance shares it.
	 */
	public final static List<Map<String, String>> cachedApps = new ArrayList<Map<String, String>>();
	/**
	 * 查杀了多少病毒
	 */
	public static int virusCount = 0;

	/**
	 * convert list to json string
	 * 
	 * @param sourceList
	 * @return
	 */
	public final String toJsonString(List<Map<String, String>> sourceList) {
		JSONArray resultArray = new JSONArray();
		// A null list serializes to "[]".
		if (sourceList == null) {
			return resultArray.toString();
		}
		try {
			JSONObject infoJson;
			Map<String, String> itemMap;
			for (int i = 0; i < sourceList.size(); i++) {
				itemMap = sourceList.get(i);
				infoJson = new JSONObject();
				// Only pkg, fit and lut are written, so extra keys such as certMd5, fileMd5 or
				// exception never reach the cache file.
				infoJson.put("pkg", itemMap.get("pkg"));
				infoJson.put("fit", itemMap.get("fit"));
				infoJson.put("lut", itemMap.get("lut"));
				resultArray.put(infoJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray.toString();
	}

	/**
	 * get installed apps that are new or updated since the cache, with their digests
	 * 
	 * @return unscanned apps
	 */
	public List<Map<String, String>> scanInstalledApps(Context context,
			AntiScanCallback callback) {
		/*缓存应用列表*/
		String sourceStr = ScanUtils.verifyAndDecodePayload(ScanUtils.readPrivateFile(context, appsCacheFileName));
		List<Map<String, String>> cachedAppList;
		// A missing, empty or unverifiable cache file gives an empty list, so every installed
		// package is treated as unscanned.
		if (TextUtils.isEmpty(sourceStr)) {
			cachedAppList = new ArrayList<Map<String, String>>();
		} else {
			Map<String, String> itemMap;
			cachedAppList = new ArrayList<Map<String, String>>();
			try {
				JSONArray jsonArray = new JSONArray(sourceStr);
				JSONObject itemJson;
				for (int i = 0; i < jsonArray.length(); i++) {
					itemJson = jsonArray.optJSONObject(i);
					itemMap = new HashMap<String, String>();
					itemMap.put("pkg", itemJson.optString("pkg"));
					itemMap.put("fit", itemJson.optString("fit"));
					itemMap.put("lut", itemJson.optString("lut"));
					cachedAppList.add(itemMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<PackageInfo> installedApps = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		/*当前已安装应用列表*/
		List<Map<String, String>> installedAppList = new ArrayList<Map<String, String>>();
		Map<String, String> itemMap;
		// fit and lut hold firstInstallTime and lastUpdateTime as decimal strings, the same form
		// read back from the cache, so the map equality used by removeAll can match them.
		for (PackageInfo info : installedApps) {
			itemMap = new HashMap<String, String>();
			itemMap.put("pkg", info.packageName);
			itemMap.put("fit", String.valueOf(info.firstInstallTime));
			itemMap.put("lut", String.valueOf(info.lastUpdateTime));
			installedAppList.add(itemMap);
		}

		//使用最新的应用列表替换缓存应用列表
		cachedApps.clear();
		// The same map objects end up in both cachedApps and the changed list, so the digest keys
		// added below also appear in cachedApps entries. The removeAll that follows compares whole
		// maps: cached {pkg=a, fit=1, lut=5} and installed {pkg=a, fit=1, lut=9} differ, so the
		// updated app a stays as unscanned.
		cachedApps.addAll(installedAppList);

		//比对出新安装以及升级的应用
		installedAppList.removeAll(cachedAppList);

		/*未曾扫描的安装信息*/
		List<Map<String, String>> unscannedList = new ArrayList<Map<String, String>>();
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < installedAppList.size(); i++) {
			// The static cancel flag is checked before each package; once it is set, the partial
			// result is discarded and an empty list is returned.
			if (AntivirusImpl.cancelled) {
				unscannedList = new ArrayList<Map<String, String>>();
				break;
			}else{
				@SuppressWarnings("unused")
				long mTime = System.currentTimeMillis();
				itemMap = installedAppList.get(i);
				try {
					// Re-queries with GET_SIGNATURES to hash the first signing certificate and the
					// APK at sourceDir; any lookup or hashing failure is stored under "exception"
					// and the entry is still returned.
					PackageInfo packageInfo = packageManager
							.getPackageInfo(itemMap.get("pkg"),
									PackageManager.GET_SIGNATURES);
					if (packageInfo != null) {
						String certMd5 = null;
						Signature[] signatures = packageInfo.signatures;
						if (signatures != null && signatures.length > 0) {
							certMd5 = ScanUtils.computeDigestHex(
									signatures[0].toByteArray(), "MD5");
						}
						// certMd5 stays null when the package has no signatures.
						itemMap.put("certMd5", certMd5);
						itemMap.put("fileMd5", ScanUtils.computeFileDigest(new File(packageInfo.applicationInfo.sourceDir), "MD5"));
					}
				} catch (Exception e) {
					itemMap.put("exception", e.toString());
				}
				// Progress counts only changed apps: with 4 of them it reports 25, 50, 75, 100,
				// and with none scanProgress is never called.
				long iScanCount = (long) (i + 1);
				int progress = (int) (100 * iScanCount / installedAppList
						.size());
				/*回调最新扫描的进度*/
				callback.scanProgress(progress);
				unscannedList.add(itemMap);
			}
		}
		return unscannedList;
	}

	/**
	 * parse operate json log to list
	 * 
	 * @param strLog
	 * @return
	 */
	public final List<Map<String, String>> parseOperateLog(String strLog) {
		List<Map<String, String>> operateList = new ArrayList<Map<String, String>>();
		// sourceList and operateList are the same list, so rows parsed before a failure (for
		// example a missing key, which makes getString throw) remain in the result.
		List<Map<String, String>> sourceList = operateList;
		if (TextUtils.isEmpty(strLog)) {
			return operateList;
		} else {
			try {
				JSONArray jsonArray = new JSONArray(strLog);
				Map<String, String> rowMap;
				JSONObject logJsonObject;
				for (int i = 0; i < jsonArray.length(); i++) {
					logJsonObject = jsonArray.optJSONObject(i);
					rowMap = new HashMap<String, String>();
					rowMap.put("operatetime",
							logJsonObject.getString("operatetime"));
					rowMap.put("viruscount",
							logJsonObject.getString("viruscount"));
					sourceList.add(rowMap);
				}
				operateList = sourceList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return operateList;
	}

	/**
	 * add a operate into list, and save into local file
	 */
	public void recordOperation(Context context) {
		// Rewrites the whole log: a missing or unverifiable file yields an empty list, so the log
		// restarts with just the new entry.
		String operateJson = ScanUtils.readPrivateFile(context,
				operateLogFileName);
		operateJson = ScanUtils.verifyAndDecodePayload(operateJson);
		List<Map<String, String>> operateList = parseOperateLog(operateJson);
		String timeInfo = "";
		DateFormat df;
		Date time;
		try {
			time = new Date(System.currentTimeMillis());
			// The hour is unpadded 24-hour time, e.g. 9:05 rather than 09:05.
			df = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.SIMPLIFIED_CHINESE);
			timeInfo = df.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> logItem = new HashMap<String, String>();
		logItem.put("operatetime", timeInfo);
		// Logs virusCount as last set by removeVirusApps, which stays 0 until that method runs in
		// this process.
		logItem.put("viruscount", String.valueOf(virusCount));

		operateList.add(logItem);

		JSONArray jsonArray = new JSONArray();
		try {
			Map<String, String> stringStringMap;
			JSONObject logJsonObject;
			for (int i = 0; i < operateList.size(); i++) {
				stringStringMap = operateList.get(i);
				logJsonObject = new JSONObject();
				logJsonObject.put("operatetime",
						stringStringMap.get("operatetime"));
				logJsonObject.put("viruscount",
						stringStringMap.get("viruscount"));
				jsonArray.put(logJsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String encryptedOperateJsonStr = ScanUtils.encodeWithDigest(jsonArray.toString());
		ScanUtils.writePrivateFile(context, operateLogFileName, encryptedOperateJsonStr);

	}

	/**
	 * save created db version
	 */
	public void saveDbVersion(Context context, String dbJson) {
		// Stored unchanged apart from the encoding; loadDbVersion returns it only if verification
		// succeeds.
		ScanUtils.writePrivateFile(context, dbVersionFileName,ScanUtils.encodeWithDigest(dbJson));
	}

	/**
	 * load operate log from local file
	 */
	public List<Map<String, String>> loadOperateLog(Context context) {
		String operateJson = ScanUtils.readPrivateFile(context, operateLogFileName);
		return parseOperateLog(ScanUtils.verifyAndDecodePayload(operateJson));

	}

	/**
	 * delete virus's app from cache list, and save into local file
	 */
	public void removeVirusApps(Context context, String virusJson) {
		// Expects an object whose "virusList" array holds objects with a "pkg" field; other fields
		// are ignored.
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(virusJson);
			JSONArray appInfos = jsonObj.optJSONArray("virusList");
			List<Map<String, String>> virusApps = new ArrayList<Map<String, String>>();
			Map<String, String> itemMap;
			if (appInfos != null) {
				for (int i = 0; i < appInfos.length(); i++) {
					JSONObject obj = appInfos.optJSONObject(i);
					itemMap = new HashMap<String, String>();
					itemMap.put("pkg", obj.optString("pkg"));
					virusApps.add(itemMap);
				}
			}

			// Counts every listed entry, including duplicates and packages that are not in
			// cachedApps.
			virusCount = virusApps.size();
			for (int i = 0; i < virusApps.size(); i++) {
				// Removing a package from the cache makes the next scanInstalledApps return it
				// again. This needs scanInstalledApps to have filled cachedApps in the same
				// process; otherwise "[]" is written over the cache file.
				Iterator<Map<String, String>> iterator = cachedApps.iterator();
				while (iterator.hasNext()){
					Map<String, String> stringStringMap = iterator.next();
					if(stringStringMap.get("pkg").equals(virusApps.get(i).get("pkg"))){
						iterator.remove();
					}
				}
			}

			String tempJson = toJsonString(cachedApps);
			ScanUtils.writePrivateFile(context, appsCacheFileName,ScanUtils.encodeWithDigest(tempJson));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * load db version from local file
	 */
	public String loadDbVersion(Context context) {
		// Returns "" when the file is missing or fails verification.
		String dbJson = ScanUtils.readPrivateFile(context, dbVersionFileName);
		return ScanUtils.verifyAndDecodePayload(dbJson);
	}

	/**
	 * delete app cache from local file
	 */
	public boolean deleteAppsCache(Context context) {
		// Makes the next scanInstalledApps treat every installed package as unscanned; cachedApps
		// in memory is left as it is.
		return context.deleteFile(appsCacheFileName);
	}
}
