package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs;

/**
 * A title in the navigator's row; implementations are Views. The navigator tells each title when
 * it becomes the selected page or stops being it, and how far a swipe has moved towards (enter)
 * or away from (leave) it, as a fraction from 0 to 1.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * A leavePercent of 1 means fully left. Titles outside the swipe get 1 on every scroll event.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
