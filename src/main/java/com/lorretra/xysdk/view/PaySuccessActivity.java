/*
 * Shows the result screen after a payment or a recharge, choosing a portrait or landscape layout
 * and filling it from the static payment state in SdkState, the rebate and account fields of
 * UserDataCache and the coupon fields of AccountData. onCreate binds the views through init,
 * clears the previous rebate, passes messageHandler to several ServerApi requests and queues
 * message 1, which redraws the whole screen from the current shared state. The reply cases of
 * messageHandler update that state and then queue message 1 again, except the account case, which
 * only shows a toast. The SuccessMode extra picks recharge or payment wording, and onDestroy
 * reports 202 to the pay callback for any non-null mode other than a recharge.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.ToastHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is null until init runs after setContentView, so the handler must not
 * redraw before onCreate has bound them.
 */
public class PaySuccessActivity extends Activity {
    private LinearLayout rechargeLayout;

    private LinearLayout closeLayout;

    private LinearLayout userNameLayout;

    private LinearLayout userPurseLayout;

    private LinearLayout rechargeProductLayout;

    private LinearLayout productNameLayout;

    private LinearLayout userRegisterOutLayout;

    private LinearLayout splitLine0;

    private LinearLayout splitLine2;

    private LinearLayout splitLine3;

    private TextView rebateMoneyView;

    private TextView expiryDateView;

    private TextView rechargeRebateView;

    private TextView xybRuleView;

    private TextView userNameView;

    private TextView productNameView;

    private TextView productMoneyView;

    private TextView userPurseView;

    private TextView paySuccessView;

    private TextView rechargeProductNameView;

    /**
     * Pattern "######0.00" always prints two decimals and at least one integer digit, e.g. 1050
     * cents / 100.0 = 10.5 gives "10.50" and 5 cents gives "0.05".
     */
    private DecimalFormat moneyFormat;

    /**
     * "RechargeActivity" selects the recharge wording, "PayActivity" the payment amount in the
     * no-rebate branch; null or any other value gets payment wording.
     */
    private String successMode;

    private LinearLayout couponsNotifyLayout;
    private TextView couponsCountView;

    /**
     * Read once in onCreate; portrait uses the portrait layout, landscape or undefined the
     * landscape layout.
     */
    private int screenOrientation;

