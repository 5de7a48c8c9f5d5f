/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package report;

import java.util.HashMap;
import java.util.Map;

/** Usage statistics of the SDK, counted here and sent nowhere. */
public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private final Map<String, Integer> counts = new HashMap<>();

    private ReportManager() {}

    public static ReportManager getInstance() { return INSTANCE; }

    public synchronized void onEvent(String event) { counts.merge(event, 1, Integer::sum); }
}
