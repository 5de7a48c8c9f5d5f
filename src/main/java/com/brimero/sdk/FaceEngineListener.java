package com.brimero.sdk;

/**
 * 人脸引擎监听器：活体检测结果、摇头角度、处理中提示
 */
public interface FaceEngineListener {

	void onAnti_Spoofing(Anti_SpoofingResult anti_SpoofingResult);

	void onSlipde(float angle);

	void onProcessingTips(int tips);
}
