/*
 * Judges, one call per frame, whether a face action was performed from a stream of per-frame
 * values. Every check uses one singleton and four lists that grow on each call. Data from one
 * action stays until reCal clears it or a check resets after a failed run, so a caller moving to
 * another action needs reCal to start clean. The blink and open checks turn the value history into
 * a digit string and search it for a pattern. The mouth and head checks look for an unbroken
 * monotonic run of at least degree values with enough total change and amplitude.
 */
package com.brimero.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作判定计算器。各检测方法返回：0 动作通过，1 继续等待，2 非法值过多，3 置信度突变
 */
public class Calculator {

	/**
	 * Created on first use; getInstance ignores the degree passed on every later call, so the
	 * window length is fixed once created.
	 */
	private static Calculator instance;
	/**
	 * The smallest total change the head and increase checks accept: last minus first for rises,
	 * first minus last for falls.
	 */
	private final float sensitivity = 2.0f;
	private List<Float> dataList;
	private List<Float> dataHandleList;
	private List<Float> confidenceList;
	private List<Float> illegalList;

	/**
	 * At least one value that moved in the run's direction must reach this absolute size.
	 */
	private final float threshold = 3.0f;

	/**
	 * Mouth counterparts of sensitivity and threshold: the run must rise by at least 0.2 overall,
	 * and one risen value must reach 0.25.
	 */
	private final float mouthSensitivity = 0.2f;
	private final float mouthThreshold = 0.25f;

	/**
	 * The run checks wait for this many values and need degree - 1 steps; the illegal check waits
	 * for more than this many.
	 */
	private int degree = 0;

	private Calculator(int degree) {
		this.degree = degree;
		dataList = new ArrayList<Float>();
		dataHandleList = new ArrayList<Float>();
		confidenceList = new ArrayList<Float>();
		illegalList = new ArrayList<Float>();
	}

	public static Calculator getInstance(int degree) {
		if (instance == null) {
			instance = new Calculator(degree);
		}

		return instance;
	}
	/**
	 * Records every param, zero included, because the digit pattern needs closed-eye frames; a
	 * non-zero illegal value goes into both the illegal and confidence lists.
	 */
	public int isBlink(float param,float illegal) {
		dataList.add(param);
		if (0!=illegal) {
			illegalList.add(illegal);
		}
		if (0 != illegal) {
			confidenceList.add(illegal);
		}
		
		// Majority test, example: with degree 3 it starts at four entries, and three of them above
		// 10 (4 / 2 + 1) return 2.
		if (illegalList.size() > degree) {
			int count = 0;
			for (int i = 0; i < illegalList.size(); i++) {
				float tempDelta = illegalList.get(i);
				if (tempDelta > 10) {
					count++;
				}
			}
			if (count >= (illegalList.size() / 2 + 1)) {
				return 2;
			}
		}
		
		// Returns 3 on any rise of 5 or more between neighbouring confidence values; the first
		// pass compares element 0 with itself and never triggers.
		if (confidenceList.size() > 1) {
			float temp = confidenceList.get(0);
			for (int i = 0; i < confidenceList.size(); i++) {
				float tempDelta = confidenceList.get(i);
				if (tempDelta - temp >= 5) {
					return 3;
				}
				temp = tempDelta;
			}

		}
		

		// Each value is truncated to int and appended with no separator, so 1.0 followed by 0.4
		// gives "10": a 1 directly followed by a 0 passes.
		StringBuffer action = new StringBuffer();

		for (float value : dataList) {
			action.append((int) value);
		}
		String actionString = action.toString();
		Log.d("order", "eye queue:" + actionString);

		if (actionString.contains("10")) {
			return 0;
		}
		return 1;
	}

