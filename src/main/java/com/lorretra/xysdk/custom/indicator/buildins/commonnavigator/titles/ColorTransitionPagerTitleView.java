/*
 * Colours a text title by tinting it between two ARGB colours as the navigator reports selection
 * and swipe progress.
 */
package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A text title: the selected colour when its page is selected, the normal colour otherwise,
 * blending between the two while the pager is swiped.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    /**
     * Both colour fields start at 0, a fully transparent colour, until they are set. Setting them
     * does not repaint the text before the next event.
     */
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent 0 gives selectedColor and 1 gives normalColor; 0.5 gives the halfway blend
        // of each channel.
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // The reverse blend of onLeave: enterPercent 0 gives normalColor and 1 gives
        // selectedColor.
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
