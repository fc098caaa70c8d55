package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView/GridView adapters: holds the rows in {@code items}; subclasses write
 * getView. {@code context}/{@code mContext} and {@code inflater}/{@code mInflater} are the same
 * objects under the two names the subclasses use.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected Context mContext;
    protected LayoutInflater inflater;
    protected LayoutInflater mInflater;
    /**
     * Created here and never replaced in this class, so subclasses and holders of getLstData share
     * one list.
     */
    protected List<T> items = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mInflater = inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * The live list: changes to it show after notifyDataSetChanged.
     */
    public List<T> getLstData() {
        return items;
    }

    /**
     * Appends the rows (null adds nothing) and refreshes.
     */
    public void addAll(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Refreshes even when list is null.
        notifyDataSetChanged();
    }

    /**
     * With replace true the current rows are dropped first.
     */
    public void addAll(List<T> list, boolean replace) {
        if (replace) {
            items.clear();
        }
        addAll(list);
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }
}
