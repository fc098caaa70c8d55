package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs;

import android.widget.LinearLayout;

/**
 * The marker drawn over the navigator's title row; implementations are Views laid over the row.
 */
public interface IPagerIndicator {
    /**
     * The marker stands under title {@code position} of {@code titleContainer}, moved
     * {@code positionOffset} (0..1) of the way towards the next title.
     */
    void onPageScrolled(LinearLayout titleContainer, int position, float positionOffset);
}
