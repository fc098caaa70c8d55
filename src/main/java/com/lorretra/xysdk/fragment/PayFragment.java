/*
 * Runs a payment screen. It shows the player's balance, lets them pick a payment mode and a
 * coupon, works out the amount due after an optional internal rebate and the coupon, and starts a
 * PaymentTask once the player confirms. On the first load it fetches the account, the coupons and
 * the rebate; each callback posts back to the UI thread and re-runs selectOptimalCoupons,
 * updateCouponsContainer and updateCostContainer, which all read the shared fields selectedCoupon
 * and internalRebate. Payment outcomes arrive either as Message codes on payHandler or as activity
 * results, and both routes end in onSuccess or onFailure. payResultCode collects the outcome and
 * is passed to SdkState.payCallback when the view is destroyed.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.PayResultListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the listener for the coupon list and for the QR-code payment page, so both can
 * report back into the same selection and result state.
 */
public class PayFragment extends PagedFragment implements CouponFragment.CouponSelectListener, PayResultListener {
    /**
     * Static, so it is shared by every instance for the life of the process: coupon id maps to the
     * epoch-millisecond time when the freeze ends. Expired entries are only dropped when
     * removeFreezeCoupon runs into them.
     */
    private static final Map<Integer, Long> FROZEN_COUPONS = new HashMap();
    private RechargeFragment2 rechargeFragment;
    private PayResultFragment payResultFragment;
    private CommonEnsureDialog ensureDialog;
    private PayModeAdapter paymentModeAdapter;
    private CouponBaseBean selectedCoupon; // 当前选中的优惠券
    private View.OnClickListener couponClickListener;
    private TextView backButton, titleView, amountView, productNameView, couponInfoView, couponArrowView, reduceView, payValueView,
            remainingInfoView, rebateView, rebateTitleView, rechargeButton, payButton;
    private LinearLayout couponsContainer; // 优惠券容器
    private MyGridView paymentModeGrid; // 支付方式容器
    private LoadingView loadingView;
    private CouponFragment couponListFragment;
    /**
     * Starts at 204 and is overwritten as the flow goes on: 205 on errors, failure or cancel, 203
     * when an external or QR payment flow is opened, 202 when the result page is shown. Only the
     * last value reaches the callback.
     */
    private int payResultCode = 204;
    /**
     * Percentage of the list price that is charged, so 80 means paying 80%. 0 means no rebate, and
     * each price calculation checks for > 0 before applying it.
     */
    private double internalRebate = 0D; // 内部折扣，百分比

    /**
     * Passes the value through TextFormatter.getUnsignedAmount and parses that string as a
     * BigDecimal, so the formatter must return a plain number. It then rounds half-up to two
     * places. Zero returns at once without formatting.
     */
    public static double convertRate2Decimal(double value) {
        if(value == 0D) return 0D;
        BigDecimal decimal = new BigDecimal(TextFormatter.getUnsignedAmount(value));
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }
    /**
     * Ids of 0 or below are ignored, so the "0" used for "no coupon" is never stored. The freeze
     * ends 30*60*1000 = 1,800,000 ms from now, and freezing the same id again pushes the end time
     * later.
     */
    private void freezeCoupon(int ticketId) {
        if(ticketId <= 0) return;
        FROZEN_COUPONS.put(ticketId, System.currentTimeMillis() + 30 * 60 * 1000L);//冻结30分钟
    }
    /**
     * The balance is held in hundredths, so 1234 shows as the formatted form of 12.34. Zero or
     * negative balances show as 0.0.
     */
    private String getAmount() {
        int xyMoney = UserDataCache.xyMoney;
        return TextFormatter.getUnsignedAmount(xyMoney > 0 ? xyMoney / 100.0 : 0.0);
    }

    /**
     * Takes the list from UserDataCache, removes any coupon that is still frozen, and returns that
     * same list object; null passes straight through.
     */
    private List<CouponBaseBean> getValidCoupon() {
        List<CouponBaseBean> list = UserDataCache.getCouponsList();
        removeFreezeCoupon(list);
        return list;
    }

