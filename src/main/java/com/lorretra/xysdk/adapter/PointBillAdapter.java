/*
 * Shows points-change records in a RecyclerView, one row per record: event type, formatted
 * creation time and the change amount. onCreate inflates the row layout by resource name, and
 * onBind passes each record to PointBillViewHolder.setData. The amount's colour depends only on
 * the sign prefix of its string.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

public class PointBillAdapter extends BaseRecyclerAdapter<PointBillResultBean.Record> {

    protected Context context;
    protected LayoutInflater inflater;

    public PointBillAdapter(Context context) {
        super(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, PointBillResultBean.Record data, List<Object> list) {
        // Holders of any other type are skipped without binding.
        if (holder instanceof PointBillViewHolder) {
            ((PointBillViewHolder) holder).setData(data, position, list);
        }
    }

    @Override
    protected ItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new PointBillViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_points"), parent, false));
    }

    class PointBillViewHolder extends BaseRecyclerAdapter<PointBillResultBean.Record>.ItemViewHolder {
        TextView name;
        TextView date;
        TextView value;

        public PointBillViewHolder(View itemView) {
            super(itemView);
            // Ids are resolved by name from the item view's own context.
            name = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
            date = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_date"));
            value = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_bill_value"));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void setData(@NonNull PointBillResultBean.Record data, int position, List<Object> list) {
            name.setText(data.getEventtype());
            // The creation time is formatted by TextFormatter.getDateTime before display.
            date.setText(TextFormatter.getDateTime(data.getCreatetime()));
            // The change amount is shown as the record's raw string, sign included.
            value.setText(data.getChangepoints());
            // A leading "-" selects green and anything else selects orange, so "-20" shows green
            // while "+20" or "20" shows orange. The colour is set on every bind, so a recycled row
            // does not keep the previous one.
            int textColorID = data.getChangepoints().startsWith("-") ? ResourceUtils.getColorID(date.getContext(), "xy_pay_item_green") : ResourceUtils.getColorID(date.getContext(), "xy_pay_item_orange");
            value.setTextColor(value.getResources().getColor(textColorID));
        }
    }
}
