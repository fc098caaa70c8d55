/*
 * Draws a progress bar with its percentage written in the center, in a fixed teal color at 20 px.
 * setProgress recomputes the label before handing the value to ProgressBar, and onDraw paints that
 * label on top of the bar.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownloadProgress extends ProgressBar {

    Paint textPaint;
    String text;

    public DownloadProgress(Context context) {
        super(context);
        initPaint();
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


    private void initPaint () {
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#0DC5A0"));
        textPaint.setTextSize(20);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void setText () {
        setText(getProgress());
    }

    private void setText (int progress) {
        // Integer percent of the bar's max, e.g. 37 of 200 gives 3700 / 200 = 18; max must not be
        // zero.
        int percent = (progress * 100) / getMax();
        text = String.valueOf(percent) + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Shifts the text so the center of its measured bounds meets the view's center, e.g. width
        // 200 and bounds centered at 20 give x = 80.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public synchronized  void setProgress (int progress) {
        // The label is updated before super.setProgress, so it is current when the bar redraws.
        setText(progress);
        super.setProgress(progress);
    }
}
