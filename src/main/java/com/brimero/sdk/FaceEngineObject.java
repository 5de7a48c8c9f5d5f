package com.brimero.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 人脸引擎 观察 对象
 * 
 */
public class FaceEngineObject {

	/**
	 * 人脸引擎监听器 列表
	 */
	private List<FaceEngineListener> faceEngineListenerList = new CopyOnWriteArrayList<FaceEngineListener>();

	/**
	 * 通知监听器 活体检测 结果
	 * 
	 * @param anti_SpoofingResult
	 */
	public void notifyListenerOnAnti_Spoofing(Anti_SpoofingResult anti_SpoofingResult) {
		// Iterates without the lock that register and unregister take; the copy-on-write
		// list gives each notify a stable snapshot of the listeners.
		for (FaceEngineListener listener : faceEngineListenerList) {
			listener.onAnti_Spoofing(anti_SpoofingResult);
		}
	}

	/**
	 * 通知监听器 摇头 信息处理
	 * 
	 * @param angle
	 */
	public void notifyListenerOnSliped(float angle) {
		for (FaceEngineListener listener : faceEngineListenerList) {
			listener.onSlipde(angle);
		}
	}

	/**
	 * 通知监听器 数据处理中 提示 信息
	 * 
	 * @param tips
	 */
	public void notifyListenersOnProcessingTips(int tips) {
		for (FaceEngineListener listener : faceEngineListenerList) {
			listener.onProcessingTips(tips);
		}
	}

	/**
	 * 同步 增加 人脸引擎监听器
	 * 
	 * @param fle
	 */
	public synchronized void registFaceEngineListener(FaceEngineListener fle) {
		// Null listeners are rejected and duplicates by equals are added only once.
		if (null == fle) {
			throw new NullPointerException();
		}
		if (!faceEngineListenerList.contains(fle)) {
			faceEngineListenerList.add(fle);
		}
	}

	/**
	 * 同步 移除 人脸引擎监听器
	 * 
	 * @param fle
	 */
	public synchronized void unregistFaceEngineListener(FaceEngineListener fle) {
		// Removing a listener that is absent or null has no effect.
		faceEngineListenerList.remove(fle);
	}
}
