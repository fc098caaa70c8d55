/*
 * Shows the outcome of a recharge or a payment. newInstance packs the type, the amount and two
 * label/value rows into arguments, and getParameter copies them into fields. initData wires the
 * buttons and calls updateData to fill the views. Both buttons end in onFragmentHide on the
 * listener inherited from PagedFragment, so the host decides what shows next. loadData asks the
 * server for account, level and coupon data.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

public class PayResultFragment extends PagedFragment {

    private TextView backButton;
    private TextView titleView;
    private TextView payResultView;
    private TextView costView;
    private TextView label1View;
    private TextView text1View;
    private TextView label2View;
    private TextView text2View;
    private TextView closeButton;

    /**
     * Stays -1 only if getParameter never runs; updateData sets the titles just for 0 and 1, so
     * any other value leaves the title and result text as laid out.
     */
    private int payType = -1;
    private String cost;
    private String label1;
    private String label2;
    private String text1;
    private String text2;

    public PayResultFragment() {

    }

    /**
     * @param type   支付类型, 0 充值, 1 支付
     * @param cost   消耗金额
     * @param label1 第一行标签
     * @param label2 第二行标签
     * @param text1  第一行内容
     * @param text2  第二行内容
     * @return 支付结果Fragment
     */
    public static PayResultFragment newInstance(int type, String cost,
                                                String label1, String label2,
                                                String text1, String text2) {
        // These keys must match the ones read in getParameter; cost is shown verbatim after the
        // currency prefix, so pass it already formatted.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("cost", cost);
        args.putString("label1", label1);
        args.putString("label2", label2);
        args.putString("text1", text1);
        args.putString("text2", text2);

        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void getParameter(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so absent arguments make this a recharge
        // result rather than keeping -1.
        payType = bundle.getInt("type");
        cost = bundle.getString("cost");
        label1 = bundle.getString("label1");
        label2 = bundle.getString("label2");
        text1 = bundle.getString("text1");
        text2 = bundle.getString("text2");
    }

    @Override
    protected void initData() {
        // With a null listener the back button does nothing and this page stays on screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != fragmentChangeListener) {
                    fragmentChangeListener.onFragmentHide(PayResultFragment.this);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reuses the back handler, so both buttons hide the page the same way.
                backButton.performClick();
            }
        });

        // updateData writes into the views assigned in initView, which must have run before this.
        updateData();
    }

    @Override
    protected void initView(View view) {
        // Widget ids are resolved by name through ResourceUtils rather than R constants, so these
        // names must match the ids in xy_fragment_pay_result.
        backButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        payResultView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_result"));
        costView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_cost"));
        label1View = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_label_1"));
        text1View = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_text_1"));
        label2View = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_label_2"));
        text2View = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_text_2"));
        closeButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_close_page"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_pay_result");
    }

    @Override
    protected void loadData() {
        // 请求账户信息
        ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(AccountResultBean result) {
            }
        });

        // 请求升级数据
        ServerApi.getLevelInfo(new ResultCallback<LevelResultBean>() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(LevelResultBean result) {
            }
        });

        // 拉取优惠券数据
        ServerApi.getCoupons(0, SdkState.validStatus,
                new ResultCallback<CouponOwnedInfo>() {
                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(CouponOwnedInfo result) {
                    }
                });
    }

    @Override
    protected String logTag() {
        return PayResultFragment.class.getName();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        // Type 0 shows the recharge title and success text, and 1 shows the payment ones;
        // RechargeFragment passes 0.
        if (0 == payType) {
            titleView.setText(TextFormatter.getString(getContext(), "xy_title_xyb_recharge"));
            payResultView.setText(TextFormatter.getString(getContext(), "xy_tips_recharge_success"));
        } else if (1 == payType) {
            titleView.setText(TextFormatter.getString(getContext(), "xy_title_xy_pay"));
            payResultView.setText(TextFormatter.getString(getContext(), "xy_tips_pay_success"));
        }
        // For cost "30" the view reads the currency prefix, a space, then 30; a null cost prints
        // as "null" through string concatenation.
        costView.setText(TextFormatter.getString(context, "xy_prefix_rmb_symbol") + " " + cost);
        // Labels and texts are set as given, so a null value leaves that view empty.
        label1View.setText(label1);
        label2View.setText(label2);
        text1View.setText(text1);
        text2View.setText(text2);
    }
}
