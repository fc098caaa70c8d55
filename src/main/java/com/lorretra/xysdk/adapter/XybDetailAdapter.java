/*
 * Renders the lines of a bill's nested detail list. Each row shows an order number and an id, both
 * after a prefix string from resources, plus the amount. The views are found once per inflated row
 * and kept as its tag through DetailHolder, and getView fills them from the item at that position.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.BillBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

public class XybDetailAdapter extends ListAdapter<BillBean.BillDetailBean> {

	public XybDetailAdapter(Context context) {
		super(context);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					ResourceUtils.getLayId(mContext, "xy_item_xyb_details_bill"),
					parent, false);
			holder = new DetailHolder();
			holder.orderNumberView = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_order_id"));
			holder.xybIdView = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_amount_id"));
			holder.amountView = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_amount"));
			
			convertView.setTag(holder);
		} else {
			holder = (DetailHolder) convertView.getTag();
		}

		// The item is read after the holder is resolved, so new and recycled rows fill their views
		// the same way.
		BillBean.BillDetailBean detailBean = getItem(position);
		// Each prefix comes from a string resource and is joined directly to the value; a null
		// value is shown as "null".
		holder.orderNumberView.setText(TextFormatter.getString(mContext, "xy_prefix_order_number")+detailBean.getOrderNumber());
		holder.xybIdView.setText(TextFormatter.getString(mContext, "xy_prefix_xyb_id")+detailBean.getXybId());
		holder.amountView.setText(detailBean.getAmount());

		return convertView;
	}

	private static class DetailHolder {
		private TextView orderNumberView;
		private TextView xybIdView;
		private TextView amountView;
	}

}
