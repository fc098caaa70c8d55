/*
 * Renders a list of offers into reusable rows, each showing an icon, a name, a date range, an
 * optional coloured description and one action button. getView fills a row's views through a
 * cached holder and hands the button to updateBtn. updateBtn picks the button's label, style and
 * click action from the item's type and status. Activity clicks open a screen through
 * NavigationUtils using SdkState.activity. Coupon and gift clicks go to the WelfareListener given
 * to setListener.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;

public class WelfareAdapter2 extends ListAdapter<WelfareInfoBean> {

	/**
	 * Colour resource ids are looked up once, in the constructor, and reused for every row; -1 is
	 * only their value before that lookup.
	 */
	private int mWhiteColorId = -1;
	private int mBlueColorId = -1;
	private int mOrangeColorId = -1;

	private WelfareListener mListener;

	public WelfareAdapter2(Context context) {
		super(context);

		mWhiteColorId = ResourceUtils.getColorID(context, "xy_white");
		mBlueColorId = ResourceUtils.getColorID(context, "xy_common_blue");
		mOrangeColorId = ResourceUtils.getColorID(context, "xy_common_orange");
	}

	/**
	 * Type 1 is activity, 2 coupon, 3 gift; any other type keeps 0, which clears the icon
	 * background.
	 */
	private int getIconBg(int type) {
		int bg = 0;
		switch (type) {
		case 1:
			bg = ResourceUtils.getDrawableId(mContext, "xy_icon_mini_activity");
			break;
		case 2:
			bg = ResourceUtils.getDrawableId(mContext, "xy_icon_mini_coupon");
			break;
		case 3:
			bg = ResourceUtils.getDrawableId(mContext, "xy_icon_mini_gift");
			break;
		}
		return bg;
	}

	private String getDate(String start, String end) {
		// Plain concatenation: start "A" and end "B" give "A - B", and a null part is written as
		// "null".
		return start + " - " + end;
	}

	/**
	 * An empty or null description is GONE so its space collapses. Otherwise the colour alternates
	 * by position: position 2 is blue and position 3 is orange.
	 */
	private void updateDesc(int index, TextView textView, String desc) {
		if (textView == null) {
			return;
		}

		if (TextUtils.isEmpty(desc)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(desc);
			textView.setTextColor(mContext.getResources().getColor(
					index % 2 == 0 ? mBlueColorId : mOrangeColorId));
		}
	}

	private void updateBtn(TextView textView, final WelfareInfoBean info) {
		if (textView == null) {
			return;
		}

		// The row may be a recycled view from another item, so its old click handler is dropped
		// first; branches that set no listener then leave the button unclickable.
		textView.setOnClickListener(null);
		// Undoes the INVISIBLE state that a recycled row may carry from an earlier gift or
		// unknown-type item.
		textView.setVisibility(View.VISIBLE);

		final String code = info.getCode();
		final String url = info.getUrl();
		final String method = info.getMethod();

		String btnText = "";
		int textColor = -1;
		int bgResId = -1;
		OnClickListener listener = null;

		int type = info.getType();
		String status = info.getStatus();
		switch (type) {
		case 1:
			btnText = TextFormatter
					.getString(mContext, "xy_btn_participate");
			bgResId = ResourceUtils.getDrawableId(mContext,
					"xy_orange_btn_selector");
			textColor = mWhiteColorId;
			// without a url the button is styled but not clickable
			if (TextUtils.isEmpty(url)) {
				break;
			}
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With method "detail", an id and a source are parsed from the url and a
					// market detail page opens. With "activity" or "activityEx", the url opens in
					// a web view. Any other method makes the click do nothing.
					if ("detail".equals(method)) {
						String id = TextFormatter.parseId(url);
						String from = TextFormatter.parseFrom(url);
						NavigationUtils.startMarketAppDetails(SdkState.activity, id, from,"sdkwelfare","1");
					} else if ("activity".equals(method)
							|| "activityEx".equals(method)) {
						NavigationUtils.startDefWebView(SdkState.activity, url);
					}
				}
			};
			break;
		case 2:
			btnText = TextFormatter.getString(mContext, "xy_btn_check");
			bgResId = ResourceUtils.getDrawableId(mContext,
					"xy_green_btn_selector");
			textColor = mWhiteColorId;
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mListener is read when the click happens, so a listener set after binding is
					// still used; with none set, the click is ignored.
					if(mListener != null){
						mListener.onCouponClick();
					}
				}

			};
			break;
		case 3:
			// A claimed gift (status "1") with a code gets a copy button. An unclaimed one (status
			// "0") gets a receive button.
			if (!TextUtils.isEmpty(code) && "1".equals(status)) {
				btnText = TextFormatter.getString(mContext, "xy_btn_copy_gift_code");
				bgResId = ResourceUtils.getDrawableId(mContext, "xy_blue_btn_selector");
				textColor = mWhiteColorId;
				listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListener != null){
							mListener.onCopyGiftClick(code);
						}
					}
				};
			} else if ("0".equals(status)) {
				btnText = TextFormatter.getString(mContext, "xy_btn_click_receive");
				bgResId = ResourceUtils.getDrawableId(mContext, "xy_light_blue_btn_selector");
				textColor = mBlueColorId;
				listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The receive callback is skipped when the item has no id.
						if(mListener != null && !TextUtils.isEmpty(info.getId())){
							mListener.onReceiveGiftClick(info.getId());
						}
					}
				};
			} else {
				// A gift with any other status, or a gift with no code when status is "1", has no
				// action, so the button is hidden rather than keeping a recycled row's look.
				textView.setVisibility(View.INVISIBLE);
				return;
			}

			break;
		default:
			// Unknown types hide the button the same way.
			textView.setVisibility(View.INVISIBLE);
			return;
		}

		// Every branch that reaches here has set the text, background and colour, so the -1
		// defaults are never applied.
		textView.setText(btnText);
		textView.setBackgroundResource(bgResId);
		textView.setTextColor(mContext.getResources().getColor(textColor));
		// listener is null only for a type 1 item without a url; the button then shows its style
		// but does nothing.
		if (listener != null) {
			textView.setOnClickListener(listener);
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder reuse: a newly inflated row gets its views looked up once and stored as its
		// tag, and a recycled row takes them back from the tag.
		WelfareHolder holder = null;
		WelfareInfoBean item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					ResourceUtils.getLayId(mContext, "xy_item_welfare"),
					parent, false);
			holder = new WelfareHolder();
			holder.icon = (ImageView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "iv_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_name"));
			holder.date = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_date"));
			holder.desc = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "tv_desc"));
			holder.button = (TextView) convertView.findViewById(ResourceUtils
					.getWidgetId(mContext, "btn"));
			convertView.setTag(holder);
		} else {
			holder = (WelfareHolder) convertView.getTag();
		}
		
		// For an unknown type getIconBg returns 0, which clears any icon left by a recycled row.
		holder.icon.setBackgroundResource(getIconBg(item.getType()));
		holder.name.setText(item.getName());
		holder.date.setText(getDate(item.getStartDate(), item.getEndDate()));
		updateDesc(position, holder.desc, item.getDesc());
		updateBtn(holder.button, item);

		return convertView;
	}

	public void setListener(WelfareListener listener) {
		this.mListener = listener;
	}

	/**
	 * Receives the actions chosen by the buttons in updateBtn: a coupon tap, copying a gift code,
	 * and receiving a gift by its id.
	 */
	public interface WelfareListener {
		public void onCouponClick();

		public void onCopyGiftClick(String code);

		public void onReceiveGiftClick(String id);
	}

	private static class WelfareHolder {
		private ImageView icon;
		private TextView name;
		private TextView date;
		private TextView desc;
		private TextView button;
	}
}
