/*
 * Paints a rounded-rectangle background with one slanted side behind the text view's own text,
 * built the same way as the layout variant but with no mirroring. Attributes are read at
 * construction from the generated styleable constants. onLayout turns the current size into four
 * corner rectangles, and onDraw fills the path through their quarter-arcs before TextView draws
 * the text on top. Drawing relies on layout having built the rectangles first.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretra.xysdk.R;

public class CornerScaleTextView extends TextView {

    private boolean excludeTopLeftRadius = false;//是否去除左上圆角
    private boolean excludeTopRightRadius = false;//是否去除右上圆角
    private boolean excludeBottomLeftRadius = false;// 是否去除左下圆角
    private boolean excludeBottomRightRadius = false;// 是否去除右下圆角
 /**
  * Corner bounds with sides of radius*2; an excluded corner gets zero size and so a sharp corner.
  */
 RectF topLeftRect,bottomLeftRect,topRightRect,bottomRightRect;
    Paint paint = new Paint();
    float radius= 2.5f;
    /**
     * 直角三角形直角边
     */
    float arc = 7f;
    /**
     * 三角形直角边是否在左边
     */
    boolean angleOnLeft = false;
    int  bgColor;
    /**
     * Without attributes the field defaults stay, and bgColor 0 paints the shape fully
     * transparent.
     */
    public CornerScaleTextView(Context context) {
        super(context);
    }

    public CornerScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CornerScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Create a rectangular path with rounded corners
     * @param w the width of the rectangle
     * @param h the height of the rectangle
     * @param r the corner radius
     * @param cr the corner cut
     * @return a new path
     */
    public static Path getCutPath(int w, int h, float r, float cr) {
        // For example, w=80, h=30, r=2.5 and cr=7 put bottomRight at (68,25,73,30), so the right
        // edge runs from (80,2.5) down to (73,27.5).
        RectF topLeft = new RectF(0, 0, r * 2, r * 2);
        RectF bottomLeft = new RectF(0, h - 2 * r, r * 2, h);

        RectF topRight = new RectF(w - 2 * r, 0, w, 2 * r);
        RectF bottomRight = new RectF(w - 2 * r - cr, h - 2 * r, w - cr, h);

        Path path = new Path();
        // Each arcTo joins the previous arc's end with a straight line, which draws the sides; the
        // fill closes the path from bottom-left back to top-left.
        path.arcTo(topLeft, 180, 90, false);
        path.arcTo(topRight, 270, 90, false);
        path.arcTo(bottomRight, 360, 90, false);
        path.arcTo(bottomLeft, 90, 90, false);


        return path;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // This view has no mirroring, and no reverseView attribute is read here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerScaleTextView);
        bgColor = a.getColor(R.styleable.CornerScaleTextView_bg_color, getContext().getResources().getColor(R.color.xy_common_orange));
        arc = a.getFloat(R.styleable.CornerScaleTextView_arc, arc);
        radius = a.getFloat(R.styleable.CornerScaleTextView_radius, 2.5f);
        angleOnLeft = a.getBoolean(R.styleable.CornerScaleTextView_angle_on_left, false);

        excludeTopLeftRadius = a.getBoolean(R.styleable.CornerScaleTextView_excludeTopLeftRadius, false);
        excludeTopRightRadius = a.getBoolean(R.styleable.CornerScaleTextView_excludeTopRightRadius, false);
        excludeBottomLeftRadius = a.getBoolean(R.styleable.CornerScaleTextView_excludeBottomLeftRadius, false);
        excludeBottomRightRadius = a.getBoolean(R.styleable.CornerScaleTextView_excludeBottomRightRadius, false);
        // The array returns to the pool and must not be used after this.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built anew each frame from the rects made in onLayout; these are null before the first
        // layout.
        Path path = new Path();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        path.arcTo(topLeftRect, 180, 90, false);
        path.arcTo(topRightRect, 270, 90, false);
        path.arcTo(bottomRightRect, 360, 90, false);
        path.arcTo(bottomLeftRect, 90, 90, false);
        // The shape is drawn before super.onDraw so that the text lands on top of it; swapping the
        // two calls would cover the text.
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


        if(angleOnLeft){
            // Shifting only the top-left rect right by arc slants the left edge. For example,
            // arc=7 and radius=2.5 give (7,0,12,5) against a bottom-left of (0,h-5,5,h).
            topLeftRect = new RectF(0 + arc, 0, (excludeTopLeftRadius?0:radius*2) + arc, excludeTopLeftRadius?0: radius * 2);
            bottomLeftRect = new RectF(0 , getHeight() - (excludeBottomLeftRadius?0: radius * 2), excludeBottomLeftRadius?0: radius * 2,  getHeight());
            topRightRect = new RectF(getWidth() - (excludeTopRightRadius?0: radius * 2), 0, getWidth(),  excludeTopRightRadius?0: radius * 2);
            bottomRightRect = new RectF(getWidth() - (excludeBottomRightRadius?0: radius * 2), getHeight() - (excludeBottomRightRadius?0: radius * 2), getWidth(), getHeight());
        }else {

            topLeftRect = new RectF(0 , 0, excludeTopLeftRadius?0:radius*2,  excludeTopLeftRadius?0: radius * 2);
            bottomLeftRect = new RectF(0 , getHeight() - (excludeBottomLeftRadius?0: radius * 2), excludeBottomLeftRadius?0: radius * 2,  getHeight());
            topRightRect = new RectF(getWidth() - (excludeTopRightRadius?0: radius * 2), 0, getWidth(),  excludeTopRightRadius?0: radius * 2);
            // Moving the bottom-right rect left by arc slants the right edge inward toward the
            // bottom.
            bottomRightRect = new RectF(getWidth() - (excludeBottomRightRadius?0: radius * 2) - arc , getHeight() - (excludeBottomRightRadius?0: radius * 2), getWidth() - arc, getHeight());
        }

    }
/**
 * Only the fill colour changes, so a redraw without a new layout is enough.
 */
public void  setBg(int bgColor){
        this.bgColor = bgColor;
        invalidate();
}

    /**
     * 设置去除圆角
     *
     * @param excludeTopLeftRadius     是否去除左上圆角 true :去除
     * @param excludeTopRightRadius    是否去除右上圆角
     * @param excludeBottomLeftRadius  是否去除左下圆角
     * @param excludeBottomRightRadius 是否去除右下圆角
     */
    public void setExcludeRadius(boolean excludeTopLeftRadius, boolean excludeTopRightRadius, boolean excludeBottomLeftRadius, boolean excludeBottomRightRadius) {
        this.excludeTopLeftRadius = excludeTopLeftRadius;
        this.excludeTopRightRadius = excludeTopRightRadius;
        this.excludeBottomLeftRadius = excludeBottomLeftRadius;
        this.excludeBottomRightRadius = excludeBottomRightRadius;
        // The rects change only in onLayout, so a layout pass is requested before the redraw.
        requestLayout();
        invalidate();
    }
}
