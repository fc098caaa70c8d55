/*
 * A RecyclerView that tells a LoadMoreListener when the list reaches the bottom and drives an
 * optional scroll-to-top button from a running vertical offset. onScrolled adds each dy to totalY
 * and updates the button. It then finds the last visible position for the attached layout manager
 * and calls onLoadMore whenever the list can no longer scroll down. The layout manager kind is
 * detected on the first scroll and cached until setLayoutManager replaces the manager.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载更多实现
 */
public class LoadRecyclerView extends RecyclerView {

    /**
     * Reused buffer for the per-span last visible positions of a StaggeredGridLayoutManager.
     */
    private int[] spanLastPositions;
    private LAYOUT_MANAGER_TYPE layoutManagerType;
    private LoadMoreListener loadMoreListener;

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    public LoadRecyclerView(Context context) {
        super(context);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the largest entry, e.g. [7, 9, 8] gives 9; the array must have at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Running sum of scroll dy since the last reset, kept here rather than read from the view; the
     * scroll button resets it to 0 and setTotalY overrides it.
     */
    int totalY = 0;

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        totalY += dy;
        updateScrollBtnState();


        int lastVisibleItemPosition = 0;
        LayoutManager layoutManager = super.getLayoutManager();

        // 通过LayoutManager找到当前显示的最后的item的position
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                // Any other layout manager makes the first scroll throw.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The array is sized from the span count, again whenever the count changes.
                if (spanLastPositions == null || spanLastPositions.length != staggeredGridLayoutManager.getSpanCount()) {
                    spanLastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(spanLastPositions);
                lastVisibleItemPosition = findMax(spanLastPositions);
                break;
        }

        // When canScrollVertically(1) is false the bottom edge is reached; the listener is called
        // on every scroll event while that holds, so it may be called several times in a row.
        if (loadMoreListener != null && !this.canScrollVertically(1)) {
            //滑动到底部，回调加载更多
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // the cached type belongs to the previous manager
        layoutManagerType = null;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private View scrollBtn;

    /**
     * A click jumps to the first item and resets totalY so the button hides; the current state is
     * applied as soon as the button is bound.
     */
    public void bindScrollBtn(View btn) {
        this.scrollBtn = btn;
        scrollBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToPosition(0);
                totalY = 0;
                updateScrollBtnState();
            }
        });
        updateScrollBtnState();
    }

    /**
     * With the default range of 50, totalY 60 shows the button and calls onShow, while 30 hides
     * it. onHide fires only when totalY is exactly 0, apart from the visibility change, and both
     * callbacks repeat on every update.
     */
    private void updateScrollBtnState() {
        if (scrollBtn == null)
            return;
        if (totalY == 0 && scrollBtnShowListener != null) {
            scrollBtnShowListener.onHide();
        }
        if (totalY > scrollBtnShowRange) {
            scrollBtn.setVisibility(View.VISIBLE);
            if (scrollBtnShowListener != null) {
                scrollBtnShowListener.onShow();
            }
        } else {
            scrollBtn.setVisibility(View.GONE);
        }
    }

    private ScrollBtnShowListener scrollBtnShowListener;

    public void setOnScrollBtnShowListener(ScrollBtnShowListener listener) {
        this.scrollBtnShowListener = listener;
    }

    public interface ScrollBtnShowListener {
        void onShow();

        void onHide();
    }

    /**
     * Accumulated downward scroll, in pixels, that must be exceeded before the button shows.
     */
    private int scrollBtnShowRange = 50;

    public void setRangeShowScrollBtn(int range) {
        this.scrollBtnShowRange = range;
    }

    /**
     * Overrides the running offset; the button state changes on the next scroll or button click.
     */
    public void setTotalY(int y) {
        totalY = y;
    }
}
