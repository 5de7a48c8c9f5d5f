/*
 * Holds the outcome of one liveness check: a map from captured bitmaps to their landmark results,
 * a flag saying whether the face was judged live, and an int tips code. The constructors and
 * setters store the given references as is, and the getters return those same objects, so the map
 * stays shared with whoever built it.
 */
package com.brimero.sdk;

import android.graphics.Bitmap;

import com.brimero.baihe.LivenessEngine;

import java.io.Serializable;
import java.util.Map;

/**
 * 活体 检测后的结果 信息
 * 
 */
public class Anti_SpoofingResult implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -5611549894106833136L;

	/**
	 * 图片数据
	 */
	private Map<Bitmap, LivenessEngine.LandMarkResult> imageMap;

	/**
	 * 是否活体
	 */
	private boolean antiSpoofingResult;

	/**
	 * 处理信息
	 */
	private int tipsCode;

	public Anti_SpoofingResult() {
		super();
	}

	/**
	 * Assigns all three values at once; nothing is checked, so a null map is kept as null.
	 */
	public Anti_SpoofingResult(Map<Bitmap, LivenessEngine.LandMarkResult> imageMap,
                               boolean antiSpoofingResult, int tipsCode) {
		super();
		this.imageMap = imageMap;
		this.antiSpoofingResult = antiSpoofingResult;
		this.tipsCode = tipsCode;
	}

	public Map<Bitmap, LivenessEngine.LandMarkResult> getImageMap() {
		return imageMap;
	}

	public int getTipsCode() {
		return tipsCode;
	}

	public boolean isAntiSpoofingResult() {
		return antiSpoofingResult;
	}

	public void setAntiSpoofingResult(boolean antiSpoofingResult) {
		this.antiSpoofingResult = antiSpoofingResult;
	}

	public void setImageMap(Map<Bitmap, LivenessEngine.LandMarkResult> imageMap) {
		this.imageMap = imageMap;
	}

	public void setTipsCode(int tipsCode) {
		this.tipsCode = tipsCode;
	}
}
