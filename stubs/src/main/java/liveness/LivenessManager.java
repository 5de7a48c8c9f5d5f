/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package liveness;

import android.content.Context;

import com.baidu.idl.face.platform.FaceConfig;

/**
 * Entry of the SDK. initialize checks the SDK's licence: this stand-in cannot verify any licence, so it always
 * refuses, and the app's face set-up reports its failure.
 */
public final class LivenessManager {
    private static final LivenessManager INSTANCE = new LivenessManager();
    private final FaceConfig faceConfig = new FaceConfig();

    private LivenessManager() {}

    public static LivenessManager getInstance() { return INSTANCE; }

    public static String getVersion() { return "stand-in"; }

    public void initialize(Context context, String licenseId, String licenseFileName, InitCallback callback) {
        callback.initFailure(-1, "licence " + licenseId + " (" + licenseFileName + ") cannot be verified");
    }

    public FaceConfig getFaceConfig() { return faceConfig; }

    public LivenessStrategy createStrategy(Context context) { return new LivenessStrategy(context, faceConfig); }
}
