package com.lorretra.xysdk.custom.indicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Supplies the titles and the marker of a CommonNavigator.
 */
public abstract class CommonNavigatorAdapter {
    /**
     * Holds the navigators registered through registerDataSetObserver. notifyDataSetChanged calls
     * onChanged on each of them.
     */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Number of titles. getTitleView is called for each index from 0 to count-1 on every build and
     * must return a View.
     */
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * May return null: the row is then shown without a marker.
     */
    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * Makes the navigator build its titles again.
     */
    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
