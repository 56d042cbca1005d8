/*
 * An ImageView that clips its drawing to a centred circle.
 */
package com.telnotix.component.imagecircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown inside the largest circle the view holds.
 */
public class CircleImage extends ImageView {

    /**
     * Reused across draws so no new path is allocated each frame.
     */
    private final Path circle = new Path();

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // Rebuilt from the current size: a 200×100 view gets centre (100, 50) and radius 50.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Clipping before super.onDraw makes the image draw only inside the circle.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
