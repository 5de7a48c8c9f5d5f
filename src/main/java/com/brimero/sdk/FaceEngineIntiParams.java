/*
 * Carries the settings an engine starts with: a key, the degree window, timing values, an action
 * list, a face rectangle, frame width and height, model input streams and a camera type. Both
 * constructors and every setter store the given value or reference as is, with no checks or
 * copies. The getters return the same objects, so arrays, lists and streams stay shared with the
 * caller.
 */
package com.brimero.sdk;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class FaceEngineIntiParams implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6704609603486134126L;

	/**
	 * 启动密钥
	 */
	private String key;

	/**
	 * 验证轮次 设为奇数 分类器计算 置信度轮次
	 */
	private Integer degree;

	/**
	 * 时间控制
	 */
	private int[] timeController;

	/**
	 * 活检动作列表 预留，组合使用
	 */
	private List<Integer> actionList;
	private float[] faceRect;
	/**
	 * 宽
	 */
	private Integer width;
	/**
	 * 高
	 */
	private Integer height;

	private InputStream[] modelInput;

	private Integer cameraType;

	public FaceEngineIntiParams() {
		super();
	}

	/**
	 * Every argument may be null; the boxed Integer fields keep null rather than a default of
	 * zero.
	 */
	public FaceEngineIntiParams(String key, Integer degree, int[] timeController,
                                List<Integer> actionList, float[] faceRect, Integer width,
                                Integer height, InputStream[] modelInput, Integer cameraType) {
		super();
		this.key = key;
		this.degree = degree;
		this.timeController = timeController;
		this.actionList = actionList;
		this.faceRect = faceRect;
		this.width = width;
		this.height = height;
		this.modelInput = modelInput;
		this.cameraType = cameraType;
	}

	public List<Integer> getActionList() {
		return actionList;
	}

	public Integer getCameraType() {
		return cameraType;
	}

	/**
	 * Returns a boxed value that is null until set; unboxing it into an int parameter, such as the
	 * one Calculator.getInstance takes, throws NullPointerException in that case.
	 */
	public Integer getDegree() {
		return degree;
	}

	public float[] getFaceRect() {
		return faceRect;
	}

	public Integer getHeight() {
		return height;
	}

	public String getKey() {
		return key;
	}

	public InputStream[] getModelInput() {
		return modelInput;
	}

	public int[] getTimeController() {
		return timeController;
	}

	public Integer getWidth() {
		return width;
	}

	public void setActionList(List<Integer> actionList) {
		this.actionList = actionList;
	}

	public void setCameraType(Integer cameraType) {
		this.cameraType = cameraType;
	}

	public void setDegree(Integer degree) {
		this.degree = degree;
	}

	public void setFaceRect(float[] faceRect) {
		this.faceRect = faceRect;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setModelInput(InputStream[] modelInput) {
		this.modelInput = modelInput;
	}

	public void setTimeController(int[] timeController) {
		this.timeController = timeController;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}
}
