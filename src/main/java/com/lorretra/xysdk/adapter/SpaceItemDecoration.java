/*
 * Adds a gap before every item except the first in a RecyclerView: above it for vertical lists, to
 * its left otherwise.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves {@code space} pixels between neighbouring rows (VERTICAL) or columns (HORIZONTAL).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    /**
     * context is not kept; space is in pixels, and any orientation other than
     * RecyclerView.VERTICAL is treated as horizontal.
     */
    public SpaceItemDecoration(Context context, int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 gets no offset, so the gap sits only between items; three rows with
        // space 10 get top offsets 0, 10 and 10.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.top = space;
        } else {
            outRect.left = space;
        }
    }
}
