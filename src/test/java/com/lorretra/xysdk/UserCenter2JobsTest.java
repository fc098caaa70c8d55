/*
 * Exercises SdkUserCenterActivity in landscape, where a menu fragment opens one page at a time in
 * the right pane. Each test starts the server, sets the account to level 5 with 1600 experience
 * and logs it in through SdkTestSupport. openCenter() then builds the activity from the intent the
 * test itself started. Server data is seeded before opening through the endpoint helpers. Menu
 * rows are clicked through MemberJobsTest helpers, and waitFor runs replies and posted UI work
 * until a page, text or server-side record appears. Results are checked both on screen and on the
 * account object that addAccount returned.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lorretra.xysdk.MemberJobsTest.text;
import static com.lorretra.xysdk.MemberJobsTest.tips;
import static com.lorretra.xysdk.MemberJobsTest.v;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.fragment.CancelAccountFragment;
import com.lorretra.xysdk.fragment.ChangePasswordFragment;
import com.lorretra.xysdk.fragment.ChangePhoneFragment;
import com.lorretra.xysdk.fragment.CouponListFragment;
import com.lorretra.xysdk.fragment.ForgetPasswordFragment;
import com.lorretra.xysdk.fragment.GiftBagFragment;
import com.lorretra.xysdk.fragment.IdAuthFragment;
import com.lorretra.xysdk.fragment.IntegralDetailFragment;
import com.lorretra.xysdk.fragment.PointsExchangeFragment;
import com.lorretra.xysdk.fragment.UserCenterFragment;
import com.lorretra.xysdk.fragment.UserPayFragment;
import com.lorretra.xysdk.fragment.VipInfoFragment;
import com.lorretra.xysdk.fragment.WelfareFragment;
import com.lorretra.xysdk.tools.PayPollTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import platform.MemberEndpoints;
import platform.PayEndpoints;
import platform.PlatformServer;
import platform.WelfareEndpoints;

/** Issue 14 (and the second center's part of issue 12): SdkUserCenterActivity, a public screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "land")
public class UserCenter2JobsTest {

    private SdkTestSupport sdk;
    private PlatformServer.Account account;
    /**
     * Kept so a test can drive the center through pause, stop and destroy.
     */
    private ActivityController<SdkUserCenterActivity> controller;
    private SdkUserCenterActivity center;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        account = sdk.account;
        // Set before login so the VIP cards see a level 5 account.
        account.level = 5;
        account.experience = 1600;
        sdk.login();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The caller starts the screen; the system's part builds it. */
    private void openCenter() {
        Intent intent = new Intent(sdk.activity, SdkUserCenterActivity.class);
        intent.putExtra("type", 0);
        sdk.activity.startActivity(intent);
        // startActivity only records the intent; building from that recorded intent gives the
        // activity its extras, including type 0.
        controller = Robolectric.buildActivity(SdkUserCenterActivity.class,
                shadowOf(sdk.activity).getNextStartedActivity()).setup();
        center = controller.get();
        // Every menu() call clicks through this fragment, so it must exist once setup() completes.
        assertNotNull(page(UserCenterFragment.class));
    }

    /** Taps a menu row and waits until its page shows in the right pane. */
    private <T extends Fragment> T menu(String row, Class<T> cls) {
        v(page(UserCenterFragment.class), row).performClick();
        // Waits instead of checking once, because the page may only be added after the looper
        // runs.
        assertTrue(waitFor(() -> page(cls) != null));
        return page(cls);
    }

    private <T extends Fragment> T page(Class<T> cls) {
        return MemberJobsTest.page(center, cls);
    }

    /** The pages showing in the right pane. */
    private List<String> shownRight() {
        List<String> names = new ArrayList<>();
        ViewGroup right = center.findViewById(ResourceUtils.getWidgetId(center, "container_right"));
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            // Counts a fragment only when its view sits directly in the right container and it is
            // added and not hidden, so the menu and hidden earlier pages are left out.
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().getParent() == right) {
                names.add(f.getClass().getSimpleName());
            }
        }
        return names;
    }

    @Test
    public void menuOpensEachPageAloneAndBackKeepsTheCenter() {
        // One welfare activity for this app gives the events page exactly one row to load.
        WelfareEndpoints.addActivity(sdk.server, sdk.app.appid, "周末双倍积分", "周末签到积分翻倍", "activity",
                sdk.server.rootUrl() + "/detail.html", 3);
        openCenter();
        String[] rows = {"ll_change_pwd", "ll_auth", "ll_change_phone", "ll_coupons", "ll_gift", "ll_event"};
        Class<?>[] pages = {ChangePasswordFragment.class, IdAuthFragment.class, ChangePhoneFragment.class,
                CouponListFragment.class, GiftBagFragment.class, WelfareFragment.class};
        for (int i = 0; i < rows.length; i++) {
            menu(rows[i], pages[i].asSubclass(Fragment.class));
            // Exactly the page just opened must show on the right, with no earlier page left
            // beside it.
            assertEquals("[" + pages[i].getSimpleName() + "]", shownRight().toString());
        }
        assertEquals("热门活动", text(page(WelfareFragment.class), "tv_title"));
        RecyclerView events = (RecyclerView) v(page(WelfareFragment.class), "rcv_coupons");
        assertTrue(waitFor(() -> events.getAdapter().getItemCount() == 1));

        ChangePasswordFragment password = menu("ll_change_pwd", ChangePasswordFragment.class);
        ((EditText) v(password, "et_old")).setText(SdkTestSupport.PASSWORD);
        ((EditText) v(password, "et_new")).setText("newpass99");
        ((EditText) v(password, "et_twice")).setText("newpass99");
        v(password, "btn_finish").performClick();
        // The change is confirmed on the server, where the stored hash becomes the MD5 of
        // newpass99.
        assertTrue(waitFor(() -> PlatformServer.md5("newpass99").equals(account.password)));
        v(password, "btn_forget").performClick();
        assertTrue(waitFor(() -> page(ForgetPasswordFragment.class) != null));
        // Back from the forgotten-password page must close the page but not the center; the 200 ms
        // wait lets it run before the checks.
        center.onBackPressed();
        waitFor(() -> false, 200);
        assertFalse("back hides the page, the center stays", center.isFinishing());
        assertTrue(shownRight().isEmpty());
        assertNotNull(page(UserCenterFragment.class));

        v(menu("ll_change_pwd", ChangePasswordFragment.class), "btn_cancel_account").performClick();
        assertTrue(waitFor(() -> page(CancelAccountFragment.class) != null));
        assertFalse(center.isFinishing());
        // back until the center closes: the ball comes back, as after a tap outside
        FloatWindowManager.initFloatWindowManager();
        // Presses back as often as needed, whatever number of pages is stacked, until the center
        // finishes.
        while (!center.isFinishing()) {
            center.onBackPressed();
        }
        assertTrue(FloatWindowManager.isWindowShowing());
    }

    /** The pay-result poll threads alive now that are not in before. */
    private static long polls(Set<Thread> before) {
        // Counts only PayPollTask threads created after the snapshot, so threads left by the
        // runner or earlier work do not count.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(th -> th instanceof PayPollTask && !before.contains(th)).count();
    }

    @Test
    public void userPayShowsQrInlineAndCreditsThePaidRecharge() {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        openCenter();
        UserPayFragment pay = menu("ll_pay", UserPayFragment.class);
        // the first tile and the first method (Alipay QR) are chosen for the user: the QR shows
        assertTrue(waitFor(() -> v(pay, "iv_qr").getVisibility() == View.VISIBLE
                && ((ImageView) v(pay, "iv_qr")).getDrawable() != null));
        // The first tile costs ￥1 and, as a first recharge, grants 2 coins. The created order is
        // read from SdkState.lastChargeId and has amount 100, so amounts here are in hundredths.
        assertEquals("支付宝扫码支付", text(pay, "tv_pay_description"));
        assertEquals("￥1", text(pay, "tv_rmb"));
        assertEquals("first recharge: double coins", "2", text(pay, "tv_xyb"));
        String charge = SdkState.lastChargeId;
        assertEquals(100, sdk.server.order(charge).amount);

        // Marking the order paid lets the running poll see it. The toast, the 2.00 balance (200 on
        // the account) and the hidden QR confirm the credit.
        sdk.server.markPaid(charge);
        assertTrue(waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> "2.00".equals(text(pay, "tv_xyb_amount"))));
        assertEquals(200, account.xymoney);
        assertEquals(View.GONE, v(pay, "iv_qr").getVisibility());

        // a QR, then another tile's QR: only the last order is polled, and none once the user leaves
        v(pay, "pay_item_1").performClick();
        assertTrue(waitFor(() -> v(pay, "iv_qr").getVisibility() == View.VISIBLE));
        v(pay, "pay_item_2").performClick();
        // Choosing a second tile must replace the first order's poll, so one new poll thread stays
        // alive; destroying the center must end it too.
        assertTrue(waitFor(() -> v(pay, "iv_qr").getVisibility() == View.VISIBLE && polls(before) == 1));
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> polls(before) == 0));
    }

    @Test
    public void userPayFestivalTagFollowsTheTypedAmount() {
        // Adds a recharge stage from 2000 to 10000 with 5 as its extra; the test expects a typed
        // 50 to fall inside it and a typed 5 outside it.
        PayEndpoints.addRechargeStage(sdk.server, 2000, 10000, 5);
        openCenter();
        UserPayFragment pay = menu("ll_pay", UserPayFragment.class);
        assertTrue(waitFor(() -> "￥1".equals(text(pay, "tv_rmb"))));
        // The custom-amount tile, whose labels are found by view tag instead of id.
        View custom = v(pay, "pay_item_6");
        ((EditText) v(pay, "et_custom_price")).setText("50");
        assertEquals("+5%", ((TextView) custom.findViewWithTag("rl_tv")).getText().toString());
        assertEquals(View.VISIBLE, custom.findViewWithTag("rl_tag").getVisibility());
        ((EditText) v(pay, "et_custom_price")).setText("5");
        assertEquals("5", ((TextView) custom.findViewWithTag("show_coin")).getText().toString());
        assertEquals(View.GONE, custom.findViewWithTag("rl_tag").getVisibility());
    }

    @Test
    public void userPaySetsUpItsTilesWhenTheRebateAndLevelRequestsFail() {
        openCenter();
        account.password = PlatformServer.md5("changed elsewhere");   // the server refuses both
        // Both requests fail, so the first tile is expected at ￥20, not the ￥1 first-recharge tile
        // of the other pay test.
        UserPayFragment pay = menu("ll_pay", UserPayFragment.class);
        // no first-recharge or level reply: the usual tiles, the first one chosen
        assertTrue(waitFor(() -> "￥20".equals(text(pay, "tv_rmb"))));
    }

    @Test
    public void pointsExchangeAndItsBill() {
        // Twenty-four entries of 50 points give the 1200 total. With the exchange entry added
        // later, the bill holds 25 rows.
        for (int i = 1; i <= 24; i++) {
            MemberEndpoints.addPoints(sdk.server, account, 50, "每日签到" + i);
        }
        openCenter();
        PointsExchangeFragment points = menu("ll_points", PointsExchangeFragment.class);
        assertTrue(waitFor(() -> "1200".equals(text(points, "tv_point"))));
        assertEquals("100 积分 = 1逍遥币", text(points, "tv_ratio"));

        ((EditText) v(points, "et_point")).setText("500");
        // 500 points at 100 points per coin preview as 5.00.
        assertEquals("5.00", text(points, "tv_xyb"));
        v(points, "tv_ensure").performClick();
        // The ensure button belongs to the confirm dialog, the latest dialog shown after tapping
        // exchange.
        CommonEnsureDialog confirm = (CommonEnsureDialog) ShadowDialog.getLatestDialog();
        confirm.getEnsureBtn().performClick();
        assertTrue(waitFor(() -> tips().contains("兑换成功")));
        // Points drop from 1200 to 700, and the 5 coins land as 500 in xymoney, on the same
        // hundredths scale.
        assertEquals(700, account.points);
        assertEquals(500, account.xymoney);
        assertEquals("700", text(points, "tv_point"));
        assertFalse(confirm.isShowing());

        v(points, "tv_bill").performClick();
        assertTrue(waitFor(() -> page(IntegralDetailFragment.class) != null));
        RecyclerView bill = (RecyclerView) v(page(IntegralDetailFragment.class), "rcv_coupons");
        // The bill loads ten rows per page.
        assertTrue(waitFor(() -> bill.getAdapter().getItemCount() == 10));
        for (int i = 0; i < 4; i++) {   // to the bottom, a little back and down again: one page each time
            bill.scrollBy(0, 3000);
            bill.scrollBy(0, -50);
            bill.scrollBy(0, 3000);
            // Pass 0 expects 20 rows; pass 1 would expect 30, but this is capped at 25, as are the
            // later passes. The 400 ms pause lets any repeated load show before the next pass.
            int rows = Math.min(10 * (i + 2), 25);
            waitFor(() -> bill.getAdapter().getItemCount() >= rows);
            waitFor(() -> false, 400);
        }
        // Exactly 25 rows means no page was appended twice despite the repeated scrolls.
        assertEquals("every row once", 25, bill.getAdapter().getItemCount());
        bill.scrollToPosition(0);
        waitFor(() -> false, 100);
        // The newest entry, the 500-point exchange, is expected at the top.
        View first = bill.getLayoutManager().findViewByPosition(0);
        assertEquals("兑换逍遥币", ((TextView) v(first, "tv_name")).getText().toString());
        assertEquals("-500", ((TextView) v(first, "tv_bill_value")).getText().toString());
        assertEquals("积分明细", text(page(IntegralDetailFragment.class), "tv_title"));
    }

    @Test
    public void pointsPreviewFollowsTheServersRatioAndTakesAnyNumber() {
        MemberEndpoints.addPoints(sdk.server, account, 500, "每日签到");
        openCenter();
        menu("ll_vip", VipInfoFragment.class);
        // Waits until the account is loaded on the VIP page, so the points page has it before the
        // rule URL is broken.
        assertTrue(waitFor(() -> !UserDataCache.needUpdateAccount()));      // the account is loaded
        String ruleUrl = SdkState.pointsConvertInfoUrl;
        SdkState.pointsConvertInfoUrl = sdk.server.rootUrl() + "/unreachable.php";  // the rule fails to load
        PointsExchangeFragment points = menu("ll_points", PointsExchangeFragment.class);
        ((EditText) v(points, "et_point")).setText("99999999999");
        // With no rule loaded, even an eleven-digit entry previews as 0.
        assertEquals("0", text(points, "tv_xyb"));

        SdkState.pointsConvertInfoUrl = ruleUrl;
        // After the URL is restored, a rule of 50 points per coin is set and a new center is
        // opened, so 300 points preview as 300 / 50 = 6.00.
        MemberEndpoints.setConvertRule(sdk.server, 50, "12");
        openCenter();
        PointsExchangeFragment again = menu("ll_points", PointsExchangeFragment.class);
        assertTrue(waitFor(() -> "50 积分 = 1逍遥币".equals(text(again, "tv_ratio"))));
        ((EditText) v(again, "et_point")).setText("300");
        assertEquals("6.00", text(again, "tv_xyb"));
    }

    @Test
    public void vipCardsMarkTheUsersLevel() {
        openCenter();
        VipInfoFragment vip = menu("ll_vip", VipInfoFragment.class);
        RecyclerView cards = (RecyclerView) v(vip, "rcv");
        // Seven cards are expected once the level data arrive.
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 7));

        String[] status = new String[3];
        for (int i = 0; i < 3; i++) {
            // Creates and binds holders directly, so each card's texts can be read whether or not
            // it is laid out.
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(card, i);
            status[i] = ((TextView) v(card.itemView, "tv_description")).getText().toString();
            if (i == 1) {
                assertEquals("VIP 1-6", ((TextView) v(card.itemView, "tv_tag")).getText().toString());
                assertEquals("白银会员", ((TextView) v(card.itemView, "tv_title")).getText().toString());
                assertTrue(card.itemView.getBackground() instanceof GradientDrawable);
            }
        }
        // At level 5, card 0 is passed, card 1 (VIP 1-6) is the current level and card 2 is not
        // yet reached.
        assertEquals("已超越", status[0]);
        assertEquals("当前等级", status[1]);
        assertEquals("未达成", status[2]);
    }
}
