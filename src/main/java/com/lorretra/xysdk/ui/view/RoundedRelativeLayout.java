/*
 * RelativeLayout that clips all of its drawing, background and children alike, to a rounded
 * rectangle with 6 dp corners. The rectangle is rebuilt from the current size on every draw.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角 RelativeLayout：背景和子 View 都裁剪为圆角矩形。
 */
public class RoundedRelativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is in pixels: 6 dp times the density, for example 18 px at density 3.
        radius = 6 * getResources().getDisplayMetrics().density;
        // Without this, a layout with no background may skip draw() and go straight to
        // dispatchDraw, so the clip would not apply.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and then restoring to this count keeps the clip from leaking into later drawing
        // on the shared canvas.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
