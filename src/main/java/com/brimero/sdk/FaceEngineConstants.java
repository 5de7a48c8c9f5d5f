package com.brimero.sdk;

/**
 * 人脸引擎 常量
 * 
 */
public class FaceEngineConstants {

	
	/**
	 * 检测到多张人脸
	 */
	public static final int MUTI_FACES = 100;

	/**
	 * 丢失人脸
	 */
	public static final int LOSS_TOO_MUCH_FACES = 101;
	
	/**
	 * 置信度过低
	 */
	public static final int LOW_CONFIDENCE_LEVEL = 102;
	
	/**
	 * 人脸超出边界
	 */
	public static final int FACE_OUT_OF_BOUND = 103;
	
	/**
	 * 未检测到真人
	 */
	public static final int NO_CORRECT_FACE = 109;
	
	/**
	 * 姿态检测不合法
	 */
	public static final int POSTURE_ILLEGAL = 108;
	
	
	/**
	 * 动作检测通过
	 */
	public static final int ACTION_DETECT_DONE = 105;
	
	/**
	 * 动作检测失败
	 */
	public static final int ACTION_DETECT_FAIL = 107;
	
	/**
	 * 真实人脸
	 */
	public static final int REAL=110;
	
	
	/**
	 * 摇头：正
	 */
	public static final int SLIPED_DOWN = 111;
	/**
	 * 摇头：反
	 */
	public static final int SLIPED_UP = 112;
	/**
	 * 摇头：左
	 */
	public static final int SLIPED_LEFT = 113;
	/**
	 * 摇头：右
	 */
	public static final int SLIPED_RIGHT = 114;
	/**
	 * 嘴动作检测
	 */
	public static final int MOUTH = 115;
	/**
	 * 眨眼动作检测
	 */
	public static final int BLINK = 116;
	
	/**
	 * 等待
	 */
	public static final int WAIT = 117;
}
