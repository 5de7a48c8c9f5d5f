/*
 * Static facade over one shared AntivirusImpl. initAntivirus stores the application context,
 * service URL and appId once, guarded by isInitEnv, then starts a background thread that
 * initialises the native scanner. The overloads without a context rely on those stored fields, so
 * they need a prior initAntivirus call; before that they pass nulls. Each method recreates the
 * implementation if the field was set to null. getScanResult turns the cached JSON array string
 * into VirusLogItem objects.
 */
package com.cydevio.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.cydevio.sdk.antivirus.AntiScanCallback;
import com.cydevio.sdk.antivirus.bean.OperateLogItem;
import com.cydevio.sdk.antivirus.bean.VirusLogItem;
import com.cydevio.sdk.antivirus.ScanUtils;
import com.cydevio.sdk.antivirus.impl.AntivirusImpl;
import com.cytavio.sdk.ApiNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirusManager {
	public static final String VERSION = "1.8.0";
	public static final String TAG = "xdsd_VirusManager";
	public static AntivirusImpl antivirus = new AntivirusImpl();
	/**
	 * Holds the application context captured at init, never the context object that was passed in.
	 */
	public static Context mContext = null;
	public static boolean isInitEnv = false;
	public static String mAntiVirusUrl;
	public static String mAppid;

	/**
	 * 获取云病毒SDK版本号，
	 * @return
	 */
	public static String getSdkVersion() {
		return VERSION;
	}

	/**
	 * @Deprecated 			已弃用Deprecated
	 * @param context
	 * @param antiVirusUrl
	 * @param callback
	 */
	@Deprecated
	public static void initAntivirus(Context context, String antiVirusUrl, InitResultCallback callback) {
		// Passes a null appId and reports a fixed -3 to the callback at once, before the
		// background initialisation has run.
		initAntivirus(context, null, antiVirusUrl);

		if (callback != null) {
			callback.onResult(-3);
		}
	}

	/**
	 * 初始化云病毒SDK。
	 * @param context
	 * @param antiVirusUrl
	 */
	public static void initAntivirus(Context context, String appId, String antiVirusUrl) {
		initAntivirus(context, appId, antiVirusUrl, null);
	}

	public static void initAntivirus(Context context, String appId, String antiVirusUrl, String info) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}

		// A later call returns here without updating the stored URL or appId, even if they differ.
		if (isInitEnv) {
			return;
		}

		mContext = context.getApplicationContext();
		mAntiVirusUrl = antiVirusUrl;
		mAppid = appId;

		// The task receives the original context, not the application context stored above.
		new Thread(new InitTask(context, appId, info)).start();

		// Set once the thread is started, not when native initialisation finishes, so a true value
		// does not mean the scanner is ready.
		isInitEnv = true;
	}

	/**
	 * 开启病毒扫描。
	 * @param context
	 * @param appId
	 * @param antiVirusUrl
	 * @param callback
	 */
	public static void startScan(Context context, String appId, String antiVirusUrl, AntiScanCallback callback) {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		antivirus.startScan(context, appId, antiVirusUrl, callback);
	}

	/**
	 * 开启病毒扫描。
	 * @param callback
	 */
	public static void startScan(AntiScanCallback callback) {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		// Uses the values stored by initAntivirus; they are null if it has not run.
		antivirus.startScan(mContext, mAppid, mAntiVirusUrl, callback);
	}

	@Deprecated
	public static void startScan(AntiScanCallback callback, int time) {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		// The time argument is not passed on, so this behaves exactly like startScan(callback).
		antivirus.startScan(mContext, mAppid, mAntiVirusUrl, callback);
	}

	/**
	 * 停止病毒扫描，
	 */
	public static void stopScan() {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		antivirus.cancel();
	}

	public static String getVirusResult(Context context) {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		return antivirus.getCachedVirusList(context);
	}

	@Deprecated
	public static List<VirusLogItem> getVirusResult() {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		// Parses the cached string through getScanResult; a missing or invalid cache gives an
		// empty list.
		return getScanResult(antivirus.getCachedVirusList(mContext));
	}

	public static String getVirusDate() {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		return antivirus.getDbVersion(mContext);
	}

	public static List<Map<String, String>> getOperateLog(Context context)
	{
		if(antivirus==null)
		{
			antivirus = new AntivirusImpl();
		}
		List<Map<String, String>> maplist = antivirus.getInstalledApps(context);
		// Callers never receive null from this overload, because a null result is replaced by an
		// empty list.
		if(maplist==null)
		{
			maplist = new ArrayList<Map<String, String>>();
		}
		return maplist;
	}

	@Deprecated
	public static List<OperateLogItem> getOperateLog() {
		if (antivirus == null) {
			antivirus = new AntivirusImpl();
		}

		List<Map<String, String>> maplist = antivirus.getInstalledApps(mContext);
		List<OperateLogItem> itemlist = new ArrayList<OperateLogItem>();

		if (maplist == null || maplist.size() < 1) {
			return itemlist;
		}
		else {
			for (int i = 0; i < maplist.size(); i++) {
				Map<String, String> map = maplist.get(i);
				OperateLogItem item = new OperateLogItem();
				item.SetOperateTime(map.get("operatetime"));

				// If viruscount is missing or not numeric, the parse error is caught and the id is
				// left unset, but the item is still added with its operate time. A missing id
				// takes a 1-based position instead, for example "1" for the first entry.
				try {
					item.SetVirusCount(Integer.parseInt(map.get("viruscount")));
					String _id = map.get("id");
					if (_id == null) {
						_id = String.valueOf(i + 1);
					}
					item.SetID(Integer.parseInt(_id));
				} catch (Exception e) {
					e.printStackTrace();
				}

				itemlist.add(item);
			}
		}

		return itemlist;
	}

	@Deprecated
	public static boolean updateVirus() {
		synchronized (VirusManager.class) {
			return true;
		}
	}

	/**
	 * A null or empty string, or text that is not a JSON array, gives an empty list. Numeric
	 * fields are fixed at 0 and the path, type and second reserved string are empty; only the name
	 * and the first reserved string come from each element.
	 */
	public static List<VirusLogItem> getScanResult(String string) {
		List<VirusLogItem> list = new ArrayList<VirusLogItem>();

		if (TextUtils.isEmpty(string)) {
			return list;
		}

		JSONArray array = null;
		try {
			array = new JSONArray(string);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (array == null) {
			return list;
		}

		for (int i = 0; i < array.length(); i++) {
			VirusLogItem item = new VirusLogItem();
			JSONObject jsonObject = array.optJSONObject(i);

			item.SetIsDelete(0);
			item.SetID(0);
			item.SetReservedInt1(0);
			item.SetReservedInt2(0);
			item.SetScanTime(0);
			item.SetFileName(jsonObject.optString("name"));
			item.SetFilePath("");
			item.SetFileType("");
			item.SetReservedString1(jsonObject.optString("pkg"));
			item.SetReservedString2("");
			item.SetReservedString1(jsonObject.optString("des"));

			list.add(item);
		}

		return list;
	}

	public interface InitResultCallback {
		public void onResult(int result);
	}

	public static class InitTask implements Runnable {
		public Context context;
		public String appId;
		public String info;

		public InitTask(Context context, String appId, String info) {
			this.context = context;
			this.appId = appId;
			this.info = info;
		}

		@Override
		public void run() {
			// Background priority keeps the native setup from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Native scanner setup runs on every task, before the optional info step.
			ScanUtils.initNativeScanner(context, appId);

			if (!TextUtils.isEmpty(info)) {
				if (context == null) {
					throw new IllegalArgumentException("context can not be null");
				}
				// The info string is passed as the only argument in the array.
				ApiNative.processCmd(7, context.getApplicationContext(), new String[]{info});
			}
		}
	}

}
