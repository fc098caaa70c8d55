/*
 * EditText that shows a clear icon as its right compound drawable only while it is focused and
 * non-empty. The icon updates on focus and text changes, and a touch that ends over it empties the
 * text.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class SDKEditView extends EditText {
    /**
     * Stays null when the xy_clear_input drawable is absent; the icon then never shows and tapping
     * does nothing.
     */
    private Drawable clearDrawable;

    public SDKEditView(Context context) {
        super(context);
        init();
    }

    public SDKEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SDKEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int resId = ResourceUtils.getDrawableId(getContext(), "xy_clear_input");
        if (resId != 0) {
            clearDrawable = getResources().getDrawable(resId);
            // Falls back to 16 dp per side when the drawable reports no intrinsic size.
            int size = (int) (16 * getResources().getDisplayMetrics().density);
            int width = clearDrawable.getIntrinsicWidth() > 0 ? clearDrawable.getIntrinsicWidth() : size;
            int height = clearDrawable.getIntrinsicHeight() > 0 ? clearDrawable.getIntrinsicHeight() : size;
            clearDrawable.setBounds(0, 0, width, height);
        }
        setClearIconVisible(false);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Replaces only the right slot, keeping any left, top and bottom drawables.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Updates only while focused, so text set on an unfocused field leaves the icon hidden.
        if (hasFocus()) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getCompoundDrawables()[2] != null) {
            // The icon zone runs from where the drawable begins to where the plain right padding
            // begins: with width 300, total right padding 60 and padding 20, x must fall between
            // 240 and 280.
            boolean onIcon = event.getX() >= getWidth() - getTotalPaddingRight()
                    && event.getX() <= getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        // The event still goes to EditText, so normal cursor and focus handling continues after
        // clearing.
        return super.onTouchEvent(event);
    }
}
