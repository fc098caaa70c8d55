/*
 * Exercises the user center in Robolectric: each test starts the SDK harness, logs in, and opens
 * either the tabbed SdkCenterActivity through XYSDK.showUserView or the two-pane
 * SdkUserCenterActivity built directly. It then clicks views found by resource name and checks
 * texts, tips and the account record kept by PlatformServer. The static helpers resolve string ids
 * through ResourceUtils, find the newest shown dialog of a class, and gather tip texts from all
 * shown dialogs; WelfareJobsTest imports them too. Pages fill in only after their requests return,
 * so results are awaited with waitFor rather than read at once.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.adapter.RmbBillAdapter;
import com.lorretra.xysdk.bean.RMBBillItem;
import com.lorretra.xysdk.fragment.BillFragment;
import com.lorretra.xysdk.fragment.CancelAccountFragment;
import com.lorretra.xysdk.fragment.CenterFragment;
import com.lorretra.xysdk.fragment.ChangePasswordFragment;
import com.lorretra.xysdk.fragment.ChangePhoneFragment;
import com.lorretra.xysdk.fragment.MemberFragment;
import com.lorretra.xysdk.fragment.RechargeFragment2;
import com.lorretra.xysdk.fragment.UserFragment;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CancelAccountDialog;
import com.lorretra.xysdk.ui.view.ChangePasswordDialog;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.RetrievePasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

/** Issue 10: the user center shell (SdkCenterActivity + tabs) and the account pages and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserCenterJobsTest {

    /**
     * Harness recreated for every test; it holds the server, the account row, the host activity
     * and the event log that the assertions read.
     */
    private SdkTestSupport sdk;
    /**
     * Activity under test, set by openCenter or openTwoPaneCenter; page reads its fragment
     * manager, so one of those must run first.
     */
    private FragmentActivity center;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        // Set before login so the recharge tab later shows this balance: 12345 is displayed as
        // "123.45", two decimal places.
        sdk.account.xymoney = 12345;
        sdk.login();
        // Drains the queue of started activities so the later started(...) lookups see only what
        // the test itself opens, not what login launched.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what login started
        }
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private void openCenter(String... nextPage) {
        // With no arguments the plain entry point is used; otherwise the names become the page
        // path, so ("UserFragment", "MemberFragment") opens the member page above the account
        // page.
        if (nextPage.length == 0) {
            XYSDK.showUserView(sdk.activity);
        } else {
            XYSDK.showUserView(sdk.activity, new ArrayList<>(Arrays.asList(nextPage)));
        }
        // Builds the activity from the intent that showUserView just issued.
        center = SdkTestSupport.started(SdkCenterActivity.class);
    }

    /** The two-pane center (type 0), home of the fragment versions of the pages. */
    private void openTwoPaneCenter() {
        center = Robolectric.buildActivity(SdkUserCenterActivity.class,
                new Intent(sdk.activity, SdkUserCenterActivity.class).putExtra("type", 0)).setup().get();
    }

    /**
     * Returns the first fragment of the class that is added, not hidden and has a view, else null;
     * it does not wait, so callers poll it through waitFor.
     */
    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Resolves the string id to an int id with the root's own context, so the same names work for
     * activities, dialogs, fragments and list rows.
     */
    static View v(View root, String id) {
        return root.findViewById(ResourceUtils.getWidgetId(root.getContext(), id));
    }

    static View v(Fragment f, String id) {
        return v(f.getView(), id);
    }

    static String text(View root, String id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    static void type(View root, String id, String s) {
        ((EditText) v(root, id)).setText(s);
    }

    static void click(View root, String id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test with its id as the message.
        assertTrue(id, v(root, id).performClick());
    }

    /** The root view of the latest dialog of this class. */
    static View dialog(Class<? extends Dialog> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the list from the end so that when several dialogs of the class were shown, the
        // most recent one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Texts of the TipsDialog tips shown so far. */
    static List<String> tips() {
        List<String> texts = new ArrayList<>();
        // Looks at every dialog shown so far, not only open ones, and keeps those with a non-empty
        // tv_message; tips accumulate over a test, which is why each check in a test waits for a
        // different text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(ResourceUtils.getWidgetId(d.getContext(), "tv_message"));
            if (t != null && t.length() > 0) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    static boolean tipShown(String tip) {
        // Polls until the tip appears; a tip shown at any earlier point in the test also counts.
        return waitFor(() -> tips().contains(tip));
    }

    private UserFragment user() {
        // The lambda's result is not kept, so the fragment is looked up again once it exists.
        assertTrue(waitFor(() -> page(UserFragment.class) != null));
        return page(UserFragment.class);
    }

    // ---- 1. the center -------------------------------------------------------------------------

    @Test
    public void userViewShowsAccountTabsAndStripCloses() {
        openCenter();
        UserFragment user = user();
        assertEquals(SdkTestSupport.USER, text(user.getView(), "tv_user_name"));
        // The bound phone is shown masked: its middle four digits become asterisks.
        assertEquals("138****8000", text(user.getView(), "tv_phone_number"));
        assertTrue(waitFor(() -> "0张".equals(text(user.getView(), "tv_coupons_count"))));
        // tabs 我的 福利 充值 消息 下载; the recharge tab shows the balance and level from the stand-in
        assertEquals(5, ((ViewPager) v(page(CenterFragment.class), "view_pager")).getAdapter().getCount());
        RechargeFragment2 r = page(RechargeFragment2.class);
        // The balance of 12345 set in setUp arrives from the server and is displayed as 123.45.
        assertTrue(waitFor(() -> text(r.getView(), "tv_amount").contains("123.45")));

        // A tap on the area right of the panel finishes the center.
        v(center.getWindow().getDecorView(), "container_right").performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void nextPageOpensMemberPageAndBackCloses() {
        openCenter("UserFragment", "MemberFragment");
        assertTrue(waitFor(() -> page(MemberFragment.class) != null));
        // The first back press pops only the member page and leaves the activity open; the second
        // one finishes it.
        center.onBackPressed();
        assertTrue(waitFor(() -> page(MemberFragment.class) == null));
        assertFalse(center.isFinishing());
        center.onBackPressed();
        assertTrue(center.isFinishing());
    }

    // ---- 2. change password --------------------------------------------------------------------

    @Test
    public void changePasswordChecksOldOneAndTheNewOneLogsIn() {
        openCenter();
        click(user().getView(), "container_password");
        View d = dialog(ChangePasswordDialog.class);
        type(d, "et_old", "wrong123");
        type(d, "et_new", "newpass99");
        type(d, "et_twice", "newpass99");
        // A wrong old password is refused with a tip while the dialog stays open, so the same form
        // is corrected and sent again.
        click(d, "btn_finish");
        assertTrue(tipShown("旧密码错误"));
        type(d, "et_old", SdkTestSupport.PASSWORD);
        click(d, "btn_finish");
        assertTrue(tipShown("修改成功"));
        // The server keeps the MD5 of the new password.
        assertEquals(PlatformServer.md5("newpass99"), sdk.account.password);

        // Logging out and back in with the new password shows the change took effect.
        XYSDK.logoutAccount(sdk.activity, "SDK_LOGOUT_ACCOUNT");
        assertFalse(XYSDK.checkLoginStatus());
        sdk.login(SdkTestSupport.USER, "newpass99");
        assertTrue(XYSDK.checkLoginStatus());
    }

    @Test
    public void passwordFormRulesStopBeforeTheRequest() {
        openCenter();
        click(user().getView(), "container_password");
        View d = dialog(ChangePasswordDialog.class);
        type(d, "et_old", SdkTestSupport.PASSWORD);
        // Only the old password is filled, so the form reports missing fields first.
        click(d, "btn_finish");
        assertTrue(tipShown("请填写完整信息"));
        type(d, "et_new", "abc12345");
        type(d, "et_twice", "abc12346");
        click(d, "btn_finish");
        assertTrue(tipShown("两次密码输入有误"));
        // Five characters including '#', outside the 6 to 18 letters-and-digits rule.
        type(d, "et_new", "ab#12");
        type(d, "et_twice", "ab#12");
        click(d, "btn_finish");
        assertTrue(tipShown("密码必须由6~18位字母、数字组成"));
        // The server's call log has no changepassword request, so all three errors were caught in
        // the form.
        assertFalse(sdk.server.calls.toString().contains("changepassword"));
    }

    // ---- 3. change phone -----------------------------------------------------------------------

    /** Both SMS buttons, codes as the stand-in issued them, then the finish button. */
    private void rebind(View form, String newPhone) {
        // The old phone's SMS is requested first and awaited on the server; the new number is
        // typed before its own SMS button because that button sends to the typed number.
        click(form, "btn_old_auth");
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(SdkTestSupport.PHONE) != null));
        type(form, "et_new_phone", newPhone);
        click(form, "btn_new_auth");
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(newPhone) != null));
        // Both codes are read back from what the server issued for each number.
        type(form, "et_old_auth", sdk.server.lastSmsCode(SdkTestSupport.PHONE));
        type(form, "et_new_auth", sdk.server.lastSmsCode(newPhone));
        click(form, "btn_finish");
        assertTrue(tipShown("绑定成功"));
        // The server account and the SDK's cached phone number are both updated.
        assertEquals(newPhone, sdk.account.phone);
        assertEquals(newPhone, XYSDK.getPhoneNumber());
    }

    @Test
    public void changePhoneDialogRebindsAndTheAccountPageShowsIt() {
        openCenter();
        UserFragment user = user();
        click(user.getView(), "container_phone");
        rebind(dialog(ChangePhoneDialog.class), "13900139000");
        // The account page shows the new masked number without being reopened.
        assertEquals("139****9000", text(user.getView(), "tv_phone_number"));
    }

    @Test
    public void changePhoneFragmentFinishButtonRebinds() {
        openTwoPaneCenter();
        // The two-pane row opens the fragment version of the change-phone page.
        click(center.getWindow().getDecorView(), "ll_change_phone");
        assertTrue(waitFor(() -> page(ChangePhoneFragment.class) != null));
        rebind(page(ChangePhoneFragment.class).getView(), "13700137000");
        assertEquals("当前绑定手机：137****7000", text(page(ChangePhoneFragment.class).getView(), "tv_current_phone_number"));
    }

    // ---- 4. cancel account ---------------------------------------------------------------------

    @Test
    public void cancelAccountDialogRemovesTheAccountAndLogsOut() {
        // Zero coins, because a balance blocks cancellation, as the fragment test below shows.
        sdk.account.xymoney = 0;
        openCenter();
        // Cancelling the account is reached from inside the change-password dialog.
        click(user().getView(), "container_password");
        click(dialog(ChangePasswordDialog.class), "btn_cancel_account");
        View d = dialog(CancelAccountDialog.class);
        assertEquals("账号：" + SdkTestSupport.USER, text(d, "tv_account"));
        click(d, "btn_auth");
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(SdkTestSupport.PHONE) != null));
        type(d, "et_password", SdkTestSupport.PASSWORD);
        type(d, "et_auth", sdk.server.lastSmsCode(SdkTestSupport.PHONE));
        // With the agreement box unchecked the request is refused with a tip.
        click(d, "btn_ensure");
        assertTrue(tipShown("请阅读并同意《账号注销协议》"));
        ((CheckBox) v(d, "chk_agree")).setChecked(true);
        click(d, "btn_ensure");
        // A second confirmation dialog must be accepted before the account is removed.
        click(dialog(CommonEnsureDialog.class), "btn_ensure");
        assertTrue(tipShown("账号已注销"));
        assertNull(sdk.server.findAccount(SdkTestSupport.USER));
        // The event log records the logout callback with code 200 and the reason string passed to
        // it.
        assertTrue(waitFor(() -> sdk.events.contains("logout 200 SDK_LOGOUT_ACCOUNT")));
        assertFalse(XYSDK.checkLoginStatus());
    }

    @Test
    public void cancelAccountFragmentSendsTheRequestAndCoinsBlockIt() {
        // A balance of 100 makes the first attempt fail.
        sdk.account.xymoney = 100;
        openTwoPaneCenter();
        click(center.getWindow().getDecorView(), "ll_change_pwd");
        assertTrue(waitFor(() -> page(ChangePasswordFragment.class) != null));
        click(page(ChangePasswordFragment.class).getView(), "btn_cancel_account");
        assertTrue(waitFor(() -> page(CancelAccountFragment.class) != null));
        View f = page(CancelAccountFragment.class).getView();
        click(f, "btn_auth");
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(SdkTestSupport.PHONE) != null));
        ((CheckBox) v(f, "chk_agree")).setChecked(true);
        type(f, "et_password", SdkTestSupport.PASSWORD);
        type(f, "et_auth", sdk.server.lastSmsCode(SdkTestSupport.PHONE));
        click(f, "btn_finish");
        assertTrue(tipShown("账户中还有逍遥币，不能注销账号"));
        // Only the balance changes; the form keeps its inputs, so pressing finish again succeeds.
        sdk.account.xymoney = 0;
        click(f, "btn_finish");
        assertTrue(tipShown("账号已注销"));
        assertNull(sdk.server.findAccount(SdkTestSupport.USER));
    }

    // ---- 5. retrieve password ------------------------------------------------------------------

    @Test
    public void retrievePasswordDialogResetsWithTheSmsCode() {
        openCenter();
        click(user().getView(), "container_password");
        // The forget button in the change-password dialog opens the retrieve dialog.
        click(dialog(ChangePasswordDialog.class), "btn_forget");
        View d = dialog(RetrievePasswordDialog.class);
        click(d, "btn_auth");
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(SdkTestSupport.PHONE) != null));
        type(d, "et_auth", sdk.server.lastSmsCode(SdkTestSupport.PHONE));
        type(d, "et_password", "found4321");
        click(d, "btn_finish");
        assertTrue(tipShown("修改成功"));
        // The reset password is stored as its MD5.
        assertEquals(PlatformServer.md5("found4321"), sdk.account.password);
    }

    // ---- 6. bills ------------------------------------------------------------------------------

    private static View row(ListView list, int position) {
        // Builds a fresh row (no view to recycle) for any position, so rows outside the visible
        // area can be checked and rows can be rebuilt after their item changes.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Adds one coin record to the account; the coin and bill numbers are derived from the amount,
     * e.g. 10000 gives "x10000" and "b10000".
     */
    private void coinLine(String event, int amount, String category) {
        PlatformServer.XybRecord x = new PlatformServer.XybRecord();
        x.eventid = event;
        x.appname = "测试游戏";
        x.amount = amount;
        x.xybno = "x" + amount;
        x.billno = "b" + amount;
        x.billcategory = category;
        // Makes the record older than a freshly created one, so the xypay order added afterwards
        // is listed above these.
        x.createtime -= 100;
        sdk.account.xybRecords.add(x);
    }

    @Test
    public void billsShowTheRecordedPaymentsWithDetailsAndPaging() {
        // Both records share event e1 and become one row: 10000 + 500 = 10500, shown as "+105.00",
        // with two detail lines.
        coinLine("e1", 10000, "recharge");
        coinLine("e1", 500, "recharge_rebate");
        // A paid xypay order of 600 appears in the coin list as a spend of "-6.00", titled with
        // the product name.
        sdk.server.markPaid(sdk.server.createOrder(SdkTestSupport.APPID, SdkTestSupport.USER, "xypay", 600, "钻石").id);
        String last = null;
        // Twelve alipay orders of 100 to 1200; the newest, 1200, comes first as "12.00", and
        // `last` keeps its id for the details check.
        for (int i = 1; i <= 12; i++) {
            last = sdk.server.createOrder(SdkTestSupport.APPID, SdkTestSupport.USER, "alipay", i * 100, "礼包" + i).id;
            sdk.server.markPaid(last);
        }
        openCenter();
        click(user().getView(), "container_bill");
        assertTrue(waitFor(() -> page(BillFragment.class) != null));
        View bill = page(BillFragment.class).getView();
        assertEquals("消费账单", text(bill, "tv_title"));

        ListView coins = (ListView) v(bill, "lv_xyb_bill");
        // Three records, two rows, since the e1 records are merged.
        assertTrue(waitFor(() -> coins.getCount() == 2));
        assertEquals("购买钻石", text(row(coins, 0), "tv_title"));
        assertEquals("-6.00", text(row(coins, 0), "tv_total_amount"));
        View recharge = row(coins, 1);
        assertEquals("逍遥币充值", text(recharge, "tv_title"));
        assertEquals("+105.00", text(recharge, "tv_total_amount"));
        click(recharge, "btn_expand");
        // The row is rebuilt after the expand click because the open state lives in the adapter
        // item, not in the old view.
        ListView details = (ListView) v(row(coins, 1), "lv_details");
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(2, details.getCount());
        assertEquals("+5.00", text(row(details, 1), "tv_amount"));

        // With the stored password changed, the first bill request fails and the loading view
        // shows its network error.
        sdk.account.password = PlatformServer.md5("changed9");       // changed elsewhere: the first page fails
        click(bill, "tab_rmb");
        assertTrue(waitFor(() -> v(v(bill, "loading_view"), "view_network_error").isShown()));
        sdk.account.password = PlatformServer.md5(SdkTestSupport.PASSWORD);
        // Once the password is restored, tapping the tab again reloads the list.
        click(bill, "tab_rmb");                                         // the tab tries again
        ListView cash = (ListView) v(bill, "lv_rmb_bill");
        // The first page holds ten of the twelve orders.
        assertTrue(waitFor(() -> cash.getCount() >= 10));
        View first = row(cash, 0);
        assertEquals("礼包12", text(first, "tv_title"));
        assertEquals("12.00", text(first, "tv_amount"));
        assertEquals("支付宝", text(first, "tv_channel"));
        click(first, "btn_expand");
        assertEquals("订单号：" + last, text(row(cash, 0), "tv_details"));
        assertEquals(View.VISIBLE, v(row(cash, 0), "tv_details").getVisibility());
        // paging: scrolled to the end, the second page brings the last 2, then the list ends with "no more"
        cash.setSelection(9);
        // Selecting position 9, the last row of the first page, loads the second page with the
        // remaining two.
        assertTrue(waitFor(() -> cash.getCount() == 12));
        assertEquals("礼包1", text(row(cash, 11), "tv_title"));
        // At the end no further page is loaded and the footer shows its "no more" text.
        cash.setSelection(11);
        assertTrue(waitFor(() -> "没有更多数据了".equals(text(v(bill, "foot_loading_view"), "tv_no_data"))));
        assertEquals(12, cash.getCount());
        // a bill without an order number in a recycled row: its tap opens nothing, and the row
        // used again for an order shows the arrow
        RmbBillAdapter adapter = (RmbBillAdapter) cash.getAdapter();
        // The added bill has an empty order number; getView(12) reuses a row built for item 0,
        // which is currently expanded.
        adapter.addAll(Arrays.asList(new RMBBillItem("退款", "测试游戏", "", "1.00", "alipay", "")));
        View recycled = adapter.getView(12, row(cash, 0), cash);
        // The reused row's expand button now belongs to the bill without an order number, so
        // tapping it leaves item 0 expanded.
        v(recycled, "btn_expand").performClick();
        assertTrue("the first bill stays open", adapter.getItem(0).isShowDetails());
        // Binding an order into the same reused view shows the arrow again.
        assertEquals(View.VISIBLE, v(adapter.getView(1, recycled, cash), "iv_arrow").getVisibility());
    }
}
