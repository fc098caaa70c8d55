/*
 * Keeps its own copy of the rows, so later changes to the caller's list do not reach the adapter.
 * View creation and binding are handed to the subclass's onCreate and onBind. Each bind also puts
 * a click listener on the row view that looks up the holder's current position when tapped, so a
 * row that has moved reports the item it now shows.
 */
package com.lorretra.xysdk.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the RecyclerView adapters: holds the rows, routes view creation and binding to
 * onCreate / onBind, and reports row taps to an OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled by copying rather than by aliasing the caller's list; only addAll and the list that
     * getLstData returns change it afterwards.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    protected abstract void onBind(RecyclerView.ViewHolder holder, int position, T data, List<Object> payloads);

    protected abstract ItemViewHolder onCreate(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates with an empty payload list, so onBind handles a full bind and a partial one
        // through the same path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBind(holder, position, items.get(position), payloads);
        // Set again on every bind, replacing the listener left by an earlier bind of the recycled
        // view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than taken from the bind, so inserts or removals after
                // binding cannot report the wrong item; NO_POSITION is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getLstData() {
        return items;
    }

    /**
     * Appends the rows (null adds nothing).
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
        // With replace true and a null list, the adapter ends up empty.
        addAll(list);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void setData(@NonNull T data, int position, List<Object> payloads);
    }
}
