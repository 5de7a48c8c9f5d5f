/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package countdown;

import android.os.SystemClock;

/** Times the hint animation of an action that timed out. */
public final class CountdownManager {
    private static final CountdownManager INSTANCE = new CountdownManager();
    private long endsAt;

    private CountdownManager() {}

    public static CountdownManager getInstance() { return INSTANCE; }

    public void start(int durationMillis) { endsAt = SystemClock.elapsedRealtime() + durationMillis; }
}