	/**
	 * Counts strictly rising non-zero values from the start of the list and stops at the first
	 * drop; equal neighbours neither count nor stop the scan. With degree 3 and values 1, 2, 4
	 * there are two rises, 4 - 1 = 3 is at least 2, and 4 is at least 3, so it returns 0.
	 */
	public int isIllegealIncrease(float param, float illegal) {
		if (0 != param) {
			dataHandleList.add(param);
		}
		if (dataHandleList.size() >= degree) {
			int tempIndex = -1;
			float temp = dataHandleList.get(0);

			int runUpCount = 0;
			boolean isHighAmplitude = false;
			for (int i = 0; i < dataHandleList.size(); i++) {
				float tempParam = dataHandleList.get(i);
				Log.i("zcxsb", "dataHandle list param:" + tempParam);
				if (tempParam > temp) {
					runUpCount++;
					if (Math.abs(tempParam) >= threshold) {
						isHighAmplitude = true;
					}
				} else if (tempParam < temp) {
					tempIndex = i;
					break;
				}
				temp = tempParam;
			}

			boolean isRunUp = runUpCount >= (degree - 1);
			boolean isEnough = (dataHandleList.get(dataHandleList.size() - 1))
					- dataHandleList.get(0) >= sensitivity;

			// A failed run is discarded only when a drop was seen, so a run that is still rising
			// or flat keeps collecting instead of being cleared before it can reach the required
			// total.
			if ((false == isRunUp || false == isEnough || false == isHighAmplitude)) {
				if (-1 != tempIndex) {
					dataHandleList.clear();
					return 1;
				}
			} else {
				return 0;
			}
			return 1;
		}
		return 1;
	}

	/**
	 * Uses the same run test as the increase check, but on dataList with the mouth limits and
	 * after the illegal and confidence checks. With degree 3 and values 0.1, 0.2, 0.35 there are
	 * two rises, a 0.25 total, and 0.35 reaches 0.25, so it returns 0.
	 */
	public int isMouthOpen(float param,float illegal) {
		if (0 != param) {
			dataList.add(param);
		}
		
		if (0 != illegal) {
			confidenceList.add(illegal);
		}
		
		if (0 != illegal) {
			illegalList.add(illegal);
		}

		if (illegalList.size() > degree) {
			int count = 0;
			for (int i = 0; i < illegalList.size(); i++) {
				float tempDelta = illegalList.get(i);
				if (tempDelta > 10) {
					count++;
				}
			}
			if (count >= (illegalList.size() / 2 + 1)) {
				return 2;
			}
		}
		
		if (confidenceList.size() > 1) {
			float temp = confidenceList.get(0);
			for (int i = 0; i < confidenceList.size(); i++) {
				float tempDelta = confidenceList.get(i);
				if (tempDelta - temp >= 5) {
					return 3;
				}
				temp = tempDelta;
			}

		}

		if (dataList.size() >= degree) {
			int tempIndex = -1;
			float temp = dataList.get(0);

			int runUpCount = 0;
			boolean isHighAmplitude = false;
			for (int i = 0; i < dataList.size(); i++) {
				float tempParam = dataList.get(i);
				Log.i("zcxsb", "action list param:" + tempParam);
				if (tempParam > temp) {
					runUpCount++;
					if (Math.abs(tempParam) >= mouthThreshold) {
						isHighAmplitude = true;
					}
				} else if (tempParam < temp) {
					tempIndex = i;
					break;
				}
				temp = tempParam;
			}

			boolean isRunUp = runUpCount >= (degree - 1);
			boolean isEnough = (dataList.get(dataList.size() - 1)) - dataList.get(0) >= mouthSensitivity;

			if ((false == isRunUp || false == isEnough || false == isHighAmplitude)) {
				// The reset leaves confidenceList intact, so confidence history empties only
				// through reCal.
				if (-1 != tempIndex) {
					dataList.clear();
					illegalList.clear();
					return 1;
				}
			} else {
				return 0;
			}
			return 1;
		}
		return 1;
	}
	
	/**
	 * Records every param as isBlink does; it passes once the digit string holds three 0s followed
	 * by four 1s, as in 0,0,0,1,1,1,1.
	 */
	public int isOpen(float param,float illegal) {
		dataList.add(param);
		
		if (0 != illegal) {
			confidenceList.add(illegal);
		}
		
		if (0 != illegal) {
			illegalList.add(illegal);
		}
		
		if (illegalList.size() > degree) {
			int count = 0;
			for (int i = 0; i < illegalList.size(); i++) {
				float tempDelta = illegalList.get(i);
				if (tempDelta > 10) {
					count++;
				}
			}
			if (count >= (illegalList.size() / 2 + 1)) {
				return 2;
			}
		}
		
		if (confidenceList.size() > 1) {
			float temp = confidenceList.get(0);
			for (int i = 0; i < confidenceList.size(); i++) {
				float tempDelta = confidenceList.get(i);
				if (tempDelta - temp >= 5) {
					return 3;
				}
				temp = tempDelta;
			}

		}

		StringBuffer action = new StringBuffer();

		for (float value : dataList) {
			action.append((int) value);
		}
		String actionString = action.toString();
		Log.d("order", "mouth queue:" + actionString);

		// dataList is never trimmed here, so a single 0,1,0 flicker anywhere in it blocks a pass
		// until reCal.
		if (actionString.contains("0001111") && !actionString.contains("010")) {//这里也可以用正则表达式做，目前只识别张嘴的动作
			return 0;
		}
		return 1;
	}

