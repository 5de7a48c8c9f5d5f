package com.cydevio.sdk.antivirus;

/**
 * 扫描侦听器
 * 
 **/
public interface AntiScanCallback {

	/**
	 * 扫描进度
	 *
	 */
	void scanProgress(int progress);

	/**
	 * 开始扫描
	 *
	 */
	void scanBegin();

	/**
	 * 扫描错误
	 *
	 */
	void onScanError(int errorCode);

	/**
	 * 扫描完成
	 *
	 * @param retInfo
	 *            扫描的返回信息
	 */
	void scanEnd(String appId, String retInfo);

}
