/*
 * Transparent dialog that lists the coupons it is given and closes itself five seconds after show.
 * updateData turns maps of strings into CouponBaseBean objects and passes them to addData, which
 * fills a non-selectable CouponAdapter and sets the count line. dismiss runs whether it comes from
 * the close button, the timer or a caller. It cancels the timer and, when the login flag is set,
 * either starts IDActivity if SdkState.needVerifyId() is true or reports login code 200 through
 * SdkState.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.adapter.CouponAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.common.CountDownTimer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/********************************************************************
** 描述 ：优惠券提示
 *********************************************************************/
public class PushCouponsDialog extends BaseAlertDialog {

    /**
     * Set only by the two-argument updateData; when it is true, dismiss continues the login flow.
     */
    private Boolean isLogin = false;
    private TextView count;
    private TextView closeBtn;
    private ListView listView;
    private CouponAdapter couponsAdapter;
    /**
     * Non-null only between show and dismiss.
     */
    private CountDownTimer downTimer;

    public PushCouponsDialog(Context context) {
        super(context, "XYSDKHintDialogTransparent");
    }

    @SuppressLint("SetTextI18n")
    public void addData(List<CouponBaseBean> coupons) {
        // couponsAdapter is created in initData, so initData must have run before this. The count
        // uses the size of this list, so three coupons give 获得3张优惠券.
        couponsAdapter.addAll(coupons, true);
        count.setText("获得" + coupons.size() + "张优惠券");
    }

    @Override
    public void dismiss() {
        // Cancelling and clearing the timer first means a manual close stops the pending
        // auto-dismiss. When the timer itself calls dismiss, it is cancelled after it has finished
        // and then cleared.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (isLogin) {
            // IDActivity gets the extras parent "couponsDialog-ID" and type 3; otherwise the login
            // callback receives 200.
            if (SdkState.needVerifyId()) {
                Intent intent = new Intent(SdkState.activity, IDActivity.class);
                intent.putExtra("parent", "couponsDialog-ID");
                intent.putExtra("type", 3);
                SdkState.activity.startActivity(intent);
            } else {
                SdkState.onLoginCallback(200);
            }
        }
        super.dismiss();
    }

    @Override
    public String getLayout() {
        return "xy_dialog_push_coupons";
    }

    @Override
    public void initData() {
        // A new adapter is created on each call, so calling initData again drops any coupons added
        // before.
        couponsAdapter = new CouponAdapter(getContext());
        listView.setAdapter(couponsAdapter);
        couponsAdapter.setCanSelect(false);
    }

    @Override
    protected void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initView(Window window) {
        count = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_count"));
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        listView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "lv_coupons"));
    }

    @Override
    public void show() {
        super.show();

        // 模态框取消 5s 后消失
        StatisticsReporter.detailStatistics(getContext(), "coupon_login", "login");
        // Runs 5000 ms in total with 1000 ms ticks. onTick does nothing and onFinish dismisses the
        // dialog. The statistic above is reported on every show.
        downTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                PushCouponsDialog.this.dismiss();
            }
        }.start();
    }

    /**
     * Each map becomes one coupon. Text fields are copied as they are, possibly null, and ticketid
     * becomes the coupon id. Numeric fields are parsed only when present and non-empty; otherwise
     * the bean keeps its default. For example, overamount "100" and reduceamount "10" with no rate
     * set those two values and leave rate unset. A non-numeric value throws NumberFormatException,
     * and then nothing is added.
     */
    public void updateData(ArrayList<Map<String, String>> giftList) {
        List<CouponBaseBean> coupons = new LinkedList<>();
        for (Map<String, String> resultMap : giftList) {
            CouponBaseBean coupon = new CouponBaseBean();
            coupon.setName(resultMap.get("name"));
            coupon.setCategory(resultMap.get("category"));
            coupon.setLimittype(resultMap.get("limittype"));

            final String overamount = resultMap.get("overamount");
            if (!TextUtils.isEmpty(overamount)) {
                coupon.setOveramount(Integer.parseInt(overamount));
            }
            final String reduceamount = resultMap.get("reduceamount");
            if (!TextUtils.isEmpty(reduceamount)) {
                coupon.setReduceamount(Integer.parseInt(reduceamount));
            }
            final String rate = resultMap.get("rate");
            if (!TextUtils.isEmpty(rate)) {
                coupon.setRate(Integer.parseInt(rate));
            }

            final String enddate = resultMap.get("enddate");
            if (!TextUtils.isEmpty(enddate)) {
                coupon.setEnddate(Integer.parseInt(enddate));
            }

            final String ticketid = resultMap.get("ticketid");
            if (!TextUtils.isEmpty(ticketid)) {
                coupon.setId(Integer.parseInt(ticketid));
            }

            coupons.add(coupon);
        }

        addData(coupons);
    }

    /**
     * The flag is set before the data is added, so a later dismiss sees it.
     */
    public void updateData(ArrayList<Map<String, String>> giftList, boolean login) {
        isLogin = login;
        updateData(giftList);
    }
}
