/*
 * Robolectric tests that drive the SDK's pay centre against a local PlatformServer, from
 * XYSDK.showPayView through a pay mode and the confirm dialog to the result page or an error tip.
 * Each test first calls start, which writes the device type file, starts the server with an app
 * config that names that file, logs a user in and sets the balance. openPay then builds the centre
 * by hand and waits for its first replies. The view, click, pick and pay helpers act on whichever
 * fragment of a class is visible, answer plays the system and the outside payer activity, and
 * close finishes the centre before the codes the pay callback received are compared.
 */
package com.lorretra.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.fragment.CouponFragment;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.PayResultFragment;
import com.lorretra.xysdk.fragment.RechargeFragment;
import com.lorretra.xysdk.fragment.RechargeFragment2;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.XYWebActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import platform.PayEndpoints;
import platform.PlatformServer;

/** Paying for a game item (XYSDK.showPayView) and recharging platform coin, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PayJobsTest {

    /**
     * Harness built by start; tearDown stops it, so every test calls start before anything else.
     */
    private SdkTestSupport t;
    /**
     * Controller of the pay centre built in openPay; every view lookup goes through its fragment
     * manager.
     */
    private ActivityController<SdkCenterActivity> center;
    /**
     * Each code the pay callback received, in order; tests compare its string form, such as
     * "[202]", once close has run.
     */
    private final List<Integer> codes = new ArrayList<>();
    /** The game's internal rebate set on the stand-in (percent charged, 0 = none). */
    private int rebate;

    @Before
    public void setUp() {
        // payResult is static and outlives a test, so it is reset here; a payer answered without a
        // before step therefore reports a cancel, which the first union pay attempt relies on.
        PaymentActivity.payResult = "cancel";
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** Stand-in and SDK (deviceType read from a file, "1" = emulator: QR pay modes), user logged in. */
    private void start(String deviceType, int xymoney) throws Exception {
        // The device type reaches the SDK only through this file, whose path is part of the app
        // config handed to the server.
        File path = File.createTempFile("device", ".txt");
        Files.write(path.toPath(), deviceType.getBytes());
        t = SdkTestSupport.start(new PlatformServer.App(SdkTestSupport.APPID, SdkTestSupport.SECRET, "测试游戏", 0, 0,
                path.getPath())).login();
        // The balance is in cents and is set after login; openPay expects it shown divided by 100
        // with two decimals, so 10000 appears as "100.00".
        t.account.xymoney = xymoney;
    }

    private void setInternalRebate(int percent) {
        // Kept so openPay knows to wait for the rebate label; 80 is shown as "8.0折" and charges 80
        // percent of the price.
        rebate = percent;
        PayEndpoints.setInternalRebate(t.server, percent);
    }

    /**
     * The amount is in cents, as the result page shows 999 as "¥ 9.99"; the role name and product
     * name come back on that page.
     */
    private static PaymentInfo item(int amount) {
        PaymentInfo p = new PaymentInfo();
        p.setProductName("钻石x60");
        p.setProductBody("60颗钻石");
        p.setAmount(amount);
        p.setRoleId("r1");
        p.setRoleName("勇者");
        p.setRoleLevel("12");
        p.setServerId("s1");
        p.setServerName("一区");
        p.setVipLevel("2");
        return p;
    }

    /** showPayView, the system's part of starting SdkCenterActivity, and the page's first loads. */
    private void openPay(int amount) {
        // a late reply to an earlier test (same process, its own server) may have filled the caches
        UserDataCache.init();
        // The callback only records each code; the tests read codes only after close has destroyed
        // the centre.
        XYSDK.showPayView(t.activity, item(amount), code -> codes.add(code));
        // Under Robolectric showPayView only records the start request on the game activity, so
        // the centre is built from that intent; getNextStartedActivity consumes it and setup runs
        // create, start and resume.
        center = Robolectric.buildActivity(SdkCenterActivity.class, shadowOf(t.activity).getNextStartedActivity()).setup();
        // the replies are handled: coupons loaded, the balance and any internal rebate shown
        String balance = String.format("%.2f", t.account.xymoney / 100.0);
        // All conditions must hold in the same poll: the rebate request reached the server, the
        // loading view is gone, the balance is shown, and, when a rebate was set, its label is
        // visible.
        SdkTestSupport.waitFor(() -> t.server.calls.toString().contains("getrebateactivity.php")
                && view(PayFragment.class, R.id.loading_view).getVisibility() == View.GONE
                && balance.equals(text(PayFragment.class, R.id.tv_amount))
                && (rebate == 0 || view(PayFragment.class, R.id.tv_rebate).getVisibility() == View.VISIBLE));
    }

    private <T extends View> T view(Class<? extends Fragment> page, int id) {
        // Only fragments with a view that are not hidden count, so a page hidden behind another
        // one is skipped.
        for (Fragment f : center.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null && !f.isHidden()) {
                return f.getView().findViewById(id);
            }
        }
        // Null when no such page is visible; text passes this on, which lets waitFor polls wait
        // for a page to appear, while click would throw.
        return null;
    }

    private String text(Class<? extends Fragment> page, int id) {
        TextView v = view(page, id);
        return v == null ? null : v.getText().toString();
    }

    private void click(Class<? extends Fragment> page, int id) {
        view(page, id).performClick();
        // Idling the main looper runs the work the click posted, such as fragment transactions and
        // dialogs, before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the cell at position of a grid (pay modes, recharge amounts). */
    private void pickCell(Class<? extends Fragment> page, int gridId, int position) {
        GridView grid = view(page, gridId);
        // A fresh cell view from the adapter is clicked with position as both position and id,
        // which reaches the grid's item click listener as a tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void pick(Class<? extends Fragment> page, int mode) {
        // Cells are found by mode id, not position; in these tests 0 is platform coin, 1 Alipay, 3
        // WeChat H5, 4 WeChat QR and 5 UnionPay, as their order pay types and tips show.
        PayModeAdapter a = (PayModeAdapter) ((GridView) view(page, R.id.gv_payment_mode)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).getModeId() == mode) {
                pickCell(page, R.id.gv_payment_mode, i);
                return;
            }
        }
        throw new AssertionError("no pay mode " + mode);
    }

    /** The pay button and the confirm dialog's OK. */
    private void pay(Class<? extends Fragment> page) {
        // click has idled the looper, so the confirm dialog already exists and must be a
        // CommonEnsureDialog; the OK click is not followed by an idle, so callers wait for what
        // comes next.
        click(page, R.id.btn_pay);
        ((CommonEnsureDialog) ShadowDialog.getLatestDialog()).getEnsureBtn().performClick();
    }

    private static String lastTip() {
        // Reads the message of whichever dialog was shown last; null when that dialog has no
        // tv_message view, so polls keep waiting.
        TextView tv = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        return tv == null ? null : tv.getText().toString();
    }

    /**
     * The system's part for an outside payer started for result: before (the test's own part), then
     * build the payer, page (the page's own part), and hand its result back.
     */
    private void answer(Class<? extends Activity> payer, Runnable before, Consumer<Activity> page) {
        // The centre starts the payer for a result, which the shadow records instead of launching
        // anything.
        ShadowActivity sa = shadowOf(center.get());
        // One-element array so the polling lambda can hand the intent out.
        Intent[] started = new Intent[1];
        assertTrue(SdkTestSupport.waitFor(() -> {
            // Each poll consumes one recorded start, so starts of any other class are dropped.
            ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
            started[0] = r == null || !r.intent.getComponent().getClassName().equals(payer.getName()) ? null : r.intent;
            return started[0] != null;
        }));
        Intent request = started[0];
        // The before step runs after the centre has asked for the payer but before the payer is
        // built, so server state and payResult are in place when it starts.
        if (before != null) {
            before.run();
        }
        // Built from the very request intent, so the payer sees the extras the SDK put into it.
        Activity a = Robolectric.buildActivity(payer, request).setup().get();
        if (page != null) {
            page.accept(a);
            // With a page step, the payer is expected to finish itself; its result is then read
            // from its shadow.
            assertTrue(SdkTestSupport.waitFor(a::isFinishing));
        }
        // Delivers the payer's result code and data to the centre as the answer to its original
        // request.
        sa.receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Lets the centre's handling of the result run on the looper before the test checks it.
        SdkTestSupport.idleFor(100);
    }

    /** The system's part when the centre finishes: its views are destroyed and the pay screen reports. */
    private void close() {
        // The centre must have finished itself, from a close or back button; only then are its
        // remaining lifecycle steps driven.
        assertTrue(center.get().isFinishing());
        center.pause().stop().destroy();
    }

    private boolean resultShown() {
        // The result page counts as shown once its cost label can be found in a visible
        // PayResultFragment.
        return SdkTestSupport.waitFor(() -> view(PayResultFragment.class, R.id.tv_cost) != null);
    }

    @Test
    public void platformCoinPayTakesRebatedPriceFromBalance() throws Exception {
        start("0", 10000);
        // With 80 percent charged, 999 cents costs 7.992 yuan: shown as "8.0" and taken as 800
        // from the balance.
        setInternalRebate(80);
        openPay(999);

        assertTrue(SdkTestSupport.waitFor(() -> "100.00".equals(text(PayFragment.class, R.id.tv_amount))));
        assertEquals("8.0折", text(PayFragment.class, R.id.tv_rebate));
        pick(PayFragment.class, 0);
        assertEquals("8.0", text(PayFragment.class, R.id.tv_pay_value));
        pay(PayFragment.class);
        assertTrue(resultShown());

        // 10000 - 800 leaves 9200, while the result page still shows the full price of 9.99.
        assertEquals(10000 - 800, t.account.xymoney);
        assertEquals("支付成功", text(PayResultFragment.class, R.id.tv_pay_result));
        assertEquals("¥ 9.99", text(PayResultFragment.class, R.id.tv_cost));
        assertEquals("勇者", text(PayResultFragment.class, R.id.tv_text_1));
        assertEquals("钻石x60", text(PayResultFragment.class, R.id.tv_text_2));
        click(PayResultFragment.class, R.id.btn_close_page);
        close();
        // A paid order ends with exactly one code, 202.
        assertEquals("[202]", codes.toString());
    }

    @Test
    public void unionPayThroughPingppStandInPaidByTest() throws Exception {
        start("0", 0);
        openPay(600);
        // Mode 5 hands the order to the PaymentActivity payer.
        pick(PayFragment.class, 5);
        pay(PayFragment.class);
        // No before step: payResult is still "cancel", so the centre shows the cancel tip and
        // stays on the pay page.
        answer(PaymentActivity.class, null, null);
        assertEquals("取消支付", lastTip());

        pay(PayFragment.class);
        // This time the order the SDK created is checked on the server (paytype upacp, 600 cents),
        // marked paid, and the payer is set to report success.
        answer(PaymentActivity.class, () -> {
            PlatformServer.Order order = t.server.order(SdkState.lastChargeId);
            assertEquals("upacp 600", order.paytype + " " + order.amount);
            t.server.markPaid(order.id);
            PaymentActivity.payResult = "success";
        }, null);
        assertTrue(resultShown());
        assertEquals("¥ 6.00", text(PayResultFragment.class, R.id.tv_cost));
        click(PayResultFragment.class, R.id.btn_back);
        close();
        // The cancelled first attempt added no code; only the paid one reports 202.
        assertEquals("[202]", codes.toString());
    }

    @Test
    public void wechatH5PayAnsweredByWebPage() throws Exception {
        start("0", 0);
        openPay(1200);
        // Mode 3 opens XYWebActivity as the payer.
        pick(PayFragment.class, 3);
        pay(PayFragment.class);
        // the page's part: its script asks the SDK bridge for the result, first before paying
        answer(XYWebActivity.class, null, PayJobsTest::h5Bridge);
        // The order was not paid, so the result asked for through the bridge ends in the failure
        // tip.
        assertEquals("支付失败，请重新尝试", lastTip());

        pay(PayFragment.class);
        // The order is marked paid before the web page is built, so the same bridge call now leads
        // to the result page.
        answer(XYWebActivity.class, () -> t.server.markPaid(SdkState.lastChargeId), PayJobsTest::h5Bridge);
        assertTrue(resultShown());
        click(PayResultFragment.class, R.id.btn_close_page);
        close();
        assertEquals("[202]", codes.toString());
    }

    private static void h5Bridge(Activity web) {
        android.webkit.WebView wv = web.findViewById(R.id.xysdk_common_webview);
        // the page opens the pay page, the user goes to the pay app and comes back: the pay page stays
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://pay.example/h5");
        // Pausing and resuming the web activity plays the user leaving for the pay app and
        // returning.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(web);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        // The pay URL is still the last one loaded after the return; the test then calls the h5Pay
        // interface's getPayResult directly, as the page's script would.
        assertEquals("https://pay.example/h5", shadowOf(wv).getLastLoadedUrl());
        ((XYWebActivity.PayBridge) shadowOf(wv).getJavascriptInterface("h5Pay")).getPayResult();
    }

    @Test
    public void qrPayPollsUntilTestMarksPaid() throws Exception {
        // Device type "1" makes the QR modes available.
        start("1", 0);
        openPay(3000);
        pick(PayFragment.class, 4);
        pay(PayFragment.class);
        // The QR code is shown as a dialog fragment tagged "pay_qr_code", not as a new activity.
        assertTrue(SdkTestSupport.waitFor(() -> center.get().getSupportFragmentManager().findFragmentByTag("pay_qr_code") != null));
        DialogFragment qr = (DialogFragment) center.get().getSupportFragmentManager().findFragmentByTag("pay_qr_code");
        assertEquals("微信扫码支付", ((TextView) qr.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("wx_pub_qr", t.server.order(SdkState.lastChargeId).paytype);
        // After 1500 of idle time with the order unpaid, the dialog is still added, so polling
        // alone does not close it.
        SdkTestSupport.idleFor(1500);
        assertTrue(qr.isAdded());

        // Once the server has the order as paid, polling leads to the result page and the dialog
        // is removed.
        t.server.markPaid(SdkState.lastChargeId);
        assertTrue(resultShown());
        assertFalse(qr.isAdded());
        click(PayResultFragment.class, R.id.btn_close_page);
        close();
        assertEquals("[202]", codes.toString());
    }

    @Test
    public void bestCouponPickedAnotherChosenAndSentWithOrder() throws Exception {
        start("0", 0);
        setInternalRebate(80);
        // A 9折 discount coupon 7101 and a 满30减5 coupon 7102 whose threshold 3000 and saving 500
        // are in cents.
        PayEndpoints.addCoupon(t.account, 7101, "discount", 90, 0, 0);
        PayEndpoints.addCoupon(t.account, 7102, "coupon", 0, 3000, 500);
        openPay(5000);
        pick(PayFragment.class, 1);
        // rebated price 40.00: 满30减5 saves 5.00, 9折 saves 4.00
        assertEquals("已使用满30减5", text(PayFragment.class, R.id.tv_coupon_info));
        // 40.00 - 5.00 = 35.0, and against the full 50.00 the saving is 15.0.
        assertEquals("35.0", text(PayFragment.class, R.id.tv_pay_value));
        assertEquals("-15.0", text(PayFragment.class, R.id.tv_reduce));

        click(PayFragment.class, R.id.container_coupons_info);
        ListView list = view(CouponFragment.class, R.id.lv_coupons);
        // Row 0 of the coupon list is the 9折 coupon, as the label checked after OK shows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(CouponFragment.class, R.id.btn_ensure);
        assertEquals("已使用9.0折券", text(PayFragment.class, R.id.tv_coupon_info));
        // 40.00 × 0.9 = 36.0, and 50.00 - 36.0 = 14.0 is shown as saved.
        assertEquals("36.0", text(PayFragment.class, R.id.tv_pay_value));
        assertEquals("-14.0", text(PayFragment.class, R.id.tv_reduce));

        pay(PayFragment.class);
        // The payer reports a cancel, but the order already went to the server with the chosen
        // coupon and the charged 3600 cents.
        answer(PaymentActivity.class, null, null);
        assertEquals(7101, PayEndpoints.couponOf(t.server, SdkState.lastChargeId));
        assertEquals(3600, t.server.order(SdkState.lastChargeId).amount);
        click(PayFragment.class, R.id.btn_back);
        close();
        assertEquals("the payer's cancel is reported as a failure", "[205]", codes.toString());
    }

    @Test
    public void errorPathsShowTheirTipsAndReport205() throws Exception {
        // Balance 500 cents against a 999 price, and a coupon taking 200 off from 500 up.
        start("0", 500);
        PayEndpoints.addCoupon(t.account, 7201, "coupon", 0, 500, 200);
        openPay(999);
        pick(PayFragment.class, 0);
        // Platform coin can't cover 9.99 with 5.00, so pay is disabled and the recharge route is
        // offered.
        assertFalse(view(PayFragment.class, R.id.btn_pay).isEnabled());
        assertEquals(View.VISIBLE, view(PayFragment.class, R.id.tv_remaining_info).getVisibility());
        assertEquals(View.VISIBLE, view(PayFragment.class, R.id.btn_recharge).getVisibility());

        pick(PayFragment.class, 1);
        assertTrue(view(PayFragment.class, R.id.btn_pay).isEnabled());
        // The coupon applies with Alipay: 9.99 - 2.00 = 7.99.
        assertEquals("7.99", text(PayFragment.class, R.id.tv_pay_value));
        // With the Alipay channel removed from the app config, the pay attempt ends in the
        // not-open tip.
        t.app.payChannels.remove("支付宝");
        pay(PayFragment.class);
        assertTrue(SdkTestSupport.waitFor(() -> "支付宝暂未开放".equals(lastTip())));

        t.app.payChannels.put("支付宝", 0);
        // The coupon still selected on the page is gone from the account, so the attempt ends in
        // the coupon tip.
        t.account.coupons.clear();
        pay(PayFragment.class);
        assertTrue(SdkTestSupport.waitFor(() -> "优惠券暂不可用，请稍后再试".equals(lastTip())));

        // With the server stopped, the request fails and the network tip shows.
        t.server.stop();
        pay(PayFragment.class);
        assertTrue(SdkTestSupport.waitFor(() -> "网络异常，请稍后再试".equals(lastTip())));
        click(PayFragment.class, R.id.btn_back);
        close();
        // Each failed attempt leaves the pay page open; leaving it reports a single 205.
        assertEquals("[205]", codes.toString());
    }

    @Test
    public void rechargeFromPayScreenAddsCoinsWithStageRebate() throws Exception {
        start("0", 500);
        // Two rebate stages in cents: 2000 up to 10000 adds 5 percent, 10000 up to 50000 adds 10
        // percent; the ¥100 preset below lands in the second.
        PayEndpoints.addRechargeStage(t.server, 2000, 10000, 5);
        PayEndpoints.addRechargeStage(t.server, 10000, 50000, 10);
        openPay(999);
        pick(PayFragment.class, 0);
        // With coin selected and too low a balance, this button opens the recharge page.
        click(PayFragment.class, R.id.btn_recharge);
        // the page's replies come in any order: once the stages are shown, the user taps the festival tab
        SdkTestSupport.waitFor(() -> !UserDataCache.isFestivalRebateInvalid()
                && view(RechargeFragment2.class, R.id.container_tab).getVisibility() == View.VISIBLE
                && "5.00".equals(text(RechargeFragment2.class, R.id.tv_amount)));
        click(RechargeFragment2.class, R.id.tab_xyb_recharge);
        assertEquals("5.00", text(RechargeFragment2.class, R.id.tv_amount));
        click(RechargeFragment2.class, R.id.container_custom);
        ((EditText) view(RechargeFragment2.class, R.id.et_custom_amount)).setText("50");
        // A custom 50 yuan falls in the 5 percent stage: 50 × 1.05 = 52.50 coins.
        assertEquals("逍遥币：52.50币", text(RechargeFragment2.class, R.id.tv_custom_xyb));

        // The ¥100 preset earns 10 percent: 110.00 coins.
        recharge(1, "¥100", "110.00");
        assertEquals("¥ 100.00", text(PayResultFragment.class, R.id.tv_cost));
        assertEquals("100.00个逍遥币", text(PayResultFragment.class, R.id.tv_text_1));
        assertEquals("110.00个逍遥币", text(PayResultFragment.class, R.id.tv_text_2));
        // The cache is in cents: 500 + 11000 = 11500, shown back on the recharge page as 115.00.
        assertTrue(SdkTestSupport.waitFor(() -> UserDataCache.xyMoney == 500 + 11000));
        click(PayResultFragment.class, R.id.btn_back);
        assertTrue(SdkTestSupport.waitFor(() -> "115.00".equals(text(RechargeFragment2.class, R.id.tv_amount))));

        // 300 × 1.1 = 330.00 coins, so the cache becomes 11500 + 33000 = 44500.
        recharge(2, "¥300", "330.00");
        assertEquals("¥ 300.00", text(PayResultFragment.class, R.id.tv_cost));
        assertEquals("330.00个逍遥币", text(PayResultFragment.class, R.id.tv_text_2));
        assertTrue(SdkTestSupport.waitFor(() -> UserDataCache.xyMoney == 11500 + 33000));
        click(PayResultFragment.class, R.id.btn_back);
        click(RechargeFragment2.class, R.id.btn_back);
        // Back on the pay page the balance reads 445.00, enough for 9.99, so pay is enabled again.
        assertTrue(SdkTestSupport.waitFor(() -> "445.00".equals(text(PayFragment.class, R.id.tv_amount))));
        assertTrue(view(PayFragment.class, R.id.btn_pay).isEnabled());
        click(PayFragment.class, R.id.btn_back);
        close();
        // Recharging and then leaving without paying for the item reports 204.
        assertEquals("[204]", codes.toString());
    }

    /** Preset cell, order page figures, Alipay paid by the test through the Ping++ stand-in. */
    private void recharge(int cell, String input, String output) {
        pickCell(RechargeFragment2.class, R.id.gv_recharge, cell);
        click(RechargeFragment2.class, R.id.btn_recharge);
        assertEquals(input, text(RechargeFragment.class, R.id.tv_input_value));
        assertEquals(output, text(RechargeFragment.class, R.id.tv_output_value));
        // Mode 1 on the recharge order page, answered through PaymentActivity like an item order.
        pick(RechargeFragment.class, 1);
        pay(RechargeFragment.class);
        answer(PaymentActivity.class, () -> {
            // Marked paid before the payer is built, and the payer set to report success.
            t.server.markPaid(SdkState.lastChargeId);
            PaymentActivity.payResult = "success";
        }, null);
        assertTrue(resultShown());
        assertEquals("充值成功", text(PayResultFragment.class, R.id.tv_pay_result));
    }
}
