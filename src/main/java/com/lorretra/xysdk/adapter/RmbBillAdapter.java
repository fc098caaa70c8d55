/*
 * Lists recharge records, each with title, info, date, amount and a channel name mapped from its
 * code. Rows that carry an order number can expand to show it. The expanded state is kept on each
 * item as showDetails, so it survives view recycling. A click flips that flag and redraws the
 * list, and getView then shows or hides the details and rotates the arrow bitmap 90 degrees while
 * a row is expanded.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.RMBBillItem;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

/**
 * 充值流水的Adapter
 */

public class RmbBillAdapter extends ListAdapter<RMBBillItem> {

    public RmbBillAdapter(Context context) {
        super(context);
    }

    /**
     * Maps a channel code to its display string; an unknown code gives "". Because this is a
     * switch on a String, a null id throws NullPointerException.
     */
    String getChannel(String id) {
        String result;
        switch (id) {
            case "alipay":
                result = TextFormatter.getString(context,"xy_rmb_channel_alibaba");
                break;
            case "wx_pub_qr":
                result = TextFormatter.getString(context,"xy_rmb_channel_wechat");
                break;
            case "upacp":
                result = TextFormatter.getString(context,"xy_rmb_channel_union");
                break;
            case "qpay":
                result = TextFormatter.getString(context,"xy_rmb_channel_qq");
                break;
            case "bfb":
                result = TextFormatter.getString(context,"xy_rmb_channel_baidu");
                break;
            default:
                result = "";
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RMBBillItem item = getItem(position);
        RmbBillViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_rmb_bill"), parent, false);
            vh = new RmbBillViewHolder();
            vh.expandLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getWidgetId(context,"btn_expand"));
            vh.arrowView = (ImageView) convertView.findViewById(ResourceUtils.getWidgetId(context,"iv_arrow"));
            vh.titleView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_title"));
            vh.infoView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_info"));
            vh.dateView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_date"));
            vh.amountView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_amount"));
            vh.channelView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_channel"));
            vh.detailsView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_details"));
            convertView.setTag(vh);
        } else {
            vh = (RmbBillViewHolder) convertView.getTag();
        }

        vh.titleView.setText(item.getTitle());
        vh.infoView.setText(item.getInfo());
        vh.dateView.setText(item.getDate());
        vh.amountView.setText(item.getAmount());
        vh.channelView.setText(getChannel(item.getChannel()));

        // Visibility comes from the item's own flag, so a recycled view shows this record's state
        // rather than the previous one's.
        vh.detailsView.setVisibility(item.isShowDetails() ? View.VISIBLE : View.GONE);


        // Rows without an order number cannot expand: the arrow is hidden and a recycled row's
        // click listener is removed.
        if (TextUtils.isEmpty(item.getOrderNumber())) {
            //没有订单号，不显示详情
            vh.arrowView.setVisibility(View.INVISIBLE);
            vh.detailsView.setVisibility(View.GONE);
            vh.expandLayout.setOnClickListener(null);
            return convertView;
        }
        vh.arrowView.setVisibility(View.VISIBLE);

        // The details text is the order-number prefix resource followed by the number.
        vh.detailsView.setText(TextFormatter.getString(context,"xy_prefix_order_number") + item.getOrderNumber());

        // The click flips the flag on the item itself and redraws the whole list, and the next
        // getView applies the new visibility and arrow.
        vh.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setShowDetails(!item.isShowDetails());
                notifyDataSetChanged();
            }
        });

        // The arrow is reloaded from resources on every bind; the cast requires the drawable to be
        // a BitmapDrawable.
        int resId = ResourceUtils.getDrawableId(context,"xy_icon_expand");
        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
        if (item.isShowDetails()) {
            Matrix matrix = new Matrix();
            // An expanded row gets a new copy of the bitmap rotated 90 degrees, while a collapsed
            // row uses the unrotated resource bitmap.
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        vh.arrowView.setImageBitmap(bitmap);
        return convertView;
    }

    private static class RmbBillViewHolder {
        private LinearLayout expandLayout;
        private ImageView arrowView;
        private TextView titleView;
        private TextView infoView;
        private TextView dateView;
        private TextView amountView;
        private TextView channelView;
        private TextView detailsView;
    }
}
