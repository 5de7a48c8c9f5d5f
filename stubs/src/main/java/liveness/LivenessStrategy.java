/*
 * Stand-in for the face liveness SDK (a vendor library that is not served anywhere): written from the calls of
 * FaceActivity, FaceSDKResSettings and CommonExt.initializeBaiduFace. Liveness needs a camera and a model; this
 * stand-in treats each frame it is handed as one completed action.
 */
package liveness;

import android.content.Context;
import android.graphics.Rect;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import faceinfo.FaceImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One liveness run over the preview frames. Each non-empty frame completes the current action; after the last
 * action the run reports OK with the last frame as its image. An empty frame reports that no face was found.
 */
public class LivenessStrategy {
    private final Context context;
    private final FaceConfig config;
    private List<LivenessTypeEnum> actions = new ArrayList<>();
    private LivenessCallback callback;
    private int done;
    private int rotation;
    private boolean soundEnabled;

    LivenessStrategy(Context context, FaceConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setRotation(int rotation) { this.rotation = rotation; }

    public void setEnabled(boolean soundEnabled) { this.soundEnabled = soundEnabled && config.isSound(); }

    public void start(List<LivenessTypeEnum> actions, Rect previewRect, Rect detectRect, LivenessCallback callback) {
        this.actions = new ArrayList<>(actions);
        this.callback = callback;
        this.done = 0;
        if (callback instanceof LivenessViewCallback) ((LivenessViewCallback) callback).viewReset();
    }

    public void processFrame(byte[] frame) {
        if (callback == null || done > actions.size()) return;
        if (frame == null || frame.length == 0) {
            report(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, null);
            return;
        }
        if (done < actions.size()) {
            LivenessTypeEnum action = actions.get(done);
            if (callback instanceof LivenessViewCallback) ((LivenessViewCallback) callback).setCurrentLiveType(action);
            report(action.prompt, null);
            done++;
            if (done < actions.size()) return;
        }
        done++;
        HashMap<String, FaceImageInfo> images = new HashMap<>();
        images.put("0_0_1.0", new FaceImageInfo(Base64.encodeToString(frame, Base64.NO_WRAP)));
        report(FaceStatusNewEnum.OK, images);
    }

    public void stop() { callback = null; }

    private void report(FaceStatusNewEnum status, HashMap<String, FaceImageInfo> images) {
        int tipsId = FaceEnvironment.getTipsId(status);
        String message = tipsId == 0 ? status.name() : context.getString(tipsId);
        callback.onLivenessCompletion(status, message, images, images, Math.min(done, actions.size()));
    }
}
