/*
 * Progress bar that paints an experience label, current points over points needed, centered on top
 * of the bar in black anti-aliased text. It shows a placeholder until setExperienceText is called.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ExperienceBar extends ProgressBar {

    private String experienceText = "- / -";
    private Paint textPaint;

    public ExperienceBar(Context context) {
        super(context);
        initPaint();
    }

    public ExperienceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ExperienceBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void initPaint () {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        textPaint.getTextBounds(experienceText, 0, experienceText.length(), rect);
        // Centers the measured text bounds on the view the same way on both axes, so the baseline
        // y lands below the midpoint by half the text height.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(experienceText, x, y, textPaint);
    }

    public void setExperienceText (int currentExp, int levelUpNeedExp) {
        experienceText = "经验值：" + currentExp + " / " + levelUpNeedExp;
        // Requests a redraw so the new label appears; the bar's progress value itself is not
        // changed here.
        invalidate();
    }

}
