/*
 * Voice-print registration screen built on BaseVoiceActivity: it prepares the inherited presenter
 * on create and starts recording when startRead is called.
 */
package com.cydevio.security.moblie.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cydevio.security.moblie.R;
import com.cydevio.security.moblie.activitys.base.BaseVoiceActivity;

public class RegisteVoiceAty extends BaseVoiceActivity {

    private final Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the microphone prompt 100 ms after create instead of setting it directly.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voicePassView.setText("按下麦克开始录音");
            }
        }, 100);
        presenter.prepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setToolbar("注册声纹", R.mipmap.back);
    }

    public void startRead(View view) {
        presenter.startRecording();
    }
}
