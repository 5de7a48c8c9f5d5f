/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package com.baidu.idl.face.platform;

/** The actions a liveness run can ask for, with the status that prompts each. */
public enum LivenessTypeEnum {
    Eye(FaceStatusNewEnum.FaceLivenessActionTypeLiveEye),
    Mouth(FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth),
    HeadUp(FaceStatusNewEnum.FaceLivenessActionTypeLivePitchUp),
    HeadDown(FaceStatusNewEnum.FaceLivenessActionTypeLivePitchDown),
    HeadLeft(FaceStatusNewEnum.FaceLivenessActionTypeLiveYawLeft),
    HeadRight(FaceStatusNewEnum.FaceLivenessActionTypeLiveYawRight);

    public final FaceStatusNewEnum prompt;

    LivenessTypeEnum(FaceStatusNewEnum prompt) { this.prompt = prompt; }
}
