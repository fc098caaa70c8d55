package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * The content-view title used by the user center's tab strip; the same as CommonPagerTitleView,
 * under its own listener name.
 */
public class ContentPagerTitleView extends CommonPagerTitleView {

    public ContentPagerTitleView(Context context) {
        super(context);
    }

    /**
     * Adds no methods. Such a listener is set through setOnPagerTitleChangeListener like any
     * other.
     */
    public interface OnPagerTitleChangeListener extends CommonPagerTitleView.OnPagerTitleChangeListener {
    }
}
