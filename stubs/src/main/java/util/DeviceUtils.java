/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package util;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {}

    /** Camera.getCameraInfo exists from API 9. */
    public static boolean isCameraInfoSupported() { return Build.VERSION.SDK_INT >= 9; }
}
