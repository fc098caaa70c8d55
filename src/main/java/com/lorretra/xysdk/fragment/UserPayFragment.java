/*
 * Drives a recharge page: it builds price and pay-method selectors, loads first-pay and rebate
 * data from the server, shows how many coins a chosen price yields, and starts a payment. initData
 * fetches the rebate info, then the level info, and only then builds the price list and rebate
 * display on the UI thread. Picking a price or method runs checkItemSelected, which starts payment
 * at once for modes 2 and 4 and otherwise shows a pay button. PaymentTask reports back through
 * messageHandler, which either shows a QR code and starts a PayPollTask or opens a payment
 * activity whose result returns through onActivityResult. The shared paymentInfo, rebateMode and
 * firstPaid decide the amount, the custom info sent and the coin figure shown.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.PayPollTask;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.QrCodeGenerator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;
import com.lorretra.xysdk.view.PayActionItemView;
import com.lorretra.xysdk.view.PayPriceItemView;

import java.util.LinkedList;
import java.util.List;

public class UserPayFragment extends PagedFragment implements PayPriceItemView.PriceCheckListener, PayPollTask.PayPollListener, PayActionItemView.ActionCheckListener {
    /**
     * Receives PaymentTask results: msg.what picks the branch and msg.obj carries a string
     * payload. A Handler built with no Looper binds to the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shared by the QR, H5 and ping++ branches, each of which reads it from msg.obj.
            String payData;
            switch (msg.what) {
                // Codes -18, 3030 and 3001 only show a fixed side tip looked up by resource name,
                // then stop.
                case -18:
                    TipsHelper.showSideTipsById(getContext(), "xy_tips_unauthenticated_never_pay");
                    return;
                case 3030:
                    TipsHelper.showSideTipsById(getContext(), "xy_tips_coupons_disable_try_later");
                    return;
                case 3001:
                    TipsHelper.showSideTipsById(getContext(), "xy_tips_network_error");
                    return;
                case 2029:
                    // Code 2029 carries its own message text. A null or empty text falls back to
                    // the network-error tip, so a tip is always shown.
                    String errorTips = (String) msg.obj;
                    if (TextUtils.isEmpty(errorTips)) {
                        errorTips = TextFormatter.getString(getContext(), "xy_tips_network_error");
                    }
                    TipsHelper.showSideTips(getContext(), errorTips);
                    return;
                case 2000:
                case 2001:
                    // 二维码支付
                    payData = (String) msg.obj;
                    // 把二维码展示出来
                    int qrSizeId = ResourceUtils.getDimenId(getContext(), "new1600_user_pay_qr_size");
                    // The side length comes from a dimension resource, so the bitmap fits the
                    // layout slot on every screen density.
                    Bitmap bm = QrCodeGenerator.
                            createQRCode(payData, getContext().getResources().getDimensionPixelSize(qrSizeId), 2);
                    qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    qrImage.setImageBitmap(bm);
                    qrImage.setVisibility(View.VISIBLE);
                    // Each QR result starts a new poll task tied to the current token; the earlier
                    // task is stopped first.
                    if (pollTask != null) {
                        pollTask.setStopFlag();
                    }
                    // The poll uses SdkState.lastChargeId as it stands when this message is
                    // handled.
                    pollTask = new PayPollTask(SdkState.lastChargeId);
                    // The fragment listens for the poll result, so onSuccess or onTimeout is
                    // called back here.
                    pollTask.setListener(UserPayFragment.this);
                    pollTask.start();
                    return;
                case 1989:
                    // H5支付
                    payData = (String) msg.obj;
                    // The H5 and ping++ flows both use request code 1, so onActivityResult reads
                    // both results with the same pay_result parsing.
                    startActivityForResult(NavigationUtils.getH5ChargeWebIntent(getContext(), payData, SdkState.lastChargeId), 1);
                    return;
                case 2002:
                    // ping++支付
                    payData = (String) msg.obj;
                    startActivityForResult(NavigationUtils.getPingPPIntent(getContext(), payData), 1);
                    return;
                default:
                    break;
            }
        }
    };

    /**
     * List order must match the position given to each view, because onChecked uses its index
     * argument as the list index. The list stays empty until initPayPrice runs after the level
     * info arrives.
     */
    private List<PayPriceItemView> priceItems = new LinkedList<>();
    private List<PayActionItemView> actionItems = new LinkedList<>();
    /**
     * Runs parallel to actionItems: onActionChecked uses the same index i for both lists, so the
     * two must stay the same length and order.
     */
    private List<ImageView> actionDirectors = new LinkedList<>();
    /**
     * Recomputed by checkItemSelected as the first checked item in list order, and null when
     * nothing is checked.
     */
    private PayPriceItemView selectedPriceItem = null;
    private PayActionItemView selectedActionItem = null;

    private TextView phoneText;
    private TextView xybText;
    private TextView rmbText;
    private ImageView qrImage;
    private LinearLayout payMsgLayout;
    private TextView payDescText;
    private TextView xybAmountText;
    private TextView goPayButton;

    private PayPollTask pollTask;
    /**
     * Built once in initPayInfo and reused. updatePayInfo overwrites its custom info and amount
     * before each payment.
     */
    private PaymentInfo paymentInfo;

    // 首次支付
    private boolean firstPaid = false;

    // 返利模式：0 节日返利，1 月度返利
    private int rebateMode = 1;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "sdk_fragment_user_pay");
    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected void initView(View rootView) {
        // Kept so initPayPrice can find the price views later, from inside the async server
        // callbacks.
        this.rootView = rootView;
        // 初始化支付方式及关联事件
        PayActionItemView payActionAli = (PayActionItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_ali"));
        // The position must equal this view's index in actionItems, because onActionChecked uses
        // it to pick the matching director and to uncheck the other methods.
        payActionAli.setPosition(0);
        payActionAli.setListener(this);
        // Modes 2 and 4 make checkItemSelected start a QR payment as soon as a price is also
        // selected.
        payActionAli.setPayMode(2);
        actionItems.add(payActionAli);

        PayActionItemView payActionWeChat = (PayActionItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_wechat"));
        payActionWeChat.setPosition(1);
        payActionWeChat.setPayMode(4);
        payActionWeChat.setListener(this);
        actionItems.add(payActionWeChat);
        PayActionItemView payActionOther = (PayActionItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_other"));
        payActionOther.setPosition(2);
        payActionOther.setListener(this);
        actionItems.add(payActionOther);

        // Directors are added in the same order as the pay methods so that index i refers to the
        // same row in both lists.
        ImageView directorOne = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_director_1"));
        actionDirectors.add(directorOne);
        ImageView directorTwo = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_director_2"));
        actionDirectors.add(directorTwo);
        ImageView directorThree = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_director_3"));
        actionDirectors.add(directorThree);

        phoneText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_phone"));
        xybText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb"));
        rmbText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rmb"));
        qrImage = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "iv_qr"));
        payMsgLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_pay_msg"));
        payDescText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_description"));

        TextView tvRebate = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_charge_rebate"));
        xybAmountText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_amount"));
        goPayButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_go_pay"));

        ImageView xybInfo = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "xyb_info"));
        LinearLayout splitLinear = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_tab"));
        TextView tabMonth = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_month"));
        TextView tabXyb = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_xyb"));
        View split = rootView.findViewById(ResourceUtils.getWidgetId(context, "split_line"));
        TextView tvBill = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_bill"));
    }

    private View rootView;
    @Override
    protected void initData() {
        // Runs first so paymentInfo exists before any path can reach startPayTask.
        initPayInfo();
        // 获取用户是否是首次充值
        ServerApi.getRechargeRebate(new ResultCallback<RebateResultBean>() {
            @Override
            public void onSuccess(RebateResultBean response) {
                // Read on the callback thread before the UI work is posted, so initPayPrice later
                // sees the server's value.
                firstPaid = response.isUserFirstPaid();
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 获取返利信息
                        ServerApi.getLevelInfo(new ResultCallback<LevelResultBean>() {
                            @Override
                            public void onSuccess(LevelResultBean response) {
                                SdkState.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int rebateVal = (int) getRebateRate();
                                        String rebateTips = "您当前等级是VIP" + UserDataCache.level
                                                + "，可享受+" + rebateVal + "%充值返利";
                                        // The balance comes from UserDataCache.xyMoney and is
                                        // converted from cents by getAmount.
                                        xybAmountText.setText(getAmount());
                                        // 是否节日返利有效
                                        if (!UserDataCache.isFestivalRebateInvalid()) {
                                            // From here on, getRealRebate uses the festival stages
                                            // and the first-pay doubling in checkItemSelected and
                                            // startPayTask is skipped.
                                            rebateMode = 0;
                                        }
                                        // 初始化充值列表
                                        initPayPrice();

                                        updateTipsUI();

                                        // Runs after initPayPrice, so the newly added price items
                                        // also receive the mode and the rate.
                                        updateRebate();
                                        // 初始化充值选择
                                        priceItems.get(0).setChecked(true);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                // 等级获取失败时按缓存的等级返利初始化充值列表
                                onSuccess(null);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // 首充信息获取失败时按非首充继续初始化
                onSuccess(new RebateResultBean());
            }
        });
        // 立即充值的点击事件
        goPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans the check state again rather than using the cached selection fields.
                // Payment starts only when both a method and a price are checked.
                PayActionItemView selectedAction = null;
                for (int i = 0; i < actionItems.size(); i++) {
                    if (actionItems.get(i).isChecked()) {
                        selectedAction = actionItems.get(i);
                        break;
                    }
                }
                PayPriceItemView selectedPrice = null;
                for (int i = 0; i < priceItems.size(); i++) {
                    if (priceItems.get(i).isChecked()) {
                        selectedPrice = priceItems.get(i);
                        break;
                    }
                }
                if (selectedPrice != null && selectedAction != null) {
                    startPayTask(selectedPrice, selectedAction);
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return UserPayFragment.class.getSimpleName();
    }

    /**
     * Recomputes both selections, clears the pay area, then fills in the phone, price and coin
     * summary. With a QR method (mode 2 or 4) it calls startPayTask at once, so every selection
     * change sends a new pay request. Other methods only reveal the pay button.
     */
    public void checkItemSelected() {
        // 设置选中项
        selectedPriceItem = null;
        selectedActionItem = null;
        for (int i = 0; i < actionItems.size(); i++) {
            if (actionItems.get(i).isChecked()) {
                selectedActionItem = actionItems.get(i);
                break;
            }
        }
        for (int i = 0; i < priceItems.size(); i++) {
            if (priceItems.get(i).isChecked()) {
                selectedPriceItem = priceItems.get(i);
                break;
            }
        }
        // 选项卡清空处理
        qrImage.setVisibility(View.GONE);
        payDescText.setText("");
        goPayButton.setVisibility(View.GONE);
        payDescText.setVisibility(View.GONE);

        // 根据选中项进行展示
        if (selectedPriceItem != null && selectedActionItem != null) {
            // A percentage: festival stage rate in mode 0, otherwise the monthly rate.
            float rebateRate = getRealRebate(selectedPriceItem.getPrice());
            phoneText.setText(SdkState.phoneNumber);
            // The int cast drops any fractional part of the price before it is shown.
            rmbText.setText("￥" + (int) selectedPriceItem.getPrice());  // 取整
            // Example: a first-pay item of 1 in monthly mode shows 1*2 = 2 coins. Otherwise a
            // price of 100 at a 10 rate shows 100*(1+10/100) = 110.
            if (selectedPriceItem.isFirstPaid() && rebateMode != 0) {
                // 翻倍返利充值
                xybText.setText(PayPriceItemView.convertRate2Decimal(selectedPriceItem.getPrice() * 2));
            } else {
                xybText.setText(PayPriceItemView.convertRate2Decimal(selectedPriceItem.getPrice() * (1 + rebateRate / 100)));
            }
            // 根据类型对控件属性进行改变
            payDescText.setVisibility(View.VISIBLE);
            // Any other mode leaves the text empty, since it was cleared above.
            if (selectedActionItem.getPayMode() == 2) {
                payDescText.setText("支付宝扫码支付");
            } else if (selectedActionItem.getPayMode() == 4) {
                payDescText.setText("微信扫码支付");
            } else if (selectedActionItem.getPayMode() == 5) {
                payDescText.setText("银联支付");
            } else if (selectedActionItem.getPayMode() == 1) {
                payDescText.setText("支付宝支付");
            }
            payMsgLayout.setVisibility(View.VISIBLE);
            // 支付方式判断
            if (selectedActionItem.getPayMode() == 2 || selectedActionItem.getPayMode() == 4) {
                // 如果是微信或者支付宝，就进行扫码支付展示，也是主要展示
                startPayTask(selectedPriceItem, selectedActionItem);
            } else {
                goPayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onChecked(int index) {
        // Unchecks every price except the one at index, so at most one price stays checked.
        for (int i = 0; i < priceItems.size(); i++) {
            if (i == index) {
                continue;
            }
            priceItems.get(i).setChecked(false);
        }
        checkItemSelected();
        // A price with no method yet checks the first method, which is the mode-2 item.
        if (selectedPriceItem != null && selectedActionItem == null) {
            actionItems.get(0).setChecked(true);
        }
    }

    @Override
    public void onSuccess() {
        // Also reached from onActivityResult. Running on the UI thread keeps the view updates off
        // the poll thread.
        SdkState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "充值成功", Toast.LENGTH_LONG).show();
                // Unchecks every price here, while clearPayMsg unchecks the methods, so the page
                // returns to an empty selection.
                for (PayPriceItemView priceItemView : priceItems) {
                    priceItemView.setChecked(false);
                }
                // 支付界面清空
                clearPayMsg();
                // 更新币的数量
                ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                    @Override
                    public void onSuccess(AccountResultBean response) {
                        SdkState.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                xybAmountText.setText(getAmount());
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {

                    }
                });
            }
        });
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void updateData() {

    }

    @Override
    public void onDestroy() {
        // Stops the poll so it no longer reports to a fragment that is going away.
        if (pollTask != null) {
            pollTask.setStopFlag();
        }
        super.onDestroy();
    }

    /**
     * Marks the bill for reload, reports the click, fills paymentInfo and hands it to a new
     * PaymentTask with the method's pay mode. Results arrive in messageHandler.
     */
    private void startPayTask(PayPriceItemView priceItemView, PayActionItemView actionItemView) {
        // 需要更新下账单
        UserDataCache.setReloadBill(true);
        StatisticsReporter.clickStatistics(getContext(), "charge", "14", "");
        PaymentTask task = new PaymentTask(messageHandler);
        // Sets the rebate type first. The first-pay check below may then replace that custom info,
        // so these two steps must run in this order.
        updatePayInfo((int) priceItemView.getPrice());
        // 首次充值
        if (rebateMode != 0 && priceItemView.isFirstPaid()) {
            paymentInfo.setCustomInfo("newuser_recharge_privilege");
        }
        task.doPay(actionItemView.getPayMode(), paymentInfo);
    }

    @Override
    public void onActionChecked(int position) {
        for (int i = 0; i < actionItems.size(); i++) {
            // Every director is hidden first, so exactly one is visible afterwards: the one at
            // position.
            actionDirectors.get(i).setVisibility(View.GONE);
            if (i == position) {
                actionDirectors.get(i).setVisibility(View.VISIBLE);
            } else {
                actionItems.get(i).setChecked(false);
            }
        }
        // 最后重新选择
        checkItemSelected();
    }

    /**
     * Amounts are sent in cents: a price of 20 becomes 2000.
     */
    private void updatePayInfo(int price) {
        paymentInfo.setCustomInfo(getRequestedRebateType());
        paymentInfo.setAmount(price * 100);
    }

    private void initPayInfo() {
        paymentInfo = new PaymentInfo();
        paymentInfo.setProductName("逍遥币充值");
        paymentInfo.setTradeno("开发者自定义外部订单号");
        paymentInfo.setProductBody("逍遥币充值");
        paymentInfo.setBalance(0);
        paymentInfo.setRoleId("123456");
        paymentInfo.setServerId("123456789");
        paymentInfo.setServerName("逍遥专服");
        paymentInfo.setRoleLevel("10");
        paymentInfo.setRoleName("逍遥君");
        paymentInfo.setVipLevel("1");
    }

    /**
     * Prices depend on firstPaid: true gives 1, 20, 100, 500, 2000 and false gives 20, 100, 300,
     * 500, 2000 for the first five items. Only the first item is flagged as a first-pay item.
     */
    private void initPayPrice() {
        PayPriceItemView item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_1"));
        item.setPosition(0);
        item.setListener(this);
        item.setPrice(firstPaid ? 1 : 20);
        item.setFirstPaid(firstPaid);
        priceItems.add(item);

        item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_2"));
        item.setPosition(1);
        item.setListener(this);
        item.setPrice(firstPaid ? 20 : 100);
        priceItems.add(item);

        item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_3"));
        item.setPosition(2);
        item.setListener(this);
        item.setPrice(firstPaid ? 100 : 300);
        priceItems.add(item);

        item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_4"));
        item.setPosition(3);
        item.setListener(this);
        item.setPrice(500);
        priceItems.add(item);

        item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_5"));
        item.setPosition(4);
        item.setListener(this);
        item.setPrice(2000);
        priceItems.add(item);

        item = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_6"));
        item.setPosition(5);
        item.setListener(this);
        priceItems.add(item);
    }

    /**
     * Interface definition for a callback to be invoked
     * when the user click on a specify action to perform.
     */
    public interface ActionClickListener {

        /**
         * <p>Action clicked callback</p>
         *
         * @param index             Describe what specify item is clicked
         * @param clickPosition     Describe what exactly position Of this item that user clicked
         */
        void actionClick(int index, int clickPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the H5 and ping++ flows started from messageHandler.
        if (requestCode == 1) {
            // H5充值返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String payResult = bundle.getString("pay_result");
                if (TextUtils.isEmpty(payResult)) {
                    return;
                }
                // Any pay_result other than the three known values shows the generic failure
                // toast.
                switch (payResult) {
                    case "success":
                        onSuccess();
                        break;
                    case "cancel":
                        Toast.makeText(getContext(), "取消支付", Toast.LENGTH_LONG).show();
                        break;
                    case "invalid":
                        Toast.makeText(getContext(), "未安装支付插件", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getContext(), "支付失败，请重新尝试", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    // 判断当前充值返利模式，如果是节日返利就进行梯度计算，如果是月度返利，就进行月度计算
    private float getRealRebate(float price) {
        // 非节日返利不进行计算
        if (rebateMode == 0) {
            // Tracks the largest ratio and the largest upper bound across the stages scanned, for
            // use when no stage matches.
            float maxRate = 0;
            float maxMoney = 0;
            for (RebateResultBean.Stage stage : UserDataCache.festivalRebateStages) {
                maxMoney = Math.max(maxMoney, stage.getMaxmoney());
                maxRate = Math.max(maxRate, stage.getRebateratio());
                // 如果没有在间隔内
                if (price * 100 < stage.getMinmoney() || price * 100 >= stage.getMaxmoney()) {
                    continue;
                }
                return stage.getRebateratio();
            }
            // Example: if stages end at 50000 and the price is 2000 (200000 cents), no stage
            // matches and the largest ratio applies. A price below every stage falls through to
            // the monthly rate.
            if (price * 100 >= maxMoney) {
                return maxRate;
            }
        }
        return  getRebateRate();
    }

    private void updateRebate() {
        // Every item gets the monthly rate from getRebateRate, whatever the mode. The per-price
        // festival rate is only used in checkItemSelected.
        for (PayPriceItemView item : priceItems) {
            item.setRebateMode(rebateMode);
            item.setRebate(getRebateRate());
        }
        for (PayActionItemView item : actionItems) {
            item.setRebateMode(rebateMode);
        }
    }

    private void updateTipsUI() {
    }

    private String getAmount() {
        int xyMoney = UserDataCache.xyMoney;
        // xyMoney is in cents: 12345 shows as 123.45. Zero or negative values show 0.
        double realMoney = xyMoney > 0 ? xyMoney / 100.0 : 0;
        return TextFormatter.getUnsignedAmount(realMoney);
    }

    /**
     * <p>获取充值返利率</p>
     * @return 特定的充值返利
     */
    public float getRebateRate() {
        // Returns 0 once the privilege has been used or when the monthly value is negative.
        // Otherwise it returns the monthly value, so 15 becomes 15.0.
        int monthRebate = UserDataCache.monthRechargeRebate;
        return UserDataCache.privilegeUsed != 0 || monthRebate < 0 ? 0 : monthRebate;
    }

    /**
     * 区分是使用节日累充返利还是月度返利
     *
     * @return 返回具体返利字符串标注
     */
    private String getRequestedRebateType() {
        // Mode 1 requests the monthly privilege. Mode 0, the festival mode, requests the recharge
        // rebate.
        return rebateMode == 1 ? "month_recharge_privilege" : "recharge_rebate";
    }

    private void clearPayMsg() {
        // Only the methods are unchecked here. The caller onSuccess unchecks the prices.
        for (PayActionItemView actionItem : actionItems) {
            actionItem.setChecked(false);
        }
        for (ImageView director : actionDirectors) {
            director.setVisibility(View.GONE);
        }
        payMsgLayout.setVisibility(View.GONE);
        qrImage.setVisibility(View.GONE);
        goPayButton.setVisibility(View.GONE);
        payDescText.setVisibility(View.GONE);
    }
}
