/*
 * Builds a row of page titles, plus an optional marker, from a CommonNavigatorAdapter, and moves
 * them as the pager reports page events. setAdapter and every adapter notifyDataSetChanged run
 * build(). build() throws away all child views, creates a new title container and marker, and
 * marks the selected title again. The page events arrive through onPageScrolled, onPageSelected
 * and onPageScrollStateChanged. dispatchScroll turns a scroll into enter/leave fractions for the
 * two titles around the position and passes the raw position on to the marker. selectedIndex,
 * lastScrollSum and scrollState live on across rebuilds, and the range checks drop page events
 * that arrive before any titles exist.
 */
package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A row of titles with an optional marker laid over it. In adjust mode the titles share the whole
 * width equally; otherwise each keeps its own width and the row scrolls sideways.
 * The titles and the marker follow the page events that MagicIndicator passes on.
 */
public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private int selectedIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /** position + offset of the last scroll event, to tell the swipe direction. */
    private float lastScrollSum;

    /**
     * One final instance, so setAdapter can unregister the same object from the old adapter that
     * it registered earlier.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * Takes effect when the titles are built, i.e. at setAdapter / notifyDataSetChanged.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Setting the same adapter again does not rebuild; the adapter's notifyDataSetChanged does
        // that.
        if (this.adapter == adapter) {
            return;
        }
        // Without this, the old adapter's later notifications would still rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Also runs for a null adapter, which leaves an empty row.
        build();
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    private void build() {
        // Title and marker views from a previous build are dropped, and new ones are requested
        // from the adapter.
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // In adjust mode the content takes the view's width. Otherwise it sits in a
        // HorizontalScrollView with WRAP_CONTENT width, so the row can be wider than the view.
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Cleared before the null-adapter return, so dispatchScroll never drives a marker left
        // over from an earlier build.
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Every title the adapter returns must be a View, or this cast throws
            // ClassCastException.
            View titleView = (View) adapter.getTitleView(getContext(), i);
            // Width 0 with weight 1 splits the width equally: for example, 3 titles in 300px get
            // 100px each.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(titleView, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            // Added after the title container in the same FrameLayout, so the marker is drawn on
            // top of the titles.
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // With no titles, nothing is marked and selectedIndex keeps its old value.
        if (count == 0) {
            return;
        }
        // Keeps the selection valid after the list shrinks: selectedIndex 5 with count 3 becomes
        // 2.
        selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                getTitle(i).onSelected(i, count);
            } else {
                getTitle(i).onDeselected(i, count);
            }
        }
        // Resets the direction baseline, so the next scroll event is compared with the selected
        // page and not a stale value.
        lastScrollSum = selectedIndex;
        dispatchScroll(selectedIndex, 0f, true);
    }

    private IPagerTitleView getTitle(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private int getTitleCount() {
        // 0 before the first build, when titleContainer is still null.
        return titleContainer == null ? 0 : titleContainer.getChildCount();
    }

    /**
     * The title the swipe moves away from leaves and the one it moves towards enters, by the same
     * fraction; every other title is fully left.
     */
    private void dispatchScroll(int position, float positionOffset, boolean leftToRight) {
        int count = getTitleCount();
        if (position < 0 || position >= count) {
            return;
        }
        // The neighbour to the right, clamped to the last title: with count 4 and position 3, next
        // is 3, so the last title has no partner.
        int next = Math.min(position + 1, count - 1);
        for (int i = 0; i < count; i++) {
            // Every title other than the two in motion gets leave 1f, its fully unselected look.
            if (i != position && i != next) {
                getTitle(i).onLeave(i, count, 1f, leftToRight);
            }
        }
        // Left to right, the title at position leaves and next enters by the same fraction. For
        // example, position 1 with offset 0.3 gives title 1 leave 0.3 and title 2 enter 0.3.
        if (leftToRight) {
            getTitle(position).onLeave(position, count, positionOffset, true);
            if (next != position) {
                getTitle(next).onEnter(next, count, positionOffset, true);
            }
        } else {
            // Right to left, the fraction is measured from the other side: offset 0.3 gives title
            // 2 leave 0.7 and title 1 enter 0.7.
            if (next != position) {
                getTitle(next).onLeave(next, count, 1f - positionOffset, false);
            }
            getTitle(position).onEnter(position, count, 1f - positionOffset, false);
        }
        if (indicator != null) {
            indicator.onPageScrolled(titleContainer, position, positionOffset);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float scrollSum = position + positionOffset;
        // Compares position + offset with the last event: last 1.2, now 1.5 gives true; now 1.1
        // gives false; an equal value counts as left to right.
        boolean leftToRight = scrollSum >= lastScrollSum;
        lastScrollSum = scrollSum;
        dispatchScroll(position, positionOffset, leftToRight);
    }

    public void onPageSelected(int position) {
        int count = getTitleCount();
        if (position < 0 || position >= count) {
            return;
        }
        int last = selectedIndex;
        selectedIndex = position;
        // The old title is deselected only if it changed and still exists after a rebuild.
        if (last != position && last < count) {
            getTitle(last).onDeselected(last, count);
        }
        getTitle(position).onSelected(position, count);
        // A page set while the pager does not scroll (e.g. before its first layout) sends no
        // scroll events, so the titles and marker are moved here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // The baseline moves to the new page, so a later scroll's direction is judged from
            // there.
            lastScrollSum = position;
            dispatchScroll(position, 0f, true);
        }
    }

    public void onPageScrollStateChanged(int state) {
        // Only onPageSelected reads this state.
        scrollState = state;
    }
}
