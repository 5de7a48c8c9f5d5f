/*
 * Ties the texture's lifecycle to the camera manager singleton: an available surface becomes the
 * preview target, and a destroyed one stops the preview. Every constructor registers the view as
 * its own listener, so this works however the view is created.
 */
package com.cydevio.security.moblie.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.cydevio.security.moblie.camera.CameraManager;

/**
 * 自定义TextureView
 */
public class CydevioTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public CydevioTextureView(Context context) {
        super(context);
        //注册监听SurfaceTexture状态
        setSurfaceTextureListener(this);
    }

    public CydevioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public CydevioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("acme_TextureView", "onSurfaceTextureAvailable执行" + getWidth() + "---" + getHeight());
        // getSurfaceTexture() here is the same texture as the surface argument.
        CameraManager.getInstance().setPreviewTexture(getSurfaceTexture());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("acme_TextureView", "onSurfaceTextureDestroyed执行");
        CameraManager.getInstance().stopPreview();
        // Returning false tells TextureView not to release the SurfaceTexture itself, leaving that
        // to whoever holds it.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("acme_TextureView", "onSurfaceTextureSizeChanged执行");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
