/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package com.baidu.idl.face.platform;

import java.util.EnumMap;
import java.util.Map;

/** The prompt sound and text resource of each status, as the app hands them in. */
public final class FaceEnvironment {
    private static final Map<FaceStatusNewEnum, int[]> RES_IDS = new EnumMap<>(FaceStatusNewEnum.class);

    private FaceEnvironment() {}

    public static void setResIds(FaceStatusNewEnum status, int soundId, int tipsId) {
        RES_IDS.put(status, new int[]{soundId, tipsId});
    }

    public static int getSoundId(FaceStatusNewEnum status) {
        int[] ids = RES_IDS.get(status);
        return ids == null ? 0 : ids[0];
    }

    public static int getTipsId(FaceStatusNewEnum status) {
        int[] ids = RES_IDS.get(status);
        return ids == null ? 0 : ids[1];
    }
}
