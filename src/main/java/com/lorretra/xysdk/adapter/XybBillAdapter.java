/*
 * Renders bill rows, each with a title, optional info, a date, a total amount and a nested detail
 * list filled by XybDetailAdapter. Whether a row is expanded is stored on its BillBean. Tapping
 * the expand area flips that flag and calls notifyDataSetChanged, and the rebind that follows
 * shows or hides the details and turns the arrow to match. The title comes from the subject when
 * there is one, otherwise from the bill category.
 */
package com.lorretra.xysdk.adapter;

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

import com.lorretra.xysdk.bean.BillBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.ExpandListView;
import com.lorretra.xysdk.util.TextFormatter;

public class XybBillAdapter extends ListAdapter<BillBean> {

	public XybBillAdapter(Context context) {
		super(context);
	}
	
	/**
	 * A non-empty subject becomes the purchase prefix plus the subject. Otherwise the category
	 * maps to a fixed string, and a category not listed gives an empty title.
	 */
	String getTitle(String subject,String category){
		if (!TextUtils.isEmpty(subject)) {
			return TextFormatter.getString(mContext, "xy_prefix_buy")
					+ subject;
		} else {
			String title = "";
			switch (category) {
			case "recharge":
				title = TextFormatter.getString(mContext, "xy_xyb_recharge");
				break;
			case "xypay":
				title = TextFormatter.getString(mContext, "xy_xyb_pay");
				break;
			case "overdue":
				title = TextFormatter.getString(mContext, "xy_xyb_overdue");
				break;
			case "points_convert":
				title = TextFormatter.getString(mContext, "xy_xyb_exchange");
				break;
			case "retroactive":
				title = TextFormatter
						.getString(mContext, "xy_xyb_retroactive");
				break;
			case "month_recharge_rebate":
				title = TextFormatter
						.getString(mContext, "xy_xyb_month_rebate");
				break;
			case "recharge_rebate":
				title = TextFormatter.getString(mContext, "xy_xyb_recharge_rebate");
				break;
			case "pay_rebate":
				title = TextFormatter
						.getString(mContext, "xy_xyb_pay_rebate");
				break;
			}
			return title;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillHolder holder = null;
		final BillBean bill = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					ResourceUtils.getLayId(mContext, "xy_item_xyb_bill"),
					parent, false);
			holder = new BillHolder();
			holder.expandLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getWidgetId(mContext, "btn_expand"));
			holder.arrow = (ImageView) convertView.findViewById(ResourceUtils.getWidgetId(mContext, "iv_arrow"));
			holder.title = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_title"));
			holder.info = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_info"));
			holder.date = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_date"));
			holder.totalAmount = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_total_amount"));
			holder.detailList = (ExpandListView) convertView.findViewById(ResourceUtils.getWidgetId(mContext, "lv_details"));
			// Each inflated row gets its own detail adapter once; recycled rows keep and refill
			// it.
			holder.detailList.setAdapter(new XybDetailAdapter(mContext));
			
			convertView.setTag(holder);
		} else {
			holder = (BillHolder) convertView.getTag();
		}

		holder.title.setText(getTitle(bill.getSubject(), bill.getBillCategory()));
		// Info is GONE when empty so the row closes up, and made VISIBLE again for a recycled row.
		if(TextUtils.isEmpty(bill.getInfo())) {
			holder.info.setVisibility(View.GONE);
		}else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(bill.getInfo());
		}
		holder.date.setText(bill.getDate());
		holder.totalAmount.setText(bill.getTotalAmount());
		
		// The list is hidden first so a recycled row never keeps another bill's expanded details.
		// Details are passed to the nested adapter only when this bill is expanded.
		holder.detailList.setVisibility(View.GONE);
		if(bill.isShowDetails()) {
			holder.detailList.setVisibility(View.VISIBLE);
			((XybDetailAdapter) holder.detailList.getAdapter()).addAll(bill.getLstDetails(), true);
		}
		
		// Without details the arrow is INVISIBLE, which keeps its space in the layout, and the tap
		// handler is removed so the row cannot expand.
		if(bill.getLstDetails() == null || bill.getLstDetails().isEmpty()) {
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.expandLayout.setOnClickListener(null);
		}else {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.expandLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag lives on the bean, so it survives row recycling; the full rebind
					// then redraws this row in its new state.
					bill.setShowDetails(!bill.isShowDetails());
					notifyDataSetChanged();
				}
			});
			
			// The collapsed arrow uses the drawable's bitmap as it is. When expanded, a copy
			// rotated by 90 degrees is made on each bind.
			int arrowImgId = ResourceUtils.getDrawableId(mContext, "xy_icon_expand");
			Bitmap arrowBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(arrowImgId))
					.getBitmap();
			if (bill.isShowDetails()) {
				Matrix matrix = new Matrix();
				matrix.setRotate(90);// 设置旋转角度
				arrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0,
						arrowBitmap.getWidth(), arrowBitmap.getHeight(),
						matrix, true);
			}
			
			holder.arrow.setImageBitmap(arrowBitmap);
		}
		
		return convertView;
	}

	/**
	 * Caches the row's views so binding does not search the layout again.
	 */
	private static class BillHolder {
		private LinearLayout expandLayout;
		private ImageView arrow;
		private TextView title;
		private TextView info;
		private TextView date;
		private TextView totalAmount;
		private ExpandListView detailList;
	}

}
