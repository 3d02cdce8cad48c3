/*
 * Texture-backed camera preview view that registers itself as its own surface listener. It keeps
 * the SurfaceTexture once that becomes available and releases the shared CameraHelper when the
 * surface is destroyed.
 */
package com.calvonix.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.calvonix.util.CameraHelper;

public class CameraTextureView extends TextureView implements
        TextureView.SurfaceTextureListener {

    SurfaceTexture surfaceTexture;

    Context context;

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the texture itself once the camera is
        // released.
        CameraHelper.getInstance().release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Null until onSurfaceTextureAvailable has run.
     */
    public SurfaceTexture getCachedSurfaceTexture() {
        return surfaceTexture;
    }
}
