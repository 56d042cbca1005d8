/*
 * A plain SurfaceView that gives VodPlayer.setVodPlayerView its own type for the display surface.
 */
package com.pelvador.player.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a VOD video is shown on.
 */
public class VodPlayerView extends SurfaceView {

    public VodPlayerView(Context context) {
        super(context);
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
