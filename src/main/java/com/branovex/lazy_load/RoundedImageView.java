/*
 * Clips drawing to a circle centred in the view with a radius of half the shorter side, so a 200 x
 * 100 view shows a circle of radius 50 at (100, 50).
 */
package com.branovex.lazy_load;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image in a circle.
 */
public class RoundedImageView extends ImageView {
    final Path gv_clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        gv_clip.reset();
        gv_clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(gv_clip);
        super.onDraw(canvas);
    }
}
