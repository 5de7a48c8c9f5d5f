package com.cydevio.security.moblie.qrcode;

import android.os.Handler;
import android.os.Message;

import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.qrcode.camera.CameraManager;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    private CaptureView resultCallback;
    private final DecodeThread decodeThread;
    private State state; // 状态变量
    private final CameraManager cameraManager;

    //私有的枚举变量
    private enum State {
        PREVIEW//开启预览
        , SUCCESS//成功
        , DONE//完成
    }

    /**
     * 构造函数
     */
    public CaptureActivityHandler(CaptureView resultCallback, CameraManager cameraManager) {
        this.resultCallback = resultCallback;//设置回调
        decodeThread = new DecodeThread(resultCallback);//创建新的解码器线程实例DecodeThread
        decodeThread.start();//开启解码线程DecodeThread
        // SUCCESS is the only state from which restartPreviewAndDecode requests a frame, so it is
        // set first to let the call below start the first decode cycle.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;//相机管理器
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * 同步退出解码的方法
     */
    public void quitSynchronously() {
        // DONE makes restartPreviewAndDecode a no-op, so a late restart_preview message cannot
        // request another frame after shutdown.
        state = State.DONE;
        cameraManager.stopPreview();
        // The decode thread's own handler receives quit; this handler only waits for it briefly
        // and does not force it to stop.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);//删除队列中的消息
        removeMessages(R.id.decode_failed);//删除队列中的消息
    }


    /**
     * 重新打开预览的方法
     */
    public void restartPreviewAndDecode() {
        // Only one frame request is outstanding at a time; PREVIEW means a decode is already in
        // flight, so repeated calls are ignored.
        if (state == State.SUCCESS) {//如果状态是成功
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }


    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded://成功
                state = State.SUCCESS;
                // Concatenation turns a null result into the text "null" rather than passing null
                // to handleResult.
                String code = message.obj + "";
                resultCallback.handleResult(code);
                break;
            case R.id.decode_failed://失败
                // A failed decode immediately asks for the next preview frame, so scanning loops
                // until a success or quit.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
        }
    }

}