    /**
     * Mode 0 is paying from the in-app balance; the coupon and cost logic treat this mode as
     * unable to take a coupon.
     */
    private boolean isSelectXyPay() { return paymentModeAdapter.getSelectPayMode() == 0; }

    public static PayFragment newInstance() {
        Bundle args = new Bundle();
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Reports the final payResultCode only if the host has registered a callback.
     */
    private void onPayCallback() {
        PayCallbackListener callback = SdkState.payCallback;
        if(callback != null) callback.onPayFinished(payResultCode);
    }

    /**
     * The price handed to the coupon list is the rebated price rounded up to whole cents, e.g. 999
     * at 80% -> 800, so threshold coupons are judged on what is actually charged.
     */
    private void onShowCouponList() {
        // Without a fragment-change listener there is nowhere to show the list, so the click does
        // nothing.
        if(fragmentChangeListener != null) {
            // -1 tells the coupon list that nothing is preselected.
            int ticketId = (selectedCoupon == null) ? -1 : selectedCoupon.getId();
            int productPrice  = (internalRebate > 0D) ? (int) Math.ceil(SdkState.paymentInfo.getAmount() * (internalRebate / 100D)) : SdkState.paymentInfo.getAmount();
            // The coupon list fragment is built once, one page deeper than this one. Later visits
            // reuse it and push fresh coupons, the selection and the price into it before showing
            // it again.
            if(couponListFragment == null) {
                couponListFragment = CouponFragment.newInstance(ticketId, productPrice);
                couponListFragment.setIndex(getIndex()+1);
                couponListFragment.setFragmentChangeListener(fragmentChangeListener);
                couponListFragment.setSelectListener(this);
            }
            else {
                couponListFragment.syncData(getValidCoupon());
                couponListFragment.setTicketId(ticketId);
                couponListFragment.setProductPrice(productPrice);
                couponListFragment.updateData();
            }
            fragmentChangeListener.onFragmentShow(couponListFragment);
        }
    }
    /**
     * The dialog is created once and reused. The confirm listener is set again each time it is
     * shown, so it always reads the current mode and coupon.
     */
    private void onShowEnsureDialog() {
        if(ensureDialog == null) {
            ensureDialog = new CommonEnsureDialog(getContext());
        }
        if(!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否确认支付？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, the bill is marked for reload and loading is shown; the result
                    // comes back through payHandler.
                    UserDataCache.setReloadBill(true);
                    ensureDialog.dismiss();
                    loadingView.showLoading();
                    StatisticsReporter.clickStatistics(getContext(), "pay", "14", "");
                    PaymentTask paymentTask = new PaymentTask(payHandler);
                    // "0" is sent when no coupon is chosen.
                    String couponId = selectedCoupon == null ? "0" : String.valueOf(selectedCoupon.getId());
                    paymentTask.doPay(paymentModeAdapter.getSelectPayMode(), SdkState.paymentInfo, couponId);
                    // The coupon is frozen as soon as the request is sent, so it is left out of
                    // later coupon lists for 30 minutes. For "0", parseInt gives 0, which
                    // freezeCoupon ignores.
                    freezeCoupon(Integer.parseInt(couponId));
                }
            });
        }
    }
    /**
     * The amount is converted from hundredths for display, e.g. 999 -> 9.99. The result page takes
     * the same index as this page, so it stands in for it rather than stacking above it. Without a
     * listener the activity is finished instead, and payResultCode becomes 202 either way.
     */
    private void onShowPayResultFragment() {
        if(fragmentChangeListener != null) {
            if(payResultFragment == null) {
                payResultFragment = PayResultFragment.newInstance(1, TextFormatter.getUnsignedAmount(SdkState.paymentInfo.getAmount()/100.0),
                        TextFormatter.getString(context,"xy_role_name"), TextFormatter.getString(context,"xy_product_name"),
                        SdkState.paymentInfo.getRoleName(), SdkState.paymentInfo.getProductName());
                payResultFragment.setIndex(getIndex());
                payResultFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(payResultFragment);
        }
        else getActivity().finish();
        payResultCode = 202;
    }
    /**
     * The recharge page is created once, one index deeper, and opened in recharge mode through
     * newInstance(true).
     */
    private void onShowRecharge() {
        if(fragmentChangeListener != null) {
            if(rechargeFragment == null) {
                rechargeFragment = RechargeFragment2.newInstance(true);
                rechargeFragment.setIndex(getIndex() + 1);
                rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(rechargeFragment);
        }
    }

    /**
     * Walks the list backwards so removing an item does not shift the items still to be checked.
     * An expired freeze is dropped from the map and its coupon kept; a coupon still frozen is
     * removed from the list.
     */
    private void removeFreezeCoupon(List<CouponBaseBean> original) {
        if(original == null || original.isEmpty() || FROZEN_COUPONS == null || FROZEN_COUPONS.isEmpty()) return;
        boolean isRemove = false;
        long current = System.currentTimeMillis();
        for (int i=original.size()-1; i>=0; --i) {
            int ticketId = original.get(i).getId();
            if(!FROZEN_COUPONS.containsKey(ticketId)) continue;
            long freezeTime = FROZEN_COUPONS.get(ticketId);
            if(freezeTime < current) {
                FROZEN_COUPONS.remove(ticketId);
                isRemove = true;
            }
            else original.remove(i);
        }
        // If any freeze expired, the coupons are fetched again. That refetch ends in
        // selectOptimalCoupons, which runs this method again, but the expired entries are already
        // gone, so it does not fetch a second time.
        if(isRemove) syncCouponsData();
    }

    /**
     * Only asks the server when UserDataCache says the account is stale. On success the balance
     * view is refreshed from UserDataCache.xyMoney on the UI thread; a failure leaves the view as
     * it is.
     */
    private void requestAccount() {
        if(UserDataCache.needUpdateAccount()) {
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onFailure(int status, String message) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                @Override
                public void onSuccess(AccountResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            amountView.setText(getAmount());
                        }
                    });
                }
            });
        }
    }

    /**
     * A null list means coupons were never fetched, so loading is shown and the fetch's callback
     * does the selection. Otherwise the cached list is used at once.
     */
    private void requestCouponsData() {
        if(UserDataCache.getCouponsList() == null) {
            loadingView.showLoading();
            syncCouponsData();
        }
        else selectOptimalCoupons(); //自动选择优惠券
    }

    /**
     * Receives the outcome codes posted by PaymentTask on the main thread. Error codes set 205 and
     * show a tip. 2003 goes straight to success. 1989 and 2002 open an external page with request
     * code 1, which onActivityResult handles. 2000 and 2001 open the QR-code page with this
     * fragment as its listener. Codes not listed only hide the loading view.
     */
    @SuppressLint("HandlerLeak")
    private final Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Intent intent;
            // Runs before the switch, so the loading view is hidden for every code, including ones
            // the switch does not handle.
            loadingView.dismiss();
            switch (message.what) {
                case 3002:
                    payResultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_pay_error_please_contact_service");
                    break;
                case 3001:
                    payResultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_network_error");
                    break;
                case 3003:
                    payResultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_pay_error_please_try_again");
                    break;
                case -18:
                    payResultCode = 205;
                    TipsHelper.showCenterTipsById(context,"xy_tips_unauthenticated_never_pay");
                    break;
                case 2003:
                    onSuccess();
                    break;
                case 2029:
                    // A server message carried in message.obj is shown if it is not empty;
                    // otherwise the network-error text is used.
                    TipsHelper.showCenterTips(context, (TextUtils.isEmpty((String) message.obj) ? TextFormatter.getString(context, "xy_tips_network_error") : (String) message.obj));
                    payResultCode = 205;
                    break;
                case 1989:
                    intent = NavigationUtils.getH5ChargeWebIntent(context, (String) message.obj, SdkState.lastChargeId);
                    payResultCode = 203;
                    // Request code 1 matches the check in onActivityResult, which turns the
                    // returned pay_result into success or failure.
                    startActivityForResult(intent, 1);
                    break;
                case 2002: // ping++
                    intent = NavigationUtils.getPingPPIntent(context, (String) message.obj);
                    payResultCode = 203;
                    startActivityForResult(intent, 1);
                    break;
                case 2000:
                case 2001:
                    payResultCode = 203;
                    QrCodePayFragment.newInstance(getActivity(),message.what,(String)message.obj, SdkState.lastChargeId).setListener(PayFragment.this);
                    break;
                case 3:
                    // Leaves this page by running the back button's own handler.
                    backButton.performClick();
                    break;
                case 3030:
                    TipsHelper.showCenterTipsById(context, "xy_tips_coupons_disable_try_later");
                    payResultCode = 205;
                    break;
            }
        }
    };

    /**
     * Picks a default coupon by comparing what each kind would save. It only sets selectedCoupon,
     * so callers must redraw with updateCouponsContainer and updateCostContainer.
     */
    private void selectOptimalCoupons() {
        if(! SdkState.couponFeatureEnabled) {
            selectedCoupon = null;
            return;
        }
        List<CouponBaseBean> list = getValidCoupon();
        if(list == null || list.isEmpty()) {
            selectedCoupon = null;// 没有可用的优惠券
            return;
        }

        // The price is after the rebate, rounded up to a whole hundredth, e.g. 999 at 80 ->
        // ceil(799.2) = 800, so a coupon's threshold is judged on the amount actually charged.
        int price = (internalRebate > 0D) ? (int) Math.ceil(SdkState.paymentInfo.getAmount() * (internalRebate / 100D)) : SdkState.paymentInfo.getAmount();
        int discountIdx = -1, couponIdx = -1, reduceAmount = 0;
        // Starting at 100 means a discount coupon counts only if its rate is below 100. On equal
        // rates or equal reductions, the earlier coupon in the list is kept.
        int optimalRate = 100;
        CouponBaseBean couponBean;
        for (int i=0;i<list.size();++i) {
            couponBean = list.get(i);
            if(CouponBaseBean.discountType.equals(couponBean.getCategory())) {
                if(couponBean.getRate() < optimalRate) {
                    optimalRate = couponBean.getRate();
                    discountIdx = i;
                }
            }
            else if(CouponBaseBean.couponType.equals(couponBean.getCategory())) {
                // A reduction coupon qualifies only if the price reaches its threshold and it
                // saves more than the best one so far. Starting from 0, a zero reduction is never
                // picked.
                if((price >= couponBean.getOveramount()) && (couponBean.getReduceamount() > reduceAmount)) {
                    couponIdx = i;
                    reduceAmount = couponBean.getReduceamount();
                }
            }
        }

        if(discountIdx < 0 && couponIdx < 0) {
            selectedCoupon = null;
            return;
        }
        else if(discountIdx < 0 && couponIdx >= 0) {
            selectedCoupon = list.get(couponIdx);
        }
        else if(couponIdx < 0 && discountIdx >= 0) {
            selectedCoupon = list.get(discountIdx);
        }
        else {
            // When both kinds qualify, the saving in hundredths is compared, e.g. price 800 at
            // rate 85 saves 120, which beats a reduction of 100. On a tie the reduction coupon
            // wins.
            double dPrice = price;
            double discountSaving = dPrice * (100 - optimalRate) / 100.0;/** 折扣优惠的金额 **/
            boolean isOfferRebate = (discountSaving > reduceAmount); /** 折扣优惠大于满减优惠 **/
            selectedCoupon = list.get(isOfferRebate ? discountIdx : couponIdx);
        }
    }

    /**
     * Fetches the first page of coupons with SdkState.validStatus. The result is not read here:
     * both success and failure hide loading and re-run the selection, which reads from
     * UserDataCache.
     */
    private void syncCouponsData() {
        ServerApi.getCoupons(0, SdkState.validStatus, new ResultCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(CouponOwnedInfo result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons(); //自动选择优惠券
                    }
                });
            }
            @Override
            public void onFailure(int status, String message) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons(); //自动选择优惠券
                    }
                });
            }
        });
    }

    /**
     * Works in hundredths and divides by 100 for display. The rebate is applied first and rounded
     * up, and the coupon is applied to that rebated price. discount holds the rebate's saving,
     * e.g. 999 at 80 -> 800, so discount = 1.99.
     */
    @SuppressLint("SetTextI18n")
    private void updateCostContainer() {
        int price = SdkState.paymentInfo.getAmount();
        if(selectedCoupon != null && !isSelectXyPay()){
            reduceView.setVisibility(View.VISIBLE);
            double dPrice = price;
            double discount = 0D;
            if(internalRebate > 0D) {
                dPrice = Math.ceil(dPrice * (internalRebate / 100D));// 向上取整
                discount = (price - dPrice) / 100D;
            }
            if(selectedCoupon != null) {
                if(CouponBaseBean.discountType.equals(selectedCoupon.getCategory())) {
                    // Trace for price 800 at rate 85: 800*85 = 68000, then /100 gives 680, and the
                    // pay view shows 680/100 = 6.8.
                    double discountedPrice = dPrice * selectedCoupon.getRate();
                    discountedPrice = convertRate2Decimal(discountedPrice / 100D);
                    payValueView.setText(String.valueOf(convertRate2Decimal(discountedPrice / 100D)));
                    // The saving (coupon plus rebate) is shown with a leading minus sign, e.g.
                    // 800 - 680 -> "-1.2".
                    reduceView.setText("-" + convertRate2Decimal((dPrice - discountedPrice) / 100D + discount));
                }
                else if(CouponBaseBean.couponType.equals(selectedCoupon.getCategory())) {
                    // The reduction is taken from the rebated price, e.g. 800 minus 100 shows 7.0
                    // to pay; the saving shown adds the rebate's saving to the coupon's.
                    payValueView.setText(String.valueOf(convertRate2Decimal((dPrice - selectedCoupon.getReduceamount()) / 100D)));
                    reduceView.setText("-" + convertRate2Decimal((selectedCoupon.getReduceamount()) / 100D + discount ));
                }
            }
            else{
                payValueView.setText(String.valueOf(dPrice / 100D));
                reduceView.setText(String.valueOf(discount));
            }
        }
        else {
            // With no coupon in play (none chosen, or balance mode), the saving row is hidden and
            // only the price is shown, rebated and rounded up if there is a rebate.
            if(internalRebate == 0D) {
                reduceView.setVisibility(View.GONE);
                payValueView.setText(String.valueOf(convertRate2Decimal(price / 100D)));
            }
            else {
                double dPrice = Math.ceil(price * (internalRebate / 100D));// 向上取整
                reduceView.setVisibility(View.GONE);
                payValueView.setText(String.valueOf(convertRate2Decimal(dPrice / 100D)));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCouponsContainer() {
        int color = ResourceUtils.getColorID(context, "xy_theme_green");
        int grayColor = ResourceUtils.getColorID(context, "xy_gray");
        couponInfoView.setTextColor(getResources().getColor(grayColor));
        couponsContainer.setOnClickListener(null);
        couponArrowView.setVisibility(View.INVISIBLE);
        if(isSelectXyPay() || !SdkState.couponFeatureEnabled){
            couponInfoView.setText(TextFormatter.getString(context, "xy_tips_currently_unavailable"));
        }
        else{
            List<CouponBaseBean> list = getValidCoupon();
            if(list == null || list.isEmpty()) {
                couponInfoView.setText(TextFormatter.getString(context, "xy_tips_no_coupons"));
            }
            else{
                couponsContainer.setOnClickListener(couponClickListener);
                couponArrowView.setVisibility(View.VISIBLE);
                if(selectedCoupon != null) {
                    couponInfoView.setTextColor(getResources().getColor(color));
                    if(CouponBaseBean.discountType.equals(selectedCoupon.getCategory())) {//使用折扣券
                        // Shows the rate in tenths as "X.Y折", e.g. 85 -> "8.5折券", 5 -> "0.5折券".
                        couponInfoView.setText("已使用" + selectedCoupon.getRate() / 10D + "折券");
                    }
                    else if(CouponBaseBean.couponType.equals(selectedCoupon.getCategory())) {//使用代金券
                        // Integer division drops the fraction, e.g. threshold 1050 and reduction
                        // 150 show as "满10减1".
                        couponInfoView.setText("已使用满" + selectedCoupon.getOveramount()/100 + "减"+selectedCoupon.getReduceamount()/100);
                    }
                }
                else couponInfoView.setText(TextFormatter.getString(context, "xy_tips_no_use_coupon"));
            }
        }
    }

    @Override
    protected void getParameter(Bundle args){

    }

    @Override
    protected void initData() {
        // Saved in a field so updateCouponsContainer can attach or detach it as coupons become
        // usable.
        couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowCouponList();
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragmentChangeListener != null) fragmentChangeListener.onFragmentHide(PayFragment.this);
            }
        });

        titleView.setText(TextFormatter.getString(getContext(), "xy_title_xy_pay"));
        amountView.setText(getAmount());
        productNameView.setText(SdkState.paymentInfo.getProductName());
        rechargeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowRecharge();
            }
        });
        // Stays disabled until checkRemainingSum runs, which happens when a mode is picked or when
        // updateData is called.
        payButton.setEnabled(false);

        paymentModeAdapter = new PayModeAdapter(SdkState.rechargeFeatureEnabled,context);
        paymentModeGrid.setAdapter(paymentModeAdapter);
        paymentModeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored first because the three update calls read
                // getSelectPayMode.
                paymentModeAdapter.updateSelectPosition(position);
                updateCouponsContainer();
                updateCostContainer();
                checkRemainingSum();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowEnsureDialog();
            }
        });
    }

    @Override
    protected void initView(View v) {
        backButton = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        amountView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        productNameView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_product_name"));
        couponsContainer = (LinearLayout) v.findViewById(ResourceUtils.getWidgetId(context, "container_coupons_info"));
        couponInfoView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_coupon_info"));
        couponArrowView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "btn_arrow"));
        reduceView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_reduce"));
        payValueView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_value"));
        remainingInfoView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_remaining_info"));
        rechargeButton = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "btn_recharge"));
        paymentModeGrid = (MyGridView)v.findViewById(ResourceUtils.getWidgetId(context, "gv_payment_mode"));
        payButton = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
        loadingView = (LoadingView)v.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        rebateView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
        rebateTitleView = (TextView)v.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate_title"));
    }

    @Override
    protected int layoutId() {
        // The layout and the view ids in initView are looked up by resource name through
        // ResourceUtils, not through generated R constants.
        return ResourceUtils.getLayId(context, "xy_fragment_pay");
    }

    @Override
    protected void loadData() {
        // The requests fire only once the views exist, and only on the first load. The three
        // requests run independently, so their callbacks can arrive in any order, and each one
        // redraws only what it affects.
        if(!viewInitialized) return;
        if(firstLoad) {
            requestAccount();
            requestCouponsData();
            requestInternalRebate();
            firstLoad = false;
        }
    }

    @Override
    protected String logTag() { return PayFragment.class.getName();}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, as started by payHandler, and only RESULT_OK with extras are
        // handled; anything else leaves the state unchanged.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                if(data.getExtras() != null) {
                    String result = data.getExtras().getString("pay_result");
                    // An empty or missing pay_result is ignored, with no tip and no change to
                    // payResultCode.
                    if(TextUtils.isEmpty(result)) return;
                    switch(result) {
                        case "success": // 成功
                            onSuccess();
                            break;
                        case "fail": // 失败
                        // Any value not listed is treated like "fail".
                        default:
                            TipsHelper.showCenterTips(context,"支付失败，请重新尝试");
                            onFailure();
                            break;
                        case "cancel": // 取消
                            TipsHelper.showCenterTips(context,"取消支付");
                            onFailure();
                            break;
                        case "invalid": // 未安装支付插件
                            TipsHelper.showCenterTips(context,"未安装支付插件");
                            // The UnionPay plugin is offered for install only when mode 5 is
                            // selected.
                            if (5 == paymentModeAdapter.getSelectPayMode()) {
                                UPPayAssistEx.installUPPayPlugin(context);
                            }
                            onFailure();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Besides refreshing the display, the selected coupon id (or "0") is stored in
     * AccountData.couponId.
     */
    @Override
    public void onCouponSelect(CouponBaseBean bean) {
        // Passing null clears the selection; onFailure uses this to drop the coupon after a failed
        // payment.
        selectedCoupon = bean;
        updateCouponsContainer();
        updateCostContainer();
        if(selectedCoupon == null) AccountData.couponId = "0";
        else AccountData.couponId = String.valueOf(selectedCoupon.getId());
    }

    @Override
    public void onDestroyView() {
        // Reports the result before the view is torn down, so the host is told once each time this
        // view is destroyed.
        onPayCallback();
        super.onDestroyView();
    }

    @Override
    public void onFailure() {
        payResultCode = 205;
        // Also resets AccountData.couponId to "0" and redraws both the coupon row and the price.
        onCouponSelect(null);
    }

    @Override
    public void onSuccess() {
        onShowPayResultFragment();
    }

    /**
     * internalRebate is set on the callback's thread before the UI work is posted. Only a positive
     * rebate shows the rebate row and re-runs the selection and redraws, since coupon thresholds
     * and prices change with it; e.g. 80 shows as "8.0折".
     */
    public void requestInternalRebate() {
        ServerApi.getInternalRebate(new ResultCallback<Integer>() {
            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
            }
            @Override
            public void onSuccess(Integer result) {
                super.onSuccess(result);
                internalRebate = result;
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(internalRebate > 0D) {
                            rebateView.setVisibility(View.VISIBLE);
                            rebateTitleView.setVisibility(View.VISIBLE);
                            selectOptimalCoupons(); //自动选择优惠券
                            updateCouponsContainer();
                            updateCostContainer();
                            updateData();
                            rebateView.setText(internalRebate/10D+"折");
                        }
                        else {
                            rebateView.setVisibility(View.GONE);
                            rebateTitleView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * First resets to the "enough money" state, then for balance mode compares xyMoney with the
     * rebated price, which is not rounded here, e.g. 999 at 80 -> 799.2, so a balance of 799 is
     * not enough. In that case the pay button is disabled and the recharge link is shown. Other
     * modes always leave pay enabled.
     */
    private void checkRemainingSum() {
        remainingInfoView.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.GONE);
        payButton.setEnabled(true);
        if(isSelectXyPay()) {
            double amount = SdkState.paymentInfo.getAmount();
            if(internalRebate != 0D) amount = amount * (internalRebate / 100D);
            if(UserDataCache.xyMoney < amount) {
                remainingInfoView.setVisibility(View.VISIBLE);
                rechargeButton.setVisibility(View.VISIBLE);
                payButton.setEnabled(false);
            }
        }
    }

    @Override
    public void updateData() {
        amountView.setText(getAmount());
        checkRemainingSum();
    }
}
