/*
 * Lists the payment methods on the recharge page and keeps a single selection. The constructor
 * builds the list once. Platform currency is included when isRmbPayMode is set, and the other
 * methods depend on whether SdkState reports an emulator. updateSelectPosition moves the selected
 * flag between items and records the index. getView draws each row's container and radio button
 * from that flag, and getSelectPayMode reads the flag back as a mode id.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.PayModeItem;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值页的支付方式选择的Adapter
 */

public class PayModeAdapter extends ListAdapter<PayModeItem> {

    /**
     * Index into items of the selected row; -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;

    public PayModeAdapter(boolean isRmbPayMode, Context context) {
        super(context);
        addAll(genPayModeData(isRmbPayMode),true);
    }

    /**
     * Mode ids in display order are: 0, only when isRmbPayMode is set, then 1, 4, 2, 5 on an
     * emulator, or 1, 3, 5 otherwise. The id, not the position, is what getSelectPayMode returns.
     */
    private List<PayModeItem> genPayModeData(boolean isRmbPayMode) {
        List<PayModeItem> results = new ArrayList<>();
        //平台币支付方式
        if(isRmbPayMode) {
            results.add(new PayModeItem(0, ResourceUtils.getDrawableId(context,"xy_icon_xy"), TextFormatter.getString(context,"xy_pay_xyb")));
        }
        if (SdkState.isEmulator()) {
            results.add(new PayModeItem(1, ResourceUtils.getDrawableId(context,"xy_icon_ali"), TextFormatter.getString(context,"xy_pay_alibaba")));
            results.add(new PayModeItem(4, ResourceUtils.getDrawableId(context,"xy_icon_wechat"), TextFormatter.getString(context,"xy_pay_wechat_qr")));
            results.add(new PayModeItem(2, ResourceUtils.getDrawableId(context,"xy_icon_ali"), TextFormatter.getString(context,"xy_pay_alibaba_qr")));
            results.add(new PayModeItem(5, ResourceUtils.getDrawableId(context,"xy_icon_union"), TextFormatter.getString(context,"xy_pay_union")));
        } else {
            results.add(new PayModeItem(1, ResourceUtils.getDrawableId(context,"xy_icon_ali"), TextFormatter.getString(context,"xy_pay_alibaba")));
            results.add(new PayModeItem(3, ResourceUtils.getDrawableId(context,"xy_icon_wechat"), TextFormatter.getString(context,"xy_pay_wechat")));
            results.add(new PayModeItem(5, ResourceUtils.getDrawableId(context,"xy_icon_union"), TextFormatter.getString(context,"xy_pay_union")));
        }
        return results;
    }

    /**
     * 获取选中的支付方式
     * @return 选中的支付方式id，没有选中则为-1
     */
    public int getSelectPayMode() {
        // Scans the items' selected flags rather than using selectedPosition, and returns the id
        // of the first selected item.
        for (PayModeItem info : getLstData()) {
            if (info.isSelected()) {
                return info.getModeId();
            }
        }
        return -1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayModeItem data = getItem(position);
        PayModeViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_pay_mode"), parent, false);
            vh = new PayModeViewHolder();
            vh.container = (RelativeLayout) convertView.findViewById(ResourceUtils.getWidgetId(context,"container"));
            vh.iconView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_icon"));
            vh.modeView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"tv_mode"));
            vh.radioView = (TextView) convertView.findViewById(ResourceUtils.getWidgetId(context,"btn_radio"));
            convertView.setTag(vh);
        } else {
            vh = (PayModeViewHolder) convertView.getTag();
        }

        // The selected flag chooses both the container shape and the check drawable, so a recycled
        // row is fully restyled on each bind.
        vh.container.setBackgroundResource(ResourceUtils.getDrawableId(context,data.isSelected() ? "xy_common_item_selected_shape" : "xy_common_item_normal_shape"));
        vh.iconView.setBackgroundResource(data.getIconId());
        vh.modeView.setText(data.getText());
        vh.radioView.setBackgroundResource(ResourceUtils.getDrawableId(context,data.isSelected() ? "xy_pay_check" : "xy_pay_uncheck"));
        return convertView;
    }

    /**
     * 更新选中数据
     * @param position 位置
     */
    public void updateSelectPosition(int position) {
        // Selecting the row that is already selected changes nothing and causes no redraw.
        if (selectedPosition == position) {
            return;
        }
        // The previous row is cleared first so that only one item stays selected. For example,
        // selecting 0 and then 2 leaves item 0 false, item 2 true and selectedPosition at 2.
        if (selectedPosition >= 0) {
            items.get(selectedPosition).setSelected(false);
        }
        // A position outside items throws an exception here, before selectedPosition is updated.
        items.get(position).setSelected(true);
        selectedPosition = position;
        // Redraws every row so the old and new selections both restyle.
        notifyDataSetChanged();
    }

    private static class PayModeViewHolder {
        private RelativeLayout container;
        private TextView iconView;
        private TextView modeView;
        private TextView radioView;
    }
}
