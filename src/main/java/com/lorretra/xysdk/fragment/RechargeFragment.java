/*
 * Recharge screen that shows the amount to pay and the amount credited after rebate, and lets the
 * user pick a pay mode from a grid. After a confirmation dialog it runs PaymentTask with a
 * Handler. The handler turns each result code into a tip, an external payment activity, a QR
 * dialog or a back press. Activity results come back through onActivityResult under request code
 * 1, and QR results come through the PayResultListener methods. A success hides this page and
 * pushes a PayResultFragment through the shared FragmentChangeListener.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.listener.PayResultListener;
import com.lorretra.xysdk.adapter.PayModeAdapter;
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

public class RechargeFragment extends PagedFragment implements PayResultListener {

    private TextView backButton;
    private TextView titleView;
    private TextView outputView;
    private TextView inputView;
    private MyGridView payModeGrid;
    private TextView payButton;
    private LoadingView loadingView;

    private CommonEnsureDialog ensureDialog;

    // 支付结果页面
    private PayResultFragment payResultFragment;

    private PaymentInfo paymentInfo;
    private PayModeAdapter payModeAdapter;

    /**
     * A value of 1 selects monthly-card recharge, which changes the rebate type sent with the
     * payment; any other value means a plain recharge.
     */
    private int privilegeMode = 0;
    /**
     * Whole yuan: updatePayInfo converts it to fen, and updateData shows it after the currency
     * prefix.
     */
    private int rechargeAmount = 0;
    /**
     * A percentage, so 10 means ten percent extra is credited.
     */
    private float rebate = 0.f;

    /**
     * Receives PaymentTask results keyed by msg.what, with msg.obj as the payload string; every
     * message first hides the loading view shown before the task began.
     */
    @SuppressLint("HandlerLeak") private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingView.dismiss();
            switch (msg.what) {
                // 2002 launches the activity built by NavigationUtils.getPingPPIntent with the
                // payload; its result returns under request code 1.
                case 2002:
                    startActivityForResult(NavigationUtils.getPingPPIntent(context, (String) msg.obj), 1);
                    break;
                // An empty error string falls back to the generic network-error text, so a tip is
                // still shown.
                case 2029:
                    String error = (String) msg.obj;
                    if (TextUtils.isEmpty(error)) {
                        error = TextFormatter.getString(context, "xy_tips_network_error");
                    }
                    TipsHelper.showSideTips(context, error);
                    break;
                // Both QR codes open QrCodePayFragment with msg.what as its pay type, so its title
                // and icon follow the same 2000/2001 split; SdkState.lastChargeId must already
                // hold this charge's id.
                case 2000:
                case 2001:
                    QrCodePayFragment fragment = QrCodePayFragment.newInstance(getActivity(), msg.what,
                            (String) msg.obj, SdkState.lastChargeId);
                    fragment.setListener(RechargeFragment.this);
                    break;
                // 1989 opens a web charge page for the payload and the last charge id, which also
                // answers under request code 1.
                case 1989:
                    startActivityForResult(NavigationUtils.getH5ChargeWebIntent(context, (String) msg.obj, SdkState.lastChargeId), 1);
                    break;
                case 3001:
                    TipsHelper.showSideTipsById(context, "xy_tips_network_error");
                    break;
                case -18:
                    TipsHelper.showSideTipsById(context, "xy_tips_unauthenticated_never_pay");
                    break;
                case 3030:
                    TipsHelper.showSideTipsById(context, "xy_tips_coupons_disable_try_later");
                    break;
                // Code 3 leaves the page through the back button handler.
                case 3:
                    backButton.performClick();
                    break;
                default:
                    break;
            }
        }
    };

    public RechargeFragment() {
    }

    private String getCategory() {
        return (privilegeMode == 1) ? "monthrecharge" : "recharge";
    }

    private String getRequestedRebateType() {
        return (privilegeMode == 1) ? "month_recharge_privilege" : "recharge_rebate";
    }

    /**
     * Fills the fixed product and role fields; amount and custom info are left to updatePayInfo,
     * which updateData calls, so this must run before the first updateData.
     */
    private void initPayInfo() {
        paymentInfo = new PaymentInfo();
        // 商品名称
        paymentInfo.setProductName("逍遥币充值");
        // 开发者自定义外部订单号
        paymentInfo.setTradeno("开发者自定义外部订单号");
        // 商品描述
        paymentInfo.setProductBody("逍遥币充值");
        paymentInfo.setBalance(0);

        // 角色id
        paymentInfo.setRoleId("123456");
        // 服务器id
        paymentInfo.setServerId("123456789");
        // 服务器名称
        paymentInfo.setServerName("逍遥专服");
        // 角色等级
        paymentInfo.setRoleLevel("10");
        // 角色名称
        paymentInfo.setRoleName("逍遥君");
        // 当前vip等级
        paymentInfo.setVipLevel("1");
    }

    /**
     * @param userLevel      用户等级
     * @param privilegeMode  特权模式, 1 为月卡充值
     * @param rechargeAmount 价格
     * @param rebate         返利比例
     * @return 该Fragment实例
     */
    public static RechargeFragment newInstance(String userLevel, int privilegeMode, int rechargeAmount, float rebate) {
        Bundle args = new Bundle();
        args.putString("user_level", userLevel);
        args.putInt("privilege_mode", privilegeMode);
        args.putInt("recharge_amount", rechargeAmount);
        args.putFloat("rebate", rebate);

        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The confirm handler is bound only when the dialog is shown, so a second tap while it is
     * visible changes nothing.
     */
    private void onShowEnsureDialog() {
        if (null == ensureDialog) {
            ensureDialog = new CommonEnsureDialog(getContext());
        }
        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否确认支付？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks that bills should reload; the QR dialog's cancel path sets this back
                    // to false.
                    UserDataCache.setReloadBill(true);
                    ensureDialog.dismiss();

                    // Loading stays on until the handler receives PaymentTask's message, which
                    // dismisses it for any code.
                    loadingView.showLoading();

                    StatisticsReporter.clickStatistics(getContext(), "charge", "14", "");

                    // A new task is created for each confirmation, and the pay mode selected in
                    // payModeAdapter is read at this moment.
                    PaymentTask task = new PaymentTask(handler);
                    task.doPay(payModeAdapter.getSelectPayMode(), paymentInfo);
                }
            });
        }
    }

    /**
     * Nothing happens without a FragmentChangeListener. Both rows use the amount as formatted by
     * getUnsignedAmount: for rechargeAmount 30 and an output view showing 33, they read 30 and 33,
     * each followed by the coin suffix. The result page takes this page's index and listener, so
     * it can hide itself through the same host.
     */
    private void onShowPayResultFragment() {
        if (null != getFragmentChangeListener()) {
            // The result page is built on every success, with the amounts of this recharge.
            String amount = TextFormatter.getUnsignedAmount(rechargeAmount);
            payResultFragment = PayResultFragment.newInstance(0,
                    amount, TextFormatter.getString(context, "xy_recharge_product"),
                    TextFormatter.getString(context, "xy_to_the_account"),
                    amount + TextFormatter.getString(context, "xy_xyb_count"),
                    outputView.getText().toString() + TextFormatter.getString(context, "xy_xyb_count"));
            payResultFragment.setIndex(getIndex());
            payResultFragment.setFragmentChangeListener(fragmentChangeListener);
            getFragmentChangeListener().onFragmentShow(payResultFragment);
        }
    }

    /**
     * For rechargeAmount 30 the amount sent is 3000 fen; the rebate type follows privilegeMode.
     */
    private void updatePayInfo() {
        // 返利类型
        paymentInfo.setCustomInfo(getRequestedRebateType());
        // 支付数额（单位：分）
        paymentInfo.setAmount(rechargeAmount * 100);
    }

    @Override
    protected void getParameter(Bundle arguments) {
        arguments.getString("user_level");
        privilegeMode = arguments.getInt("privilege_mode");
        rechargeAmount = arguments.getInt("recharge_amount");
        rebate = arguments.getFloat("rebate");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        initPayInfo();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getFragmentChangeListener()) {
                    getFragmentChangeListener().onFragmentHide(RechargeFragment.this);
                }
            }
        });

        titleView.setText(TextFormatter.getString(getContext(), "xy_title_recharge"));

        // The button is disabled until a grid item is tapped, so confirmation is reachable only
        // after a pay mode is picked.
        payButton.setEnabled(false);

        payModeAdapter = new PayModeAdapter(false, context);
        payModeGrid.setAdapter(payModeAdapter);
        payModeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payModeAdapter.updateSelectPosition(position);
                payButton.setEnabled(true);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowEnsureDialog();
            }
        });

        // 更新一次数据
        updateData();
    }

    @Override
    protected void initView(View view) {
        backButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        outputView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_output_value"));
        inputView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_input_value"));
        payModeGrid = (MyGridView) view.findViewById(ResourceUtils.getWidgetId(context, "gv_payment_mode"));
        payButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
        loadingView = (LoadingView) view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_order");
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected String logTag() {
        return RechargeFragment.class.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 serves both the payment activity (2002) and the web charge page (1989);
        // any other code is ignored.
        switch (requestCode) {
            case 1:
                // A non-OK result code, no data, no extras or an empty pay_result all end quietly,
                // with no tip.
                if (Activity.RESULT_OK != resultCode || null == data) {
                    break;
                }
                Bundle bundle = data.getExtras();
                if (null == bundle) {
                    break;
                }
                String result = data.getExtras().getString("pay_result");
                if (TextUtils.isEmpty(result)) {
                    break;
                }

                switch (result) {
                    case "success":
                        onSuccess();
                        break;
                    case "cancel":    // 取消支付
                        TipsHelper.showSideTips(context, "取消支付");
                        break;
                    case "invalid":   // pingxx 未安装指定插件
                        TipsHelper.showSideTips(context, "未安装支付插件");
                        // Only pay mode 5 triggers the UnionPay plugin install; for other modes
                        // the user sees just the tip.
                        if (5 == payModeAdapter.getSelectPayMode()) {
                            UPPayAssistEx.installUPPayPlugin(context);
                        }
                        break;
                    case "fail":      // 失败。
                    // Any unknown result string is treated as a failure.
                    default:
                        TipsHelper.showSideTips(context, "支付失败，请重新尝试");
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure() {
    }

    /**
     * Shared by the activity-result success path and QrCodePayFragment; this page is hidden first,
     * then the result page is shown in its place.
     */
    @Override
    public void onSuccess() {
        backButton.performClick();
        onShowPayResultFragment();
    }

    /**
     * Only stores the values; the views and paymentInfo change when updateData next runs.
     */
    public void setCfg(String userLevel, int privilegeMode, int rechargeAmount, float rebate, boolean isVipInvalid) {
        this.privilegeMode = privilegeMode;
        this.rechargeAmount = rechargeAmount;
        this.rebate = rebate;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        inputView.setText(TextFormatter.getString(context, "xy_prefix_rmb_symbol") + rechargeAmount);
        // 加上返利后的到账数额
        outputView.setText(TextFormatter.getUnsignedAmount(rechargeAmount * (1 + rebate / 100)));
        loadingView.dismiss();
        // Keeps the order amount in step with the values just displayed.
        updatePayInfo();
    }
}
