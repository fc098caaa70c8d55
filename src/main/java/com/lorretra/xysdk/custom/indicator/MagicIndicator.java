/*
 * FrameLayout hosting one CommonNavigator as its only child, stretched to fill it. The three page
 * event methods forward the pager's callbacks to that navigator and do nothing while none is set.
 */
package com.lorretra.xysdk.custom.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip placed in XML above a ViewPager. It holds one navigator and passes the pager's page
 * events (wired by ViewPagerHelper.bind) on to it.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Passing the current navigator again returns early, so it is not removed and added back.
        if (this.navigator == navigator) {
            return;
        }
        this.navigator = navigator;
        // Drops every current child, the old navigator included, before adding the new one;
        // passing null leaves the layout empty.
        removeAllViews();
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * position is the page on the left and positionOffset runs from 0 to 1 toward the next one, so
     * position 1 with offset 0.5 is halfway between pages 1 and 2.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
