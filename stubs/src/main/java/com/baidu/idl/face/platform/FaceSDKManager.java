package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Baidu face SDK's entry point (the SDK is a vendor AAR that cannot be had here).
 * Written from its caller (ext/CommonExt.initializeBaiduFace): the SDK starts only with its licence
 * file among the app's assets, so without that file start-up fails as the real SDK's does; no
 * licence is made or checked beyond its presence.
 */
public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        try (InputStream ignored = context.getAssets().open(licenseFileName)) {
            callback.initSuccess();
        } catch (IOException e) {
            callback.initFailure(-1, "license file not found: " + licenseFileName);
        }
    }
}
