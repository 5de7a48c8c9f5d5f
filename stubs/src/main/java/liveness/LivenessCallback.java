/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package liveness;

import com.baidu.idl.face.platform.FaceStatusNewEnum;

import faceinfo.FaceImageInfo;

import java.util.HashMap;

/** Progress and result of a liveness run; the image maps are filled on OK, keyed "index_index_score". */
public interface LivenessCallback {
    void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, FaceImageInfo> base64ImageCropMap,
                              HashMap<String, FaceImageInfo> base64ImageSrcMap, int currentLivenessCount);
}
