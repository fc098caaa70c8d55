package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * A line along the bottom edge, as wide as the title it marks, sliding between titles while the
 * pager is swiped.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private LinearLayout titleContainer;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        // 3 dp in pixels: 9 px at density 3.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColors(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(LinearLayout titleContainer, int position, float positionOffset) {
        this.titleContainer = titleContainer;
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Title bounds are read at draw time, so the line follows any later layout of the row.
        if (titleContainer == null || position >= titleContainer.getChildCount()) {
            return;
        }
        View current = titleContainer.getChildAt(position);
        // On the last title next is the same view, so the line stays on it.
        View next = titleContainer.getChildAt(Math.min(position + 1, titleContainer.getChildCount() - 1));
        // The bounds are blended linearly. A current title at 100..200 and a next title at
        // 200..350 with offset 0.5 give 150..275.
        float left = current.getLeft() + (next.getLeft() - current.getLeft()) * positionOffset;
        float right = current.getRight() + (next.getRight() - current.getRight()) * positionOffset;
        // Title bounds are relative to the row. Adding the row's left puts them in this view's
        // coordinates, since both share the same parent.
        float offsetX = titleContainer.getLeft();
        canvas.drawRect(offsetX + left, getHeight() - lineHeight, offsetX + right, getHeight(), paint);
    }
}
