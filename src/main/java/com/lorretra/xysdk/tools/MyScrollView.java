/*
 * Extends ScrollView so that one registered listener hears about every scroll change, together
 * with the view height and the total scroll range. It also gets a bottom signal (0) or a top
 * signal (1) when the vertical offset reaches either end.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    /**
     * While this stays null, scroll changes still move the view but no callback is made.
     */
    private ScrollViewListener listener = null;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != listener) {
            // The height and computeVerticalScrollRange are passed along, so the listener can work
            // out its own position against the full content height.
            listener.onScrollChanged(this,l,t,oldl,oldt,this.getHeight(),this.computeVerticalScrollRange());
            // Reports the bottom when the visible height plus the top offset covers the full
            // range. For example, height 800, range 2000 and t 1200 gives 2000 >= 2000, so
            // scrollBottom(0) fires.
            if (getHeight() + t >= this.computeVerticalScrollRange()) {
                listener.scrollBottom(0);
            }
            // This check is separate from the bottom check, so both can fire on one change when
            // the content is no taller than the view and t is 0.
            if (t <= 0) {
                listener.scrollBottom(1);
            }


        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * 设置滚动接口
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * 滚动的回调接口
     */
    public interface ScrollViewListener {
        public void onScrollChanged(MyScrollView scrollView,
                                    int   x, int y,
                                    int oldx,
                                    int oldy,int height ,int max);

        public void scrollBottom(int pos);

    }


}
