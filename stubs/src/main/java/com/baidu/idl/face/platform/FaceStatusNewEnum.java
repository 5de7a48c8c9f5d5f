/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package com.baidu.idl.face.platform;

/** What a liveness run reports. */
public enum FaceStatusNewEnum {
    OK,
    FaceLivenessActionComplete,
    FaceLivenessActionCodeTimeout,
    FaceLivenessActionTypeLiveEye,
    FaceLivenessActionTypeLiveMouth,
    FaceLivenessActionTypeLivePitchUp,
    FaceLivenessActionTypeLivePitchDown,
    FaceLivenessActionTypeLiveYawLeft,
    FaceLivenessActionTypeLiveYawRight,
    FaceLivenessActionTypeLiveYaw,
    DetectRemindCodeTooClose,
    DetectRemindCodeTooFar,
    DetectRemindCodeBeyondPreviewFrame,
    DetectRemindCodeNoFaceDetected,
    DetectRemindCodeTimeout
}
