/*
 * ImageView that clips whatever it draws to a rounded rectangle the size of the view; a radius of
 * zero or less draws it unchanged.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片内容裁剪为圆角矩形，圆角大小由 setCornerRadiusDp 设置。
 */
public class RoundedImageView extends ImageView {
    /**
     * The path and the rectangle are reused on each draw, so onDraw creates no new objects.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Corner radius in pixels; it stays 0, meaning no rounding, until setCornerRadiusDp is called.
     */
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadiusDp(float radiusDp) {
        // Converts dp to pixels using the screen density, e.g. 8 dp at density 2.0 gives 16 px;
        // invalidate redraws with the new radius.
        radius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt from the current width and height on each draw, so a resized view is
        // clipped to its new size.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving first and restoring to that count keeps the clip from affecting anything drawn
        // after this view.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
