/*
 * Runs a camera-driven liveness check. Each frame passed to startAction is analysed on background
 * AsyncTasks, and their findings are posted as messages to one Handler that acts as the state
 * machine. From the first frame on, ON_GET_ACTION takes the next requested action from actionList
 * after a one-second wait, and ON_START_ACTION arms a timeout for it. ON_ACTION_PROCESSING then
 * scores each frame's head pose, eye, mouth or nose result with a Calculator until the action
 * completes or fails. Every outcome, including failures routed through ON_TERMINATE, ends in
 * ON_ANTI_SPOOFING, which attaches the still frames gathered between actions and notifies
 * listeners; callers run init, then prepare, then feed frames, and stop resets everything.
 */
package com.brimero.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brimero.baihe.LivenessEngine;
import com.brimero.baihe.LivenessEngine.LandMarkResult;
import com.brimero.baihe.LivenessHandle;
import com.brimero.baihe.LivenessHandle.FaceResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class LivenessDetector extends FaceEngineObject implements FaceProduction{
	
	private Context context;
	// Static, so every instance shares the face detector created by the latest init, which
	// getLivenessHandle exposes; DetectTask throws while it is still null.
	private static LivenessHandle livenessHandle;
	private LivenessEngine livenessEngine;

	// Bounds of the allowed face area, taken from the init face rect; DetectTask requires the
	// detected face to lie strictly inside them.
	private float left	= 0;
	private float top	= 0;
	private float right	= 0;
	private float bottom= 0;
	private int cameraType = 0;
	
	// Passed to Calculator.getInstance; init replaces this default with the configured value.
	private int degree = 3;
	// Action currently being checked, or WAIT between actions; it selects the branch taken in
	// ON_ACTION_PROCESSING and in both tasks. LAST_SLIPED_TYPE holds the action before it.
	private int SLIPED_TYPE = 0;
	private int LAST_SLIPED_TYPE = 0;
	
	

	// Seconds allowed for one action before the timer armed in ON_START_ACTION reports
	// ACTION_DETECT_FAIL.
	private int actionTimeController = 5;
	// Counts startAction calls since init or stop, so that only the first frame starts the action
	// sequence.
	private int controller = 0;
	// Actions still to perform; the wait task in ON_GET_ACTION removes them from the head, and an
	// empty list means every action passed.
	private List<Integer> actionList;
	
	// initSuccess gates prepare and prepareDone gates startAction. actionDone blocks further
	// scoring once the current action succeeds, livenessDone stops frames once a final result is
	// sent, and isTerminate lets only the first failure through.
	private boolean initSuccess = false;
	private boolean prepareDone = false;
	private boolean actionDone = false;
	private boolean livenessDone = false;
	private boolean isTerminate = false;
	
	// Message codes of the internal state machine; being private, they only route messages within
	// this class.
	private final int ON_ACTION_PROCESSING = 201;
	private final int ON_TERMINATE = 202;
	private final int ON_START_ACTION = 204;
	private final int ON_ANTI_SPOOFING = 205;
	private final int ON_GET_ACTION = 206;
	private final int ON_GET_IMAGE = 207;
	
	// Divisor that turns pixel distances or angles into coarse integer levels, as in (int)(x +
	// 0.5) / 7.
	private final int MOUTH_STD_CORE = 7;
	private final int HEAD_STD_CORE = 7;

	private DetectTask mDetectTask;
	private ActionTask mActionTask;
	// Still frames captured while waiting between actions, keyed by bitmap. ON_GET_IMAGE stops
	// adding after two, and the map is attached to the final result.
	private Map<Bitmap, LandMarkResult> resultMaps;
	// actionTimer runs the per-action timeout and waitTimer the one-second pause before each
	// action. A cancelled Timer cannot schedule again, so actionTimer is replaced after each
	// cancel and init builds new ones.
	private Timer actionTimer;
	private Timer waitTimer;

	// Built with the no-argument constructor, so it binds to the looper of the thread that creates
	// this object, and handleMessage runs on that thread.
	private Handler handler =new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case ON_ACTION_PROCESSING:{
				
				if(actionDone){
					return;
				}
				
				// Landmark result computed by ActionTask for one frame; arg1 carries the eye or
				// nose status, or -1 when neither was computed.
				LandMarkResult result = (LandMarkResult) msg.obj;
				float level = result.score;
				
				Message identityMsg = null;
				int identityResult = 0;
				float illegalResult = 0;
				float degreeResult = 0;
				Calculator calculator = Calculator.getInstance(degree);
				float mouthParam = 0;
				switch (SLIPED_TYPE) {
				case FaceEngineConstants.SLIPED_LEFT:
					degreeResult = result.yaw;
					float noseStatus = msg.arg1;
					if(degreeResult>0){
						// Quantises yaw into a signed level; integer division truncates toward
						// zero. Example: yaw 20.3 gives (int)20.8 = 20, 20 / 7 = 2, plus 1 = 3;
						// yaw -20.3 gives (int)-19.8 = -19, -19 / 7 = -2, minus 1 = -3. A yaw of
						// exactly 0 leaves the level at 0.
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE+1;
					}
					if(degreeResult<0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE-1;
					}
					
					// A turn must not come with much pitch. The off-axis angle is levelled the
					// same way, and a 0 from isIllegealIncrease resets the calculator and ends the
					// run as POSTURE_ILLEGAL.
					illegalResult = Math.abs(result.pitch);
					illegalResult = (int)(illegalResult+0.5) / HEAD_STD_CORE + 1;
					if(calculator.isIllegealIncrease(illegalResult,level) == 0){
						calculator.reCal();
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					// Listeners receive the level on every scored frame, before the outcome is
					// decided.
					notifyListenerOnSliped(identityResult);
					
					int resultType = 0;
					// The left turn is judged with isSlipedIncrease and the right turn with
					// isSlipedDecrease on the same yaw level; 2 means LOW_CONFIDENCE_LEVEL and 0
					// means the turn is complete.
					resultType = calculator.isSlipedIncrease(identityResult,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					// Completion also needs a nose status of 1. ActionTask only fills arg1 once
					// the yaw level exceeds 2, so smaller turns arrive as -1 and reach the plain
					// return, neither passing nor failing.
					if(resultType == 0 && noseStatus == 1){
						actionDone = true;
						
						// Cancel the pending timeout so it cannot fire after the success, then
						// replace the timer because a cancelled Timer rejects new tasks.
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}
						
						return;
					}
					// A nose status of 0 counts as an illegal posture and ends the run.
					if(noseStatus == 0){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					return;
				// Mirror of the left case, apart from isSlipedDecrease; ActionTask runs the nose
				// model with side 1 for this action.
				case FaceEngineConstants.SLIPED_RIGHT:
					degreeResult = result.yaw;
					noseStatus = msg.arg1;
					if(degreeResult>0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE+1;
					}
					if(degreeResult<0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE-1;
					}
					
					illegalResult = Math.abs(result.pitch);
					illegalResult = (int)(illegalResult+0.5) / HEAD_STD_CORE + 1;
					if(calculator.isIllegealIncrease(illegalResult,level) == 0){
						calculator.reCal();
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					notifyListenerOnSliped(identityResult);
					
					resultType = calculator.isSlipedDecrease(identityResult,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					if(resultType == 0 && noseStatus == 1){
						actionDone = true;
						
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}
						
						return;
					}
					if(noseStatus == 0){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					return;
				// Head-up swaps the axes: pitch is the tracked angle and yaw the off-axis one, and
				// no nose status is required.
				case FaceEngineConstants.SLIPED_UP:
					degreeResult = result.pitch;
					if(degreeResult > 0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE+1;
					}
					if(degreeResult < 0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE-1;
					}
					
					illegalResult = Math.abs(result.yaw);
					illegalResult = (int)(illegalResult+0.5) / HEAD_STD_CORE + 1;
					if(calculator.isIllegealIncrease(illegalResult,level) == 0){
						calculator.reCal();
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					notifyListenerOnSliped(identityResult);
					
					resultType = calculator.isSlipedIncrease(identityResult,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					if(resultType == 0){
						actionDone = true;
						
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}

						return;
					}
					return;
				// Same as SLIPED_UP but judged with isSlipedDecrease; the two sign tests appear in
				// the other order with the same effect.
				case FaceEngineConstants.SLIPED_DOWN:
					degreeResult = result.pitch;
					if(degreeResult < 0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE-1;
					}
					if(degreeResult > 0){
						identityResult = (int)(degreeResult+0.5)/HEAD_STD_CORE+1;
					}
					
					illegalResult = Math.abs(result.yaw);
					illegalResult = (int)(illegalResult+0.5) / HEAD_STD_CORE + 1;
					if(calculator.isIllegealIncrease(illegalResult,level) == 0){
						calculator.reCal();
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					notifyListenerOnSliped(identityResult);
					
					resultType = calculator.isSlipedDecrease(identityResult,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					if(resultType == 0){
						actionDone = true;
						
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}
						
						return;
					}
					return;
				case FaceEngineConstants.BLINK:
					// For blinking, the tracked value is the eye status ActionTask put in arg1, or
					// -1 if it skipped the eye model. isBlink may also answer 3, which ends the
					// run as POSTURE_ILLEGAL.
					degreeResult = msg.arg1;
					notifyListenerOnSliped(degreeResult);
					
					resultType = calculator.isBlink(degreeResult,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					if(resultType == 3){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					if(resultType == 0){
						actionDone = true;
						
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}
						
						return;
					}
					return;
					
					
				case FaceEngineConstants.MOUTH:
					// Mouth opening is measured relative to eye spacing, so it does not depend on
					// how far the face is from the camera.
					float[] landmarks = result.landmarks;
					// 左眼
					float eye_X_Left = (landmarks[14] + landmarks[16] + landmarks[18] + landmarks[20]) / 4.0f;
					float eye_Y_Left = (landmarks[15] + landmarks[17] + landmarks[19] + landmarks[21]) / 4.0f;
					// 右眼
					float eye_X_Right = (landmarks[22] + landmarks[24] + landmarks[26] + landmarks[28]) / 4.0f;
					float eye_Y_Right = (landmarks[23] + landmarks[25] + landmarks[27] + landmarks[29]) / 4.0f;
					
					// Squared distance between the averaged eye points; if it is 0, the ratio is
					// skipped and mouthParam stays 0.
					float eyeDistance = (eye_X_Right - eye_X_Left) * (eye_X_Right - eye_X_Left)+
					(eye_Y_Right - eye_Y_Left) * (eye_Y_Right - eye_Y_Left);
					// Offset between the landmark point at indices 60/61 and the one at 62/63.
					float dis = landmarks[62] - landmarks[60];
					float ddis= landmarks[63] - landmarks[61];					
					
					float mouthOpen= dis * dis + ddis * ddis;

					if(eyeDistance!=0){
						float distance = (float) Math.sqrt(eyeDistance);
						float distanceMouth = (float) Math.sqrt(mouthOpen);						
						// Both lengths become levels, the mouth one plus 1. Example: eye spacing
						// 70.2 gives 70 / 7 = 10 and a mouth gap of 21.4 gives 21 / 7 + 1 = 4, so
						// mouthParam = 0.4.
						distanceMouth = (int)(distanceMouth+0.5) / MOUTH_STD_CORE + 1;
						distance = (int)(distance+0.5) / MOUTH_STD_CORE;
						Log.i("zcxsb", "distanceEyes:"+distance+",distanceMouth:"+distanceMouth);
						mouthParam = distanceMouth/distance;					
					}
					
					notifyListenerOnSliped(mouthParam);
					
					// isMouthOpen is read with the same codes as isBlink: 2 is low confidence, 3
					// is an illegal posture and 0 means done.
					resultType = calculator.isMouthOpen(mouthParam,level);
					if(resultType == 2){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.LOW_CONFIDENCE_LEVEL;
						break;
					}
					if(resultType == 3){
						
						identityMsg = new Message();
						identityMsg.what = ON_TERMINATE;
						identityMsg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
						break;
					}
					if(resultType == 0){
						actionDone = true;
						
						if(actionTimer!=null){
							actionTimer.cancel();
							actionTimer = new Timer();
							handler.sendEmptyMessage(ON_GET_ACTION);
						}else{
							handler.sendEmptyMessage(ON_GET_ACTION);
						}
						
						return;
					}
					return;

				default:
					return;
				}
				// Only the failure branches break out of the inner switch, so identityMsg is
				// always set here and is always an ON_TERMINATE.
				handler.sendMessage(identityMsg);
				break;
			}
				
			case ON_TERMINATE:{
				// Several frames can fail in a row; only the first one produces a result.
				if(isTerminate){
					return;
				}
				// Reset the shared Calculator so a later run starts from a clean state.
				Calculator.getInstance(degree).reCal();
				
				isTerminate = true;
				// obj must hold an Integer tip code; the cast fails for any other type.
				int errorCode = (Integer) msg.obj;
				
				if(actionTimer!=null){
					actionTimer.cancel();
				}
				// Failures are reported through the same ON_ANTI_SPOOFING path as success, with
				// the result set to false.
				Message msgNew = new Message();
				msgNew.what = ON_ANTI_SPOOFING;
				Anti_SpoofingResult result = new Anti_SpoofingResult();
				result.setTipsCode(errorCode);
				
				boolean antiSpoofingResult = false;
				result.setAntiSpoofingResult(antiSpoofingResult);
				msgNew.obj = result;
				
				handler.sendMessage(msgNew);
				break;
			}
			// Arms the timeout for the action just announced; it is skipped when that action
			// already succeeded or the run has ended.
			case ON_START_ACTION:{
				if(actionDone){
					return;
				}
				
				if(isTerminate){
					return;
				}
				
				if(actionTimer!=null){
					actionTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// Runs on the timer thread. It rechecks the flags because the action
							// may have finished during the wait, and it posts straight to
							// ON_ANTI_SPOOFING rather than ON_TERMINATE.
							if(actionDone||isTerminate){
								return;
							}
							Anti_SpoofingResult antiSpoofingResult = new Anti_SpoofingResult();
							antiSpoofingResult.setTipsCode(FaceEngineConstants.ACTION_DETECT_FAIL);
							antiSpoofingResult.setAntiSpoofingResult(false);
							Message msg = new Message();
							msg.what = ON_ANTI_SPOOFING;
							msg.obj = antiSpoofingResult;
							handler.sendMessage(msg);
						}
					}, actionTimeController*1000);
				}
				break;
			}
				
			case ON_ANTI_SPOOFING:{
				// Marks the run finished, so startAction ignores further frames until stop.
				livenessDone = true;
				
				Anti_SpoofingResult antiSpoofingResult = (Anti_SpoofingResult) msg.obj;
				// Every final result carries the still frames collected so far, possibly none.
				antiSpoofingResult.setImageMap(resultMaps);
				notifyListenerOnAnti_Spoofing(antiSpoofingResult);
				break;
			}
			
			case ON_GET_ACTION:{
				// Reached at the first frame and after each completed action.
				Calculator.getInstance(degree).reCal();
				if(actionList.size()>0){
					notifyListenersOnProcessingTips(FaceEngineConstants.ACTION_DETECT_DONE);
					actionDone = false;
					
					// While SLIPED_TYPE is WAIT, ActionTask may capture still frames, and
					// DetectTask's face checks depend on both this value and the previous action.
					LAST_SLIPED_TYPE = SLIPED_TYPE;
					// waiting for the next action
					SLIPED_TYPE = FaceEngineConstants.WAIT;
					
					if(waitTimer!=null){
						// After one second, the timer thread takes the head of actionList,
						// announces it through the tips listener and posts ON_START_ACTION to arm
						// its timeout.
						waitTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								SLIPED_TYPE = actionList.get(0);								
								notifyListenersOnProcessingTips(SLIPED_TYPE);
								actionList.remove(0);
								
								handler.sendEmptyMessage(ON_START_ACTION);
							}
						}, 1000);
					}
					
				}else{
					// With no actions left, the run passes as REAL only if at least one still
					// frame was captured; otherwise it fails with NO_CORRECT_FACE.
					Anti_SpoofingResult result = new Anti_SpoofingResult();
					
					if(resultMaps.isEmpty()){
						boolean antiSpoofingResult = false;
						result.setTipsCode(FaceEngineConstants.NO_CORRECT_FACE);
						result.setAntiSpoofingResult(antiSpoofingResult);
					}else{
						boolean antiSpoofingResult = true;
						result.setTipsCode(FaceEngineConstants.REAL);
						result.setAntiSpoofingResult(antiSpoofingResult);
					}
					
					Message msgNew = new Message();
					msgNew.what = ON_ANTI_SPOOFING;
					msgNew.obj = result;
					
					handler.sendMessage(msgNew);
				}
				break;	
			}
			
			case ON_GET_IMAGE:{
				
				// Keep at most two captured frames.
				if(resultMaps.size()>1)
					return;
				
				// The single-entry map carries the raw NV21 frame together with its landmarks;
				// arg1 and arg2 hold the frame's width and height.
				Map<byte[], LandMarkResult> map = (HashMap<byte[], LandMarkResult>) msg.obj;
				int width = msg.arg1;
				int height = msg.arg2;
				
				byte[] data = map.keySet().iterator().next();
				LandMarkResult landMarkResult = map.get(data);
				
				float posPitch;
				float posYaw;
				float posRoll;
				posPitch = Math.abs(landMarkResult.pitch);
				posYaw = Math.abs(landMarkResult.yaw);
				posRoll = Math.abs(landMarkResult.roll);
				float score = landMarkResult.score;
				// Only near-frontal frames are kept: each absolute angle must be at most 10 and
				// the score at most 20.
				if(posPitch>10 || posYaw>10 || posRoll>10 || score>20){
					return;
				}
								
				Bitmap mBitmap = convertYUV2Bitmap(data, width, height);
		
				resultMaps.put(mBitmap, landMarkResult);
				break;
			}
				
			default:
				break;
			}
		};
	};
	// Encodes an NV21 frame to JPEG and decodes it back as a bitmap rotated by 270 degrees. The
	// YuvImage takes height as its width and width as its height, and the JPEG crop is capped at
	// 640 by 480 in that orientation. Example: width 480 and height 640 give a 640 by 480 crop; a
	// height of 720 would be cut to 640.
	private Bitmap convertYUV2Bitmap(byte[] data,int width ,int height){
		YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, height, width,null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int widths = 0;
		int heights = 0;
		if(height>640)
			widths = 640;
		else 
			widths = height;
		
		if(width>480)
			heights= 480;
		else
			heights = width;
		
		yuvImage.compressToJpeg(new Rect(0, 0, widths,heights), 100, baos);
		byte[] jdata = baos.toByteArray();
		
		Bitmap bitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270);
		// Copy into a mutable ARGB_8888 bitmap so that the rotated one can be recycled at once;
		// the caller owns the copy.
		Bitmap mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.recycle();
		return mBitmap;
	}

	// Exposes the shared face detector created by the latest init.
	public static LivenessHandle getLivenessHandle() {
		return livenessHandle;
	}

	@Override
	public void destroy() {
		livenessEngine.destroyEngine();
	}

	@Override
	public void init(Context context, FaceEngineIntiParams intiParams) {
		if(context == null)
			throw new NullPointerException("context or camera is null");
		if(intiParams==null)
			throw new NullPointerException("init params is null");
		if(4!=intiParams.getFaceRect().length)
			throw new NullPointerException("face rect wrong");
		if(1!=intiParams.getTimeController().length)
			throw new NullPointerException("time controller wrong");
		if(5!=intiParams.getModelInput().length)
			throw new NullPointerException("model input wrong");
		if(intiParams.getActionList().size()<=0)
			throw new NullPointerException("action input wrong");
		
		this.context = context;
		left	= intiParams.getFaceRect()[0];
		top		= intiParams.getFaceRect()[1];
		right	= intiParams.getFaceRect()[2];
		bottom	= intiParams.getFaceRect()[3];
		degree  = intiParams.getDegree();
		cameraType = intiParams.getCameraType();
		actionTimeController = intiParams.getTimeController()[0];
		// Resetting the frame counter makes the next startAction restart the action sequence.
		controller = 0;
		actionList = intiParams.getActionList();
		resultMaps = new HashMap<Bitmap, LandMarkResult>();
		// Fresh timers, since stop cancels the old ones and a cancelled Timer cannot be reused.
		actionTimer = new Timer();
		waitTimer = new Timer();
		
		// copy model
		InputStream modelInputFaceDetect 	= intiParams.getModelInput()[0];
		
		InputStream modelInputLandmark		= intiParams.getModelInput()[1];
		
		InputStream modelInputBlink 	    = intiParams.getModelInput()[2];
		
		InputStream modelInputMouth 	    = intiParams.getModelInput()[3];
		
		InputStream modelInputNose 	        = intiParams.getModelInput()[4];
		
		// Each model gets its own private directory, and the files are overwritten on every init.
		File modelDirFaceDetect 	= context.getDir("authen_detect100", Context.MODE_PRIVATE);
		File fileModelFaceDetect 	= new File(modelDirFaceDetect, "authen_detect100.bmd");
		
		File modelDirLandmark 		= context.getDir("lm", Context.MODE_PRIVATE);
		File fileModelLandmark 		= new File(modelDirLandmark, "lm.dat");
		
		File modelDirBlink 		= context.getDir("authen_blink100", Context.MODE_PRIVATE);
		File fileModelBlink 	= new File(modelDirBlink, "authen_blink100.dat");
		
		File modelDirMouth 		= context.getDir("authen_mouth101", Context.MODE_PRIVATE);
		File fileModelMouth 	= new File(modelDirMouth, "authen_mouth101.dat");
		
		File modelDirNose 		= context.getDir("authen_nose100", Context.MODE_PRIVATE);
		File fileModelNose 	    = new File(modelDirNose, "authen_nose100.dat");
		
		try {
			
			FileOutputStream osFaceDetect = new FileOutputStream(fileModelFaceDetect);
			
			FileOutputStream osLandmark = new FileOutputStream(fileModelLandmark);
			
			FileOutputStream osBlink = new FileOutputStream(fileModelBlink);
			
			FileOutputStream osMouth = new FileOutputStream(fileModelMouth);
			
			FileOutputStream osNose = new FileOutputStream(fileModelNose);
			
			// The buffer is sized from available(), and the loop writes until read returns -1.
			byte[] buffer = new byte[modelInputFaceDetect.available()];  
			int len = 0;
			while((len = modelInputFaceDetect.read(buffer))!=-1){
			    osFaceDetect.write(buffer, 0, len);   
			}
			
			byte[] buffer1 = new byte[modelInputLandmark.available()];  
			len = 0;
			while((len = modelInputLandmark.read(buffer1))!=-1){
			    osLandmark.write(buffer1, 0, len);   
			}
			
			byte[] buffer2 = new byte[modelInputBlink.available()];  
			len = 0;
			while((len = modelInputBlink.read(buffer2))!=-1){
			    osBlink.write(buffer2, 0, len);   
			}
			
			byte[] buffer3 = new byte[modelInputMouth.available()];  
			len = 0;
			while((len = modelInputMouth.read(buffer3))!=-1){
			    osMouth.write(buffer3, 0, len);   
			}
			
			byte[] buffer4 = new byte[modelInputNose.available()];  
			len = 0;
			while((len = modelInputNose.read(buffer4))!=-1){
			    osNose.write(buffer4, 0, len);   
			}
			
			modelInputFaceDetect.close();
			osFaceDetect.close();
			
			modelInputLandmark.close();
			osLandmark.close();
			
			modelInputBlink.close();
			osBlink.close();
			
			modelInputMouth.close();
			osMouth.close();
			
			modelInputNose.close();
			osNose.close();
			
		} catch (Exception e) {
			// A copy failure leaves initSuccess false, so prepare will throw.
			e.printStackTrace();
			initSuccess = false;
			return;
		}
		
		// A failure building the engines is only printed and initSuccess is still set; the tasks
		// then throw when they find a null engine or handle.
		try {
			livenessEngine 	= LivenessEngine.getInstance(intiParams.getKey(),fileModelFaceDetect.getAbsolutePath(),
					fileModelLandmark.getAbsolutePath(),fileModelBlink.getAbsolutePath(),fileModelMouth.getAbsolutePath(),
					fileModelNose.getAbsolutePath(),intiParams.getWidth(), intiParams.getHeight());
			livenessHandle 	= LivenessHandle.getInstance(intiParams.getKey(),fileModelFaceDetect.getAbsolutePath(),
					intiParams.getWidth(),intiParams.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initSuccess = true;
	}

	@Override
	public void prepare(byte[] data,int width,int height) {
		// Only records readiness; the frame arguments are not used.
		if(!initSuccess)
			throw new IllegalAccessError("init fail");
		prepareDone = true;
	}

	@Override
	public void registListener(FaceEngineListener listener) {
		registFaceEngineListener(listener);
	}

	@Override
	public void startAction(byte[] data,int width,int height) {
		if(!prepareDone)
			throw new IllegalAccessError("detect fail");
		
		if(livenessDone)
			return;
		
		controller++;
		if(1==controller){
			
			handler.sendEmptyMessage(ON_GET_ACTION);
		}

		// A FINISHED task is replaced with one for this frame, a PENDING one is cancelled and a
		// RUNNING one is left alone; in the last two cases this frame is not checked for face
		// bounds.
		if(mDetectTask != null){
			switch (mDetectTask.getStatus()) {
			case FINISHED:
				mDetectTask = new DetectTask(data, width, height);
				mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case PENDING:
				mDetectTask.cancel(false);
				break;
			default:
				break;
			}
		}else {
			mDetectTask = new DetectTask(data, width, height);
			mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// A new ActionTask only starts once the previous one has finished, so at most one landmark
		// analysis runs at a time.
		if(mActionTask != null){
			switch (mActionTask.getStatus()) {
			case FINISHED:
				mActionTask = new ActionTask(data, width, height);
				break;
			case PENDING:
				mActionTask.cancel(false);
				return;
			case RUNNING:
				return;
			default:
				return;
			}
		}else {
			mActionTask = new ActionTask(data, width, height);
		}
		
		mActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public LandMarkResult showLandMarks() {
		return null;
	}

	@Override
	public void stop() {
		if(actionTimer!=null){
			actionTimer.cancel();
		}
		if(waitTimer!=null){
			waitTimer.cancel();
		}
		
		controller = 0;
		actionList.clear();
		initSuccess = false;
		prepareDone = false;
		actionDone = false;
		livenessDone = false;
		isTerminate = false;
		resultMaps.clear();
	}

	@Override
	public void unRegistListener(FaceEngineListener listener) {
		unregistFaceEngineListener(listener);
	}
	
	// Checks face presence and position in the background, but only while both the current and the
	// previous action are BLINK, MOUTH or WAIT; otherwise it returns without a verdict. No face
	// yields LOSS_TOO_MUCH_FACES and a face outside the init bounds yields FACE_OUT_OF_BOUND, both
	// posted as ON_TERMINATE.
	private class DetectTask extends AsyncTask<Void, Void, Void>{
		
		private byte[] mData;
		private int width = 0;
		private int height = 0;
		
		DetectTask(byte[] data,int width,int height) {
			this.mData = data;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(null == livenessHandle)
				throw new NullPointerException("Need a free facehandle!");
			
			Message msg = null;
			int width 	= this.width;
			int height 	= this.height;
			
			FaceResult faceResult = livenessHandle.new FaceResult();
			int faceNum = livenessHandle.getFaces(mData, width, height, faceResult, cameraType);
			msg = new Message();
			msg.what = ON_TERMINATE;
			if(SLIPED_TYPE == FaceEngineConstants.BLINK || SLIPED_TYPE == FaceEngineConstants.MOUTH
					|| SLIPED_TYPE == FaceEngineConstants.WAIT){
				if(LAST_SLIPED_TYPE == FaceEngineConstants.BLINK || LAST_SLIPED_TYPE == FaceEngineConstants.MOUTH
						|| LAST_SLIPED_TYPE == FaceEngineConstants.WAIT){
					if(faceNum<=0){
						msg.obj = FaceEngineConstants.LOSS_TOO_MUCH_FACES;
						handler.sendMessage(msg);
						return null;
					}
					// Bounds are strict: a face edge equal to a bound already counts as out of
					// bound.
					if(faceResult.left <= left || faceResult.top <= top
							|| faceResult.right >= right || faceResult.bottom >= bottom){
						msg.obj = FaceEngineConstants.FACE_OUT_OF_BOUND;
						handler.sendMessage(msg);
						return null;
					}
				}
				else
					return null;
			}
			else
				return null;
			
			return null;
		}
	}

	// Runs the landmark model on one frame and posts at most one message. A frame rejected for
	// pose or score posts nothing, and an eye spacing outside the allowed range ends the run.
	// During WAIT a closed-mouth frame is sent as a still, and every other frame goes to
	// ON_ACTION_PROCESSING.
	private class ActionTask extends AsyncTask<Void, Void, Void>{
		
		private byte[] mData;
		private int width = 0;
		private int height = 0;
		
		ActionTask(byte[] data,int width,int height) {
			this.mData = data;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(null == livenessEngine)
				throw new NullPointerException("Need a free faceengine!");
			
			Message millmsg = null;
			Message msg = null;
			int width 	= this.width;
			int height 	= this.height;
			
			LandMarkResult result = livenessEngine.new LandMarkResult();
			int faceNum = livenessEngine.getLandMarks(mData, width, height, result, cameraType);
			Log.i("zcx", "landmark face num:"+faceNum);
			
			// 检测姿态幅度
			float posPitch;
			float posYaw;
			posPitch = Math.abs(result.pitch);
			posYaw = Math.abs(result.yaw);
			// Pose angles become unsigned levels. Example: pitch -15 gives (int)15.5 = 15, 15 / 7
			// = 2, plus 1 = 3.
			posPitch = (int)(posPitch+0.5) / HEAD_STD_CORE + 1;
			posYaw = (int)(posYaw+0.5) / HEAD_STD_CORE + 1;
			Log.i("zcxsb", "level:"+result.score+",pitch:"+posPitch+",yaw"+posYaw);
			
			// 检测两眼间距
			float eye_X_Left = (result.landmarks[14] + result.landmarks[16] + result.landmarks[18] + result.landmarks[20]) / 4.0f;
			float eye_Y_Left = (result.landmarks[15] + result.landmarks[17] + result.landmarks[19] + result.landmarks[21]) / 4.0f;
			// 右眼
			float eye_X_Right = (result.landmarks[22] + result.landmarks[24] + result.landmarks[26] + result.landmarks[28]) / 4.0f;
			float eye_Y_Right = (result.landmarks[23] + result.landmarks[25] + result.landmarks[27] + result.landmarks[29]) / 4.0f;

			float distance = (float) Math.sqrt((eye_X_Right - eye_X_Left) * (eye_X_Right - eye_X_Left) +
			(eye_Y_Right - eye_Y_Left) * (eye_Y_Right - eye_Y_Left));
			// Eye spacing is levelled without the +1. Example: 50 pixels gives 50 / 7 = 7, which
			// passes the check below; under 48.5 pixels the level is 6 or less, which counts as an
			// illegal posture.
			distance = (int) (distance + 0.5) / HEAD_STD_CORE;//把间距也弄到一个level里面
			Log.i("zcx", "eye distance std:"+distance);
			// 检测嘴部
			float mouthParam = 0f;
			float dis = result.landmarks[62] - result.landmarks[60];
			float ddis= result.landmarks[63] - result.landmarks[61];
			float distanceMouth = (float) Math.sqrt(dis * dis + ddis * ddis);
			distanceMouth = (int)(distanceMouth + 0.5) / MOUTH_STD_CORE + 1;
			
			// Frames with a score of 26 or more, or with a pitch or yaw level above 4 (an angle of
			// 27.5 or more), are dropped silently, so ON_ACTION_PROCESSING never sees them.
			if(result.score>=26 || posPitch > 4 || posYaw>4){
				return null;
			}
			
			msg = new Message();
			msg.what = ON_TERMINATE;
			
			// The spacing check only applies when the model found a face.
			if(faceNum>0){
				if(distance<=6 || distance>=40){
					msg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
					handler.sendMessage(msg);
					return null;
				}
			}
			
			// Stays -1, which reaches the handler as arg1, when neither the eye nor the nose model
			// runs.
			float left_result = -1;
			if(SLIPED_TYPE == FaceEngineConstants.BLINK){
				// Blinks are only judged on a nearly frontal head, with pitch and yaw levels of at
				// most 3.
				if(3<posPitch||3<posYaw){
					msg.obj = FaceEngineConstants.POSTURE_ILLEGAL;
					handler.sendMessage(msg);
					return null;
				}
				left_result = livenessEngine.getEyeStatus(mData, width, height, cameraType, eye_X_Left, eye_Y_Left, eye_X_Right, eye_Y_Right);
			}
			// The nose model only runs once the turn passes level 2; the fifth argument selects
			// the side, 0 for left and 1 for right.
			if(SLIPED_TYPE == FaceEngineConstants.SLIPED_LEFT && 2<posYaw){
				left_result = livenessEngine.getNoseStatus(mData, width, height, cameraType, 0, result);
				Log.i("zcx", "nose status:"+left_result);
			}
			if(SLIPED_TYPE == FaceEngineConstants.SLIPED_RIGHT && 2<posYaw){
				left_result = livenessEngine.getNoseStatus(mData, width, height, cameraType, 1, result);
				Log.i("zcx", "nose status:"+left_result);
			}
			
			// between actions, frames with a closed mouth are kept as result images
			if(SLIPED_TYPE == FaceEngineConstants.WAIT){				
				// Ratio of mouth level to eye level. Example: eye level 10 with a mouth gap under
				// 6.5 pixels (level 1) gives 0.1, so the frame is captured as a still instead of
				// being scored.
				mouthParam = distanceMouth/distance;
				Log.d("mouthParam", mouthParam+"");
				if(mouthParam < 0.2){
					Map<byte[], LandMarkResult> map = new HashMap<byte[], LandMarkResult>();
					map.put(mData, result);
					Message msgImg = new Message();
					msgImg.what = ON_GET_IMAGE;
					msgImg.obj = map;
					msgImg.arg1 = width;
					msgImg.arg2 = height;
					handler.sendMessage(msgImg);
					return null;
				}
			}			
			
			// Every frame that survived the checks above is sent for scoring, together with the
			// eye or nose status.
			millmsg = new Message();
			millmsg.what = ON_ACTION_PROCESSING;
			millmsg.obj = result;
			millmsg.arg1 = (int) left_result;
			handler.sendMessage(millmsg);
			return null;
		}
	}
}
