/*
 * Renders recharge amounts as list rows. Each row shows the price, the coins it buys and any
 * rebate percentage, and one row can be highlighted as selected. getView calls getRebateRate and
 * getAvailableCoin for each row. getRebateRate reads SdkState and UserDataCache: in mode 0 it uses
 * festival stage brackets, and in mode 1 it uses the monthly rebate while the privilege is unused.
 * Set the rebate mode before rows are drawn, or refresh afterwards.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

public class RechargeAdapter extends BaseListAdapter<Integer> {

    private static class ViewHolder {
        private RelativeLayout container;
        private TextView realIcon;
        private TextView baseIcon;
        private TextView rebate;
    }

    /**
     * 0 selects festival stage rebates and 1 selects the monthly rebate; any other value yields no
     * rebate.
     */
    private int rebateMode = 0;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public RechargeAdapter(List<Integer> data, Context context) {
        super(data, context);
    }

    /**
     * The coins are the amount raised by the rebate percent, so coin 100 at rebate 5 gives 100 ×
     * 1.05 = 105. TextFormatter then formats that number and the coin suffix is appended.
     */
    public String getAvailableCoin(float rebate, int coin) {
        return TextFormatter.getUnsignedAmount(rebate > 0 ? coin * (1 + rebate / 100) : coin) + TextFormatter.getString(context, "xy_bi");
    }

    public float getRebateRate(int coin) {
        if (!SdkState.rebateFeatureEnabled) {
            return 0;
        }

        // Stage bounds are compared against the amount times 100, so coin 50 becomes 5000.
        int value = coin * 100;

        if (rebateMode == 0) {
            if (!UserDataCache.isFestivalRebateInvalid()) {
                int maxMoney = 0;
                float maxRebate = 0;
                for (RebateResultBean.Stage stage : UserDataCache.festivalRebateStages) {
                    maxMoney = Math.max(maxMoney, stage.getMaxmoney());
                    maxRebate = Math.max(maxRebate, stage.getRebateratio());
                    // Brackets are half-open and the first match in list order wins. With stages
                    // [1000, 5000) and [5000, 10000), a value of 5000 takes the second stage's
                    // ratio.
                    if (value >= stage.getMinmoney() && value < stage.getMaxmoney()) {
                        return stage.getRebateratio();
                    }
                }

                // Reached only when no bracket matched. At or above the largest max, the highest
                // ratio of any stage applies; a value below every min or in a gap between stages
                // gets 0.
                if (value >= maxMoney) {
                    return maxRebate;
                }
            }
        } else {
            // Mode 1 applies only while privilegeUsed is 0, and a negative monthly rebate is
            // clamped to 0.
            if (rebateMode == 1 && UserDataCache.privilegeUsed == 0) {
                return UserDataCache.monthRechargeRebate >= 0 ? UserDataCache.monthRechargeRebate : 0;
            }
        }

        return 0;
    }

    public int getSelectAmount() {
        // An out-of-range selection, including -1, returns 0 instead of reading the list.
        if (selectedPosition < 0 || selectedPosition >= getCount()) {
            return 0;
        }

        return getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through a ViewHolder stored in the view's tag, so every field below is
        // rewritten on each call.
        if (view == null) {
            view = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_recharge"), parent, false);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(context, "container"));
            holder.realIcon = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_real_icon"));
            holder.baseIcon = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_base_icon"));
            holder.rebate = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String background = "xy_common_item_normal_shape";
        if (selectedPosition == position) {
            background = "xy_common_item_selected_shape";
        }
        holder.container.setBackgroundResource(ResourceUtils.getDrawableId(context, background));

        int coin = getItem(position);
        holder.baseIcon.setText("( " + coin + TextFormatter.getString(context, "xy_yuan") + " )");
        float rebate = getRebateRate(coin);
        holder.realIcon.setText(getAvailableCoin(rebate, coin));
        if (rebate > 0) {
            int orange = ResourceUtils.getColorID(context, "xy_common_orange");
            int blue = ResourceUtils.getColorID(context, "xy_common_blue");
            // Orange marks a mode-0 festival rebate; any other mode shows blue.
            holder.rebate.setTextColor(context.getResources().getColor((rebateMode == 0) ? orange : blue));
            holder.rebate.setText("+" + rebate + "%");
            holder.rebate.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the rebate view's space in the row layout.
            holder.rebate.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setRebateMode(int rebateMode) {
        // Does not refresh the list by itself. Rows pick up the new mode on their next getView,
        // for example after setSelectedPosition notifies.
        this.rebateMode = rebateMode;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

}
