/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/** Settings of a liveness run. */
public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private boolean sound;

    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) { this.livenessTypeList = livenessTypeList; }

    public boolean isSound() { return sound; }

    public void setSound(boolean sound) { this.sound = sound; }
}