	/**
	 * Mirrors isSlipedIncrease for falling values: it counts strict drops, stops at the first
	 * rise, and needs first minus last to be at least 2. With degree 3 and values -1, -2, -4 there
	 * are two drops, a total of 3, and |-4| reaches 3, so it returns 0. No confidence check is
	 * made.
	 */
	public int isSlipedDecrease(float param,float illegal) {
		if (0 != param) {
			dataList.add(param);
		}
		
		if (0 != illegal) {
			illegalList.add(illegal);
		}

		if (illegalList.size() > degree) {
			int count = 0;
			for (int i = 0; i < illegalList.size(); i++) {
				float tempDelta = illegalList.get(i);
				if (tempDelta > 10) {
					count++;
				}
			}
			if (count >= (illegalList.size() / 2 + 1)) {
				return 2;
			}
		}
		
		if (dataList.size() >= degree) {
			int tempIndex = -1;
			float temp = dataList.get(0);

			int runUpCount = 0;
			boolean isHighAmplitude = false;
			for (int i = 0; i < dataList.size(); i++) {
				float tempParam = dataList.get(i);
				Log.i("zcxsb", "action list param:" + tempParam);
				if (tempParam < temp) {
					runUpCount++;
					if (Math.abs(tempParam) >= threshold) {
						isHighAmplitude = true;
					}
				} else if (tempParam > temp) {
					tempIndex = i;
					break;
				}
				temp = tempParam;
			}

			boolean isRunUp = runUpCount >= (degree - 1);
			boolean isEnough = (dataList.get(0))
					- (dataList.get(dataList.size() - 1)) >= sensitivity;

			if ((false == isRunUp || false == isEnough || false == isHighAmplitude)) {
				if (-1 != tempIndex) {
					dataList.clear();
					illegalList.clear();
					return 1;
				}
			} else {
				return 0;
			}
			return 1;
		}
		return 1;
	}

	/**
	 * Rising counterpart on dataList: it needs degree - 1 strict rises, last minus first of at
	 * least 2, and one risen value whose absolute size is at least 3; a failed run that shows a
	 * drop clears the values and the illegal entries.
	 */
	public int isSlipedIncrease(float param,float illegal) {
		if (0 != param) {
			dataList.add(param);
		}
		
		if (0 != illegal) {
			illegalList.add(illegal);
		}

		if (illegalList.size() > degree) {
			int count = 0;
			for (int i = 0; i < illegalList.size(); i++) {
				float tempDelta = illegalList.get(i);
				if (tempDelta > 10) {
					count++;
				}
			}
			if (count >= (illegalList.size() / 2 + 1)) {
				return 2;
			}
		}
		
		if (dataList.size() >= degree) {
			int tempIndex = -1;
			float temp = dataList.get(0);

			int runUpCount = 0;
			boolean isHighAmplitude = false;
			for (int i = 0; i < dataList.size(); i++) {
				float tempParam = dataList.get(i);
				Log.i("zcxsb", "action list param:" + tempParam);
				if (tempParam > temp) {
					runUpCount++;
					if (Math.abs(tempParam) >= threshold) {
						isHighAmplitude = true;
					}
				} else if (tempParam < temp) {
					tempIndex = i;
					break;
				}
				temp = tempParam;
			}

			boolean isRunUp = runUpCount >= (degree - 1);
			boolean isEnough = (dataList.get(dataList.size() - 1))
					- (dataList.get(0)) >= sensitivity;

			if ((false == isRunUp || false == isEnough || false == isHighAmplitude)) {
				if (-1 != tempIndex) {
					dataList.clear();
					illegalList.clear();
					return 1;
				}
			} else {
				return 0;
			}
			return 1;
		}
		return 1;
	}

	/**
	 * Empties all four lists while degree and the singleton stay; this is the only way to clear
	 * the confidence history and the blink and open values.
	 */
	public void reCal() {
		this.dataList.clear();
		this.dataHandleList.clear();
		this.confidenceList.clear();
		this.illegalList.clear();
	}
}
