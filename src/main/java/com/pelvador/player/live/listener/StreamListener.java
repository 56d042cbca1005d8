/*
 * The contract between a live player and its display: a surface to render into, plus notices of
 * each new video size.
 */
package com.pelvador.player.live.listener;

import android.view.SurfaceHolder;

/**
 * The view a live stream is shown on: the player draws into its surface and tells it the video size.
 */
public interface StreamListener {
    SurfaceHolder getSurfaceHolder();

    void onVideoSizeChanged(int width, int height);
}
