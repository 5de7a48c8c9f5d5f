/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package liveness;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import faceinfo.FaceFrameInfo;

/** Screen updates of a liveness run, for a callback that also implements this. */
public interface LivenessViewCallback {
    void setCurrentLiveType(LivenessTypeEnum liveNessType);

    void viewReset();

    void animStop();

    void setFaceInfo(FaceFrameInfo frameInfo);
}
