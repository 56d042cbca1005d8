/*
 * Hosts live video as a full-size SurfaceView with a wrap-content ImageView stacked above it as a
 * watermark, placed top-left by default. As a StreamListener it gives the player the surface's
 * holder and sizes the surface's buffer to each reported video size. The watermark's image and
 * gravity can be changed at any time.
 */
package com.pelvador.player.stream.play.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvador.player.live.listener.StreamListener;

/**
 * The view a live stream plays in: a surface, with a watermark image over it at the given gravity.
 */
public class VHVideoPlayerView extends FrameLayout implements StreamListener {

    private final SurfaceView surface;
    private final ImageView waterMark;

    public VHVideoPlayerView(Context context) {
        this(context, null);
    }

    public VHVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMark = new ImageView(context);
        // Added after the surface, so FrameLayout draws the watermark on top of the video.
        addView(waterMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
    }

    public Drawable getWaterMark() {
        return waterMark.getDrawable();
    }

    public void setWaterMark(Drawable drawable) {
        waterMark.setImageDrawable(drawable);
    }

    /**
     * The cast holds because the constructor gave the watermark FrameLayout params; requestLayout
     * is needed for the new gravity to take effect.
     */
    public void setWaterMarkGravity(int gravity) {
        ((LayoutParams) waterMark.getLayoutParams()).gravity = gravity;
        waterMark.requestLayout();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surface.getHolder();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Fixes the surface buffer at the video's pixel size while the view still fills the frame,
        // so the picture is scaled to the view.
        surface.getHolder().setFixedSize(width, height);
    }
}
