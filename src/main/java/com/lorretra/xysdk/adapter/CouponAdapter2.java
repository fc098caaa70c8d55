/*
 * Shows coupons in a RecyclerView. onCreate inflates the "xy_item_coupons_new" layout, which it
 * looks up by name, and wraps it in a CouponViewHolder that resolves six text views. onBind hands
 * each bean to that holder's setData, which fills the value, the usage condition, the name, the
 * expiry and the usage scope. The public static helpers work without an adapter instance, since
 * they take the views or values they need as parameters.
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

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

/**
 * 代金券、折扣券的Adapter
 */

public class CouponAdapter2 extends BaseRecyclerAdapter<CouponBaseBean> {

    protected Context context;
    protected LayoutInflater inflater;

    public CouponAdapter2(Context context) {
        // The base adapter gets null instead of an initial list. The context and inflater kept
        // here serve the name-based resource lookups and inflation in onCreate and in the holder.
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The amount is used as given, e.g. 100 becomes "满100元可用". updateValueAndConditions passes the
     * bean amount already divided by 100.
     */
    public static String getConditions(int money) {
        return "满" + money + "元可用";
    }

    /**
     * Joins the validity-period prefix string resource with the formatted end date.
     */
    public static String getTime(long date,Context context) {
        return TextFormatter.getString(context,"xy_prefix_period_validity") + TextFormatter.getDate(date);
    }

    @SuppressLint("SetTextI18n")
    public static void updateValueAndConditions(TextView moneyView, TextView moneyDescriptionView, TextView moneyTagView, CouponBaseBean data) {
        // Nothing is drawn when either of these two views is missing. moneyTagView and data are
        // used without a null check, so callers must pass them non-null.
        if (moneyView == null || moneyDescriptionView == null) {
            return;
        }
        // The category picks the layout. A category that matches neither type leaves the views
        // exactly as they were, including text left over from a recycled row.
        if (CouponBaseBean.discountType.equals(data.getCategory())) {
            //折扣券
            String rate = String.valueOf(data.getRate());
            // Puts a dot between the first two digits of the rate, so 85 becomes "8.5折". A rate
            // with fewer than two digits throws StringIndexOutOfBoundsException.
            moneyView.setText(rate.substring(0,1) + "." + rate.substring(1,2) + "折");
            moneyTagView.setVisibility(View.GONE);
            moneyDescriptionView.setVisibility(View.GONE);
        } else if (CouponBaseBean.couponType.equals(data.getCategory())) {
            //代金券
            moneyView.setText(String.valueOf(data.getReduceamount() / 100));
            // An overamount of 10000 gives "满100元可用".
            moneyDescriptionView.setText(getConditions(data.getOveramount() / 100));
            // Both views are made visible again because the discount branch hides them, and a
            // recycled holder may still have them hidden.
            moneyDescriptionView.setVisibility(View.VISIBLE);
            moneyTagView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, CouponBaseBean data,
                          List<Object> payloads) {
        // Holders of any other type are skipped without being bound.
        if (!(holder instanceof CouponViewHolder)) {
            return;
        }
        // 这里填充视图数据
        ((CouponViewHolder) holder).setData(data, position, payloads);
    }

    @Override
    protected BaseRecyclerAdapter<CouponBaseBean>.ItemViewHolder onCreate(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflater.inflate(ResourceUtils.getLayId(context,"xy_item_coupons_new"), parent, false));
    }

    /**
     * 视图处理
     */
    class CouponViewHolder extends BaseRecyclerAdapter<CouponBaseBean>.ItemViewHolder {

        TextView moneyView;
        TextView moneyDescriptionView;
        TextView moneyTagView;
        TextView nameView;
        TextView dateView;
        TextView useView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            // View ids are resolved by name through ResourceUtils once per holder, not on every
            // bind.
            moneyView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_money"));
            moneyTagView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_money_tag"));
            moneyDescriptionView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_money_description"));
            nameView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_name"));
            useView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_use"));
            dateView = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context,"tv_date"));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void setData(@NonNull CouponBaseBean data, int position, List<Object> payloads) {
            updateValueAndConditions(moneyView, moneyDescriptionView, moneyTagView, data);
            nameView.setText(data.getName());
            dateView.setText(getTime(data.getEnddate(), context));
            // The usage-scope text is built from the limit type and the bean's app list.
            useView.setText(TextFormatter.getCouponsInfo(context,data.getLimittype(), data.getApps()));
        }
    }
}
