package com.brimero.sdk;

import android.content.Context;

import com.brimero.baihe.LivenessEngine.LandMarkResult;

/**
 * 人脸引擎产品：初始化、预处理、动作检测、停止与销毁
 */
public interface FaceProduction {

	void init(Context context, FaceEngineIntiParams intiParams);

	void prepare(byte[] data, int width, int height);

	void startAction(byte[] data, int width, int height);

	LandMarkResult showLandMarks();

	void stop();

	void destroy();

	void registListener(FaceEngineListener listener);

	void unRegistListener(FaceEngineListener listener);
}
