/*
 * Binds user gift-pack entries to RecyclerView rows and also offers static helpers that format
 * coupon text. The base adapter gets a null list at construction. onCreate inflates the row
 * layout, looked up by name, and onBind hands each bean to GiftViewHolder.setData. That fills the
 * row and wires a copy button that puts the gift code on the clipboard. The static helpers use no
 * adapter state, so other screens can call them for coupon rows.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

public class GiftAdapter extends BaseRecyclerAdapter<GiftbagEntity.UsergiftsBean> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * A single loader from ImageLoaderManager.getInstance, used by the holders to load row icons.
     */
    private ImageLoaderManager imageLoader;

    public GiftAdapter(Context context) {
        super(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, GiftbagEntity.UsergiftsBean usergiftsBean, List<Object> list) {
        // Only GiftViewHolder rows are filled; any other holder type is left unbound.
        if (holder instanceof GiftViewHolder) {
            ((GiftViewHolder) holder).setData(usergiftsBean, position, list);
        }
    }

    @Override
    protected ItemViewHolder onCreate(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at run time through ResourceUtils, so this name must
        // match a layout resource in the package.
        return new GiftViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_gifts_new"), parent, false));
    }

    /**
     * Builds the spend-threshold label from the value as given; for example, 50 gives "满50元可用".
     */
    public static String getConditions(int conditions) {
        return "满" + conditions + "元可用";
    }

    public static String getTime(long beginTime, Context context) {
        return TextFormatter.getString(context, "xy_prefix_period_validity") + TextFormatter.getDate(beginTime);
    }

    /**
     * Fills a coupon's value and spend-limit views; does nothing if the value or limit view is
     * null, but limitTagView and data are not checked.
     */
    @SuppressLint("SetTextI18n")
    public static void updateValueAndConditions(TextView valueView, TextView limitView, TextView limitTagView, CouponBaseBean data) {
        if (valueView == null || limitView == null) {
            return;
        }

        // A discount coupon shows the rate's first digit, a dot, then its second digit, so a rate
        // of 85 reads "8.5折", and both limit views are hidden.
        if(CouponBaseBean.discountType.equals(data.getCategory())){
            String rate = String.valueOf(data.getRate());
            valueView.setText(rate.substring(0, 1)+"."+rate.substring(1,2)+"折");
            limitTagView.setVisibility(View.GONE);
            limitView.setVisibility(View.GONE);
        }else if(CouponBaseBean.couponType.equals(data.getCategory())){

            // Both amounts are divided by 100 with integer division, so a reduce amount of 1050
            // shows "10" and an over amount of 5000 gives "满50元可用". A category that matches
            // neither constant leaves every view as it was.
            valueView.setText(String.valueOf(data.getReduceamount() / 100));
            limitView.setText(GiftAdapter.getConditions(data.getOveramount() / 100));
            limitView.setVisibility(View.VISIBLE);
            limitTagView.setVisibility(View.VISIBLE);
        }
    }

    class GiftViewHolder extends BaseRecyclerAdapter<GiftbagEntity.UsergiftsBean>.ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView date;
        TextView copyButton;
        TextView content;
        TextView method;

        public GiftViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(ResourceUtils.getWidgetId(context, "iv_app_icon"));
            name = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_app_name"));
            date = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_date"));
            copyButton = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_copy"));
            content = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_gift_content"));
            method = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_gift_use"));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void setData(@NonNull final GiftbagEntity.UsergiftsBean bean, int position, List<Object> list) {
            // Every field is rewritten on each bind, because a recycled holder would otherwise
            // still show the previous bean's content.
            imageLoader.displayImage(icon, bean.getIcon());
            name.setText(bean.getGameName() + "-" + bean.getGiftsName());
            // The expiry label is the bean's raw date string with "失效" appended; no date
            // formatting happens here.
            date.setText(bean.getDate() + "失效");
            content.setText(bean.getContent());
            method.setText(bean.getMethod());

            // Each bind sets a new listener, replacing the old one. It captures this bean, so a
            // click copies the code of the gift the row currently shows.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) copyButton.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText(bean.getCode());
                    // Confirms the copy with a short toast whose text is looked up by resource
                    // name.
                    Toast.makeText(context, TextFormatter.getString(copyButton.getContext(), "xy_tips_copy_success"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