    /**
     * View IDs are looked up by resource name at run time through ResourceUtils, so each name must
     * exist in both layout files or the cast field stays null.
     */
    public void init(){

        moneyFormat = new DecimalFormat("######0.00");

        paySuccessView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pay_success"));
        rebateMoneyView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_rebate_money"));
        userPurseView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_userpurse"));
        expiryDateView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_expiry_date"));
        userNameView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_name"));
        productNameView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_name"));
        productMoneyView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_money"));
        rechargeRebateView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_rebate"));
        xybRuleView = (TextView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_xyb_rule"));
        rechargeProductNameView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_product_name"));
        splitLine3 = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line3"));
        splitLine2 = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line2"));
        splitLine0 = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line0"));
        rechargeLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_layout"));
        userPurseLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_userpurse_layout"));
        userRegisterOutLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
        userNameLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_name_layout"));
        productNameLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_name_layout"));
        rechargeProductLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_product_layout"));
        closeLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_paysuccess_close"));
        couponsNotifyLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_notify"));
        couponsCountView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_count"));
        // Both the register-out view and the close view only finish the activity, which leads to
        // onDestroy and its pay callback.
        userRegisterOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // A missing extra leaves successMode null, which later suppresses the 202 callback in
        // onDestroy.
        successMode = intent.getStringExtra("SuccessMode");
        screenOrientation = this.getResources().getConfiguration().orientation;
        if(screenOrientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_pay_success_dialog_portrait"));
        }else if(screenOrientation ==  Configuration.ORIENTATION_LANDSCAPE || screenOrientation ==  Configuration.ORIENTATION_UNDEFINED){
            setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_pay_success_dialog_landscape"));
        }
        init();

        // A rebate left from an earlier payment is dropped; this payment's rebate reply fills it
        // again, and it stays for every later redraw of this screen.
        UserDataCache.rebateAmount = -1;
        UserDataCache.rebateCategory = null;
        UserDataCache.rebateEndDate = null;
        // The message is queued, not handled at once, so this first redraw runs after onCreate
        // returns and shows the payment amounts with the rebate rows hidden.
        messageHandler.sendEmptyMessage(1);

        // Coupons are fetched from the server only for a payment that is neither "XYPAY" nor a
        // recharge; an "XYPAY" payment takes its count from the intent instead, defaulting to 0.
        if ("XYPAY".equals(intent.getStringExtra("paytype")) || "RechargeActivity".equals(successMode))
        {
            if ("XYPAY".equals(intent.getStringExtra("paytype")))
            {
                ticketCount = intent.getIntExtra("ticketCount", 0);
                messageHandler.sendEmptyMessage(1);
            }
        }
        else
        {
            ServerApi.getCouponsForPay(messageHandler);
        }
        // The rebate and account requests are made in every mode; their replies arrive as messages
        // to messageHandler.
        ServerApi.getRebateResult(messageHandler);
        ServerApi.getAccountInfo(messageHandler);
        // Flags the cached account, token-list, level and coupon data as stale once this payment
        // has been made.
        UserDataCache.accountStale = true;
        UserDataCache.tokenListStale = true;
        UserDataCache.levelStale = true;
        UserDataCache.couponsFromAppsStale = true;
    }

    /**
     * Starts at -1 and is replaced by the intent extra or the server reply; the coupon notice
     * appears only when it is above 0.
     */
    private int ticketCount = -1;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case runs on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Stores the JSON "count" as the ticket count; optInt gives 0 when the key is
                // absent, and on a parse error the old count stays, yet a redraw is still queued.
                case 2028:
                {
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        ticketCount = json.optInt("count");
                    }catch (JSONException e){
                    }
                    messageHandler.sendEmptyMessage(1);
                }
                break;
                case 2011:
                {
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        // Fills rebateAmount, rebateCategory and rebateEndDate from the reply; the
                        // redraw after it shows the rebate rows when the amount is positive.
                        UserDataCache.handleRebateResult(json);
                    }catch (JSONException e){
                    }
                    messageHandler.sendEmptyMessage(1);
                }
                break;
                case 3012:
                    messageHandler.sendEmptyMessage(1);
                    break;
                case 2004:
                {
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        // Gains are the difference of the cached values before and after the
                        // update, e.g. points 120 before and 150 after show 30; the toast uses
                        // whatever ticketCount holds when this reply arrives.
                        int oldPoints = UserDataCache.points;
                        int oldExperience = UserDataCache.experience;
                        UserDataCache.handleAccountInfoResult(json);
                        ToastHelper.XYToast(PaySuccessActivity.this, "支付成功", UserDataCache.points - oldPoints, UserDataCache.experience - oldExperience, ticketCount);
                    }catch (JSONException e){
                    }
                }
                break;
                // Redraws everything from shared state, so it can run any number of times with the
                // same result for the same state.
                case 1:
                    if(successMode != null && "RechargeActivity".equals(successMode)) {
                        paySuccessView.setText("充值成功");
                        userNameLayout.setVisibility(View.GONE);
                        userPurseLayout.setVisibility(View.VISIBLE);
                        productNameLayout.setVisibility(View.GONE);
                        rechargeProductLayout.setVisibility(View.VISIBLE);
                        // Amounts are stored in cents; 1000 gives 10.0, shown as "10.00" through
                        // moneyFormat but as "￥10.0" in the unformatted price line.
                        double pendingMoney = (SdkState.pendingPaymentInfo.getAmount()) / 100.0;
                        rechargeProductNameView.setText(moneyFormat.format(pendingMoney) + "个逍遥币");
                        splitLine3.setVisibility(View.VISIBLE);
                        splitLine0.setVisibility(View.GONE);
                        productMoneyView.setText("￥" + pendingMoney);
                        userPurseView.setText(moneyFormat.format(pendingMoney) + "个逍遥币");
                    }  else {
                        userNameView.setText(SdkState.paymentInfo.getRoleName());
                        productNameView.setText(SdkState.paymentInfo.getProductName());
                        if (AccountData.couponUsed) {
                            // A non-zero rate is a percentage of the price: 1000 cents at rate 80
                            // gives 1000 * 0.8 / 100 = 8.0; a zero rate subtracts the fixed
                            // reduction instead, 1000 - 200 = 800 giving 8.0.
                            int rate = AccountData.couponRate;
                            if (rate != 0) {
                                productMoneyView.setText("￥ " + ((SdkState.paymentInfo.getAmount() * (rate / 100.0)) / 100.0));
                            } else {
                                productMoneyView.setText("￥ " + (SdkState.paymentInfo.getAmount() - AccountData.couponReduceAmount) / 100.0);
                            }
                        } else {
                            productMoneyView.setText("￥" + SdkState.paymentInfo.getAmount() / 100.0);
                        }
                    }

                    // A rebate amount of -1, the value before this payment's rebate reply, also
                    // takes this no-rebate branch.
                    if (UserDataCache.rebateAmount <= 0)
                    {
                        splitLine2.setVisibility(View.GONE);
                        rechargeLayout.setVisibility(View.GONE);

                        double amount = 0;
                        // When the mode is neither recharge nor payment, amount stays 0 and the
                        // purse shows "0.00".
                        if(successMode != null && "RechargeActivity".equals(successMode)){
                            amount = SdkState.pendingPaymentInfo.getAmount()/100.0;
                        }else if(successMode != null && "PayActivity".equals(successMode)){
                            amount = SdkState.paymentInfo.getAmount()/100.0;
                        }
                        userPurseView.setText(moneyFormat.format(amount) + "个逍遥币");
                    }
                    else
                    {
                        rechargeLayout.setVisibility(View.VISIBLE);
                        splitLine2.setVisibility(View.VISIBLE);
                        double rebateAmount = UserDataCache.rebateAmount / 100.0;
                        rebateMoneyView.setText(
                                moneyFormat.format(rebateAmount) + "个逍遥币"
                        );
                        // The expiry line is hidden only when the date is exactly the empty
                        // string.
                        if (!"".equals(UserDataCache.rebateEndDate)) {
                            expiryDateView.setVisibility(View.VISIBLE);
                            expiryDateView.setText("(有效期至" + UserDataCache.rebateEndDate + ")");
                        } else {
                            expiryDateView.setVisibility(View.GONE);
                        }
                        // A payment rebate shows the rule text and leaves the purse line
                        // unchanged; any other category, null included, counts as a recharge
                        // rebate and adds it to the pending amount, e.g. 1000 + 200 cents gives
                        // "12.00".
                        if ("pay_rebate".equals(UserDataCache.rebateCategory)) {
                            rechargeRebateView.setText("支付返利");
                            xybRuleView.setVisibility(View.VISIBLE);
                        } else {
                            rechargeRebateView.setText("充值返利");
                            double money = (SdkState.pendingPaymentInfo.getAmount() + UserDataCache.rebateAmount) / 100.0;
                            userPurseView.setText(
                                    moneyFormat.format(money) + "个逍遥币"
                            );
                        }
                    }
                    // The notice is only ever made visible here, never hidden again, so a later
                    // smaller count still keeps it shown.
                    if(ticketCount > 0)
                    {
                        couponsNotifyLayout.setVisibility(View.VISIBLE);
                        couponsCountView.setText("" + ticketCount);
                    }

                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        // Runs however the screen closes, by back key, close view or system destroy, so the
        // callback fires once per destroyed instance.
        if(successMode != null && !"RechargeActivity".equals(successMode)){
            SdkState.payCallback.onPayFinished(202);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, which stops held-key repeats from calling finish
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
