/*
 * Shows coupon rows and, when selection is on, tracks one chosen coupon both by row index and by
 * coupon id. The id is the lasting choice: setSelectTicketId and addAll work out the row from it,
 * so a selection survives a reload as long as the same id is present. setPosition changes the
 * choice only for a usable row. getView colours each row as disabled, selected or plain using the
 * same isUsable test.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

/**
 * 优惠券列表（ListView）。可选模式下点选一张可用的券（再点一次取消），
 * 满减券只有商品价格达到使用门槛才可用。
 */
public class CouponAdapter extends ListAdapter<CouponBaseBean> {

    private boolean canSelect = false;
    /**
     * Id of the chosen coupon, -1 for none; addAll and setSelectTicketId find position from it.
     */
    private int selectTicketId = -1;
    /** 商品价格，单位分 */
    private int productPrice = 0;
    /** 选中的行，-1 为未选 */
    private int position = -1;

    public CouponAdapter(Context context) {
        super(context);
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * 选中 id 为 ticketId 的券；列表中没有时不选。
     */
    public void setSelectTicketId(int ticketId) {
        this.selectTicketId = ticketId;
        // indexOfTicket returns -1 when the id is absent, which leaves no row selected but keeps
        // the id for a later addAll.
        this.position = indexOfTicket(ticketId);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (!canSelect || !isUsable(getItem(position))) {
            return;
        }
        // Tapping the selected row again clears the choice: with row 2 selected, setPosition(2)
        // sets position and selectTicketId to -1, while setPosition(3) moves the choice to row 3.
        this.position = (this.position == position) ? -1 : position;
        this.selectTicketId = (this.position < 0) ? -1 : getItem(position).getId();
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<CouponBaseBean> list) {
        super.addAll(list);
        // The rows are appended first and the index is then found again from the id, so a reload
        // that moves the chosen coupon keeps it chosen.
        position = indexOfTicket(selectTicketId);
    }

    private int indexOfTicket(int ticketId) {
        // A linear scan; if ids repeat, the first matching row wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == ticketId) {
                return i;
            }
        }
        return -1;
    }

    private boolean isUsable(CouponBaseBean coupon) {
        // Only coupons whose category equals CouponBaseBean.couponType have a threshold, so any
        // other category is usable; e.g. with overamount 1000, a price of 600 is unusable and 1000
        // is usable.
        return !CouponBaseBean.couponType.equals(coupon.getCategory()) || productPrice >= coupon.getOveramount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder vh;
        // The views are looked up once for each new row and cached in the holder on its tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_coupons"), parent, false);
            vh = new CouponViewHolder();
            vh.moneyView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_money"));
            vh.moneyTagView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_money_tag"));
            vh.moneyDescriptionView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_money_description"));
            vh.nameView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
            vh.useView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_use"));
            vh.dateView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_date"));
            convertView.setTag(vh);
        } else {
            vh = (CouponViewHolder) convertView.getTag();
        }
        CouponBaseBean data = getItem(position);
        CouponAdapter2.updateValueAndConditions(vh.moneyView, vh.moneyDescriptionView, vh.moneyTagView, data);
        vh.nameView.setText(data.getName());
        vh.dateView.setText(CouponAdapter2.getTime(data.getEnddate(), context));
        vh.useView.setText(TextFormatter.getCouponsInfo(context, data.getLimittype(), data.getApps()));

        // The background is set on every call, including the plain case, so a recycled view never
        // keeps the previous row's highlight.
        String background = "xy_item_coupons";
        // When selection is off, every row is plain, including rows that would be unusable.
        if (canSelect) {
            if (!isUsable(data)) {
                background = "xy_item_coupons_disable";
            } else if (position == this.position) {
                background = "xy_item_coupons_select";
            }
        }
        convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, background));
        return convertView;
    }

    private static class CouponViewHolder {
        private TextView moneyView;
        private TextView moneyTagView;
        private TextView moneyDescriptionView;
        private TextView nameView;
        private TextView useView;
        private TextView dateView;
    }
}
