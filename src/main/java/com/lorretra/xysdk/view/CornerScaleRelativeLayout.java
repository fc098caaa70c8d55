/*
 * Fills the layout's background with a rounded rectangle that has one slanted side, drawn behind
 * the children. Styled attributes are read once at construction. Each onLayout rebuilds four
 * corner rectangles from the current size, and onDraw joins quarter-arcs of those rectangles into
 * one filled path, mirroring it horizontally when reverseView is set. The rectangles exist only
 * after the first layout, so drawing depends on layout having run first. Changing the corners
 * therefore requests a new layout, while colour and mirroring changes only redraw.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorretra.xysdk.tools.ResourceUtils;

public class CornerScaleRelativeLayout extends RelativeLayout {

    private boolean excludeTopLeftRadius = false;//是否去除左上圆角
    private boolean excludeTopRightRadius = false;//是否去除右上圆角
    private boolean excludeBottomLeftRadius = false;// 是否去除左下圆角
    private boolean excludeBottomRightRadius = false;// 是否去除右下圆角
    //左上，左下，右上，右下四个角
    RectF topLeftRect, bottomLeftRect, topRightRect, bottomRightRect;
    Paint paint = new Paint();
    float radius = 2.5f;//圆角大小
    /**
     * Horizontal offset between the top and bottom corners on the slanted side, in pixels.
     */
    float arc = 7f;//直角三角形直角边
    boolean reverseView = false;//是否水平反转

    boolean angleOnLeft = false;//三角形直角边是否在左边
    int bgColor;

    public CornerScaleRelativeLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing the flag lets the background shape be
        // painted. Without attributes the field defaults apply, and bgColor stays 0, which paints
        // fully transparent.
        setWillNotDraw(false);
    }

    public CornerScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        setWillNotDraw(false);
    }

    public CornerScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Create a rectangular path with rounded corners
     *
     * @param w  the width of the rectangle
     * @param h  the height of the rectangle
     * @param r  the corner radius
     * @param cr the corner cut
     * @return a new path
     */
    public static Path getCutPath(int w, int h, float r, float cr) {
        // Gives the same shape as the non-left branch of onLayout with all corners rounded: only
        // bottomRight moves left by cr. For example, w=100, h=40, r=2.5 and cr=7 give bottomRight
        // (88,35,93,40), so the right edge runs from (100,2.5) down to (93,37.5).
        RectF topLeft = new RectF(0, 0, r * 2, r * 2);
        RectF bottomLeft = new RectF(0, h - 2 * r, r * 2, h);

        RectF topRight = new RectF(w - 2 * r, 0, w, 2 * r);
        RectF bottomRight = new RectF(w - 2 * r - cr, h - 2 * r, w - cr, h);

        Path path = new Path();
        // With forceMoveTo false, each arcTo first adds a straight line from the previous arc's
        // end. The four arcs, taken clockwise from the left, therefore also produce the edges
        // between the corners.
        path.arcTo(topLeft, 180, 90, false);
        path.arcTo(topRight, 270, 90, false);
        path.arcTo(bottomRight, 360, 90, false);
        path.arcTo(bottomLeft, 90, 90, false);


        // The path is left open; filling it closes it with the segment from the bottom-left arc
        // back to the top-left start.
        return path;
    }
    private void initAttrs(Context context, AttributeSet attrs) {
        // Reads the same CornerScaleTextView attribute set as the text view, but resolves the
        // styleable ids through ResourceUtils from name strings.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(context,"CornerScaleTextView"));
        bgColor = a.getColor(ResourceUtils.getStyleable(context,"CornerScaleTextView_bg_color"), getContext().getResources().getColor(ResourceUtils.getColorId(getContext(),"xy_common_orange")));
        arc = a.getFloat(ResourceUtils.getStyleable(context,"CornerScaleTextView_arc"), arc);
        // Both fallbacks equal the field initializers, so an absent attribute keeps radius 2.5 and
        // arc 7.
        radius = a.getFloat(ResourceUtils.getStyleable(context,"CornerScaleTextView_radius"), 2.5f);
        angleOnLeft = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_angle_on_left"), false);

        excludeTopLeftRadius = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_excludeTopLeftRadius"), false);
        excludeTopRightRadius = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_excludeTopRightRadius"), false);
        excludeBottomLeftRadius = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_excludeBottomLeftRadius"), false);
        excludeBottomRightRadius = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_excludeBottomRightRadius"), false);

        reverseView = a.getBoolean(ResourceUtils.getStyleable(context,"CornerScaleTextView_reverseView"), false);

        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // topLeftRect and the other rects are null until onLayout runs, so this relies on layout
        // preceding the first draw.
        Path path = new Path();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        path.arcTo(topLeftRect, 180, 90, false);
        path.arcTo(topRightRect, 270, 90, false);
        path.arcTo(bottomRightRect, 360, 90, false);
        path.arcTo(bottomLeftRect, 90, 90, false);

        if (reverseView) {
            // For mirroring, the path is first rendered into an offscreen bitmap the size of the
            // view. It is then copied through a matrix that negates x; createBitmap shifts the
            // flipped content back into positive coordinates, so a slant on the right appears on
            // the left.
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawPath(path, paint);
            c.scale(-1, 1, b.getWidth() / 2, b.getHeight() / 2);

            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            Bitmap mirrored = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            canvas.drawBitmap(mirrored, 0, 0, paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


        // The top-left rect is shifted right by arc while bottom-left stays at x=0, so the left
        // edge slants outward going down. For example, arc=7 and radius=2.5 give topLeft
        // (7,0,12,5) and bottomLeft (0,h-5,5,h).
        if (angleOnLeft) {
            topLeftRect = new RectF(0 + arc, 0, (excludeTopLeftRadius ? 0 : radius * 2) + arc, excludeTopLeftRadius ? 0 : radius * 2);
            bottomLeftRect = new RectF(0, getHeight() - (excludeBottomLeftRadius ? 0 : radius * 2), excludeBottomLeftRadius ? 0 : radius * 2, getHeight());
            topRightRect = new RectF(getWidth() - (excludeTopRightRadius ? 0 : radius * 2), 0, getWidth(), excludeTopRightRadius ? 0 : radius * 2);
            bottomRightRect = new RectF(getWidth() - (excludeBottomRightRadius ? 0 : radius * 2), getHeight() - (excludeBottomRightRadius ? 0 : radius * 2), getWidth(), getHeight());
        } else {

            // Here bottomRightRect is shifted left by arc instead, so the right edge slants inward
            // going down and the left edge stays vertical.
            topLeftRect = new RectF(0, 0, excludeTopLeftRadius ? 0 : radius * 2, excludeTopLeftRadius ? 0 : radius * 2);
            bottomLeftRect = new RectF(0, getHeight() - (excludeBottomLeftRadius ? 0 : radius * 2), excludeBottomLeftRadius ? 0 : radius * 2, getHeight());
            topRightRect = new RectF(getWidth() - (excludeTopRightRadius ? 0 : radius * 2), 0, getWidth(), excludeTopRightRadius ? 0 : radius * 2);
            bottomRightRect = new RectF(getWidth() - (excludeBottomRightRadius ? 0 : radius * 2) - arc, getHeight() - (excludeBottomRightRadius ? 0 : radius * 2), getWidth() - arc, getHeight());
        }

    }

    /**
     * Only the fill colour changes and the corner rects stay valid, so a redraw suffices.
     */
    public void setBg(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    /**
     * 设置去除圆角
     *
     * @param excludeTopLeftRadius      是否去除左上圆角 true :去除
     * @param excludeTopRightRadius     是否去除右上圆角
     * @param excludeBottomLeftRadius   是否去除左下圆角
     * @param excludeBottomRightRadius  是否去除右下圆角
     */
    public void setExcludeRadius(boolean excludeTopLeftRadius, boolean excludeTopRightRadius, boolean excludeBottomLeftRadius, boolean excludeBottomRightRadius) {
        this.excludeTopLeftRadius = excludeTopLeftRadius;
        this.excludeTopRightRadius = excludeTopRightRadius;
        this.excludeBottomLeftRadius = excludeBottomLeftRadius;
        this.excludeBottomRightRadius = excludeBottomRightRadius;
        // The corner rects are rebuilt only in onLayout, so a layout pass is requested before the
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Mirroring is applied entirely in onDraw, so no new layout is needed.
     */
    public void setReverseView(boolean reverseView) {
        this.reverseView = reverseView;
        invalidate();
    }

}
