/*
 * Covers the welfare side of the user center: coupons, gift codes and gift bags, messages, hot
 * events, the lucky draw page and the market download. setUp adds two coupons to the account
 * before login, and each test seeds further data through PayEndpoints or WelfareEndpoints before
 * opening a page. Widgets are found and clicked with UserCenterJobsTest's static helpers; page
 * asserts that the fragment appears, while find only looks. Expected dates are derived from the
 * `now` captured in setUp.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static com.lorretra.xysdk.UserCenterJobsTest.click;
import static com.lorretra.xysdk.UserCenterJobsTest.text;
import static com.lorretra.xysdk.UserCenterJobsTest.tipShown;
import static com.lorretra.xysdk.UserCenterJobsTest.type;
import static com.lorretra.xysdk.UserCenterJobsTest.v;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.adapter.CouponAdapter2;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.fragment.CouponFragment;
import com.lorretra.xysdk.fragment.DownloadFragment;
import com.lorretra.xysdk.fragment.GiftBagFragment;
import com.lorretra.xysdk.fragment.LuckyDrawFragment;
import com.lorretra.xysdk.fragment.MessageFragment;
import com.lorretra.xysdk.fragment.UserFragment;
import com.lorretra.xysdk.fragment.WelfareFragment;
import com.lorretra.xysdk.fragment.WelfareFragment2;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.view.CouponsActivity;
import com.lorretra.xysdk.view.CouponsDetailDialog;
import com.lorretra.xysdk.view.CouponsHistoryActivity;
import com.lorretra.xysdk.view.DownloadEnsureDialog;
import com.lorretra.xysdk.view.GiftDetailActivity;
import com.lorretra.xysdk.view.QRDownActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import platform.PayEndpoints;
import platform.PlatformServer;
import platform.WelfareEndpoints;

/** Issue 11: coupons, gift bag, messages, welfare, lucky draw, download page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WelfareJobsTest {

    private SdkTestSupport sdk;
    private FragmentActivity center;
    /**
     * Unix seconds, read before the coupons are created; expected end dates are computed as now +
     * 30 * 86400, i.e. thirty days of 86400 seconds.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        now = System.currentTimeMillis() / 1000;
        // Coupon 7 is a discount of 85, displayed as "8.5折", limited by a whitelist to one game.
        PlatformServer.Coupon d = PayEndpoints.addCoupon(sdk.account, 7, "discount", 85, 0, 0);
        d.limittype = "whitelist";
        d.apps.add("测试游戏");
        // Coupon 8 takes 1000 off at a threshold of 10000, displayed as "10" and "满100元可用"; limit
        // type full applies it to all games.
        PayEndpoints.addCoupon(sdk.account, 8, "coupon", 0, 10000, 1000).limittype = "full";
        sdk.login();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what login started
        }
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void openCenter() {
        XYSDK.showUserView(sdk.activity);
        center = SdkTestSupport.started(SdkCenterActivity.class);
    }

    private void openTwoPaneCenter(String row) {
        center = Robolectric.buildActivity(SdkUserCenterActivity.class,
                new Intent(sdk.activity, SdkUserCenterActivity.class).putExtra("type", 0)).setup().get();
        click(center.getWindow().getDecorView(), row);
    }

    private <T extends Fragment> T page(Class<T> cls) {
        // Fails with the class name if the fragment never appears.
        assertTrue(cls.getSimpleName(), waitFor(() -> find(cls) != null));
        return find(cls);
    }

    private <T extends Fragment> T find(Class<T> cls) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Takes an AbsListView so that both list and grid rows can be built.
     */
    private static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Waits for an exact row count, then returns the list.
     */
    private static ListView list(Fragment f, String id, int count) {
        ListView l = (ListView) v(f, id);
        assertTrue(id, waitFor(() -> l.getCount() == count));
        return l;
    }

    private static String day(String pattern, long seconds) {
        // Seconds are multiplied by 1000 for Date; formatting uses the default time zone, as the
        // pages do.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    // ---- 1. coupons ----------------------------------------------------------------------------

    @Test
    public void couponPagesShowTheRulesOfTheUsersCoupons() {
        openCenter();
        click(page(UserFragment.class).getView(), "container_coupons");
        // Both seeded coupons appear.
        ListView coupons = list(page(CouponFragment.class), "lv_coupons", 2);
        View discount = row(coupons, 0);
        assertEquals("8.5折", text(discount, "tv_money"));
        assertEquals("仅适用于“测试游戏”游戏", text(discount, "tv_use"));
        View reduce = row(coupons, 1);
        assertEquals("10", text(reduce, "tv_money"));
        assertEquals("满100元可用", text(reduce, "tv_money_description"));
        assertEquals("适用于所有游戏", text(reduce, "tv_use"));
        assertEquals("有效期至：" + day("yyyy.MM.dd", now + 30 * 86400), text(reduce, "tv_date"));
    }

    @Test
    public void couponScreenLeadsToEachCouponsDetailAndToTheHistory() {
        // Index 1 is the threshold coupon, switched to a blacklist that excludes one game.
        PlatformServer.Coupon other = sdk.account.coupons.get(1);
        other.limittype = "blacklist";
        other.apps.add("仙侠传");
        // The expired and the used coupon are left out of the active list, which stays at two
        // rows, and fill the history list instead.
        PlatformServer.Coupon expired = PayEndpoints.addCoupon(sdk.account, 9, "coupon", 0, 5000, 500);
        expired.enddate = now - 86400;
        PlatformServer.Coupon used = PayEndpoints.addCoupon(sdk.account, 10, "discount", 5, 0, 0);
        used.useable = 0;
        used.usedid = 3;
        // the float menu's coupon entry
        center = Robolectric.buildActivity(CouponsActivity.class,
                new Intent(sdk.activity, CouponsActivity.class).putExtra("parent", "floating")).setup().get();
        ListView coupons = list(page(CouponFragment.class), "lv_coupons", 2);

        // Expected rate and game texts per coupon; the detail shows the threshold with two
        // decimals, unlike the list row.
        String[][] details = {{"8.5折", "本折扣券适用于“测试游戏“等逍遥安卓官方游戏"},
                {"满100.00减10.00", "本折扣券适用于除”仙侠传“以外的逍遥安卓官方游戏"}};
        for (int i = 0; i < 2; i++) {
            // performItemClick runs the list's item listener, which opens CouponsDetailDialog as
            // an activity.
            coupons.performItemClick(row(coupons, i), i, i);
            View d = SdkTestSupport.started(CouponsDetailDialog.class).getWindow().getDecorView();
            assertTrue(waitFor(() -> text(d, "xysdk_coupons_apps").length() > 0));
            assertEquals(details[i][0], text(d, "xysdk_coupons_detail_rate"));
            assertEquals(details[i][1], text(d, "xysdk_coupons_apps"));
            assertEquals("有效期至" + day("yyyy-MM-dd", now + 30 * 86400), text(d, "xysdk_coupons_validity"));
        }

        // Opening the history finishes the coupons screen and starts CouponsHistoryActivity.
        click(page(CouponFragment.class).getView(), "xysdk_coupons_history");
        assertTrue(center.isFinishing());
        CouponsHistoryActivity history = SdkTestSupport.started(CouponsHistoryActivity.class);
        View root = history.getWindow().getDecorView();
        AbsListView grid = (AbsListView) v(root, "xysdk_coupons_list");
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2));
        // Threshold 5000 is shown as 50.00.
        assertEquals("消费满50.00元可使用", text(row(grid, 0), "xysdk_overamount"));
        assertEquals("有效期至" + day("yyyy-MM-dd", expired.enddate), text(row(grid, 0), "xysdk_validity_dete"));
        // Rate 5 is shown as "0.5折", split across two views.
        assertEquals("0.5折", text(row(grid, 1), "xysdk_rate_first") + text(row(grid, 1), "xysdk_xysdk_rate_text"));
        // The back layout reopens the coupons screen and carries the same parent extra.
        click(root, "xysdk_coupons_layout");
        assertEquals("floating", SdkTestSupport.startedController(CouponsActivity.class).get().getIntent().getStringExtra("parent"));
    }

    @Test
    public void couponTextRules() {
        Context c = RuntimeEnvironment.getApplication();
        List<CouponBaseBean.Name> games = new ArrayList<>();
        assertEquals("适用于所有游戏", TextFormatter.getCouponsInfo(c, "full", games));
        // An empty whitelist and an unknown type with a null list both give an empty string.
        assertEquals("", TextFormatter.getCouponsInfo(c, "whitelist", games));
        assertEquals("", TextFormatter.getCouponsInfo(c, "unknown", null));
        CouponBaseBean.Name a = new CouponBaseBean.Name();
        a.setName("甲");
        CouponBaseBean.Name b = new CouponBaseBean.Name();
        b.setName("乙");
        // Blacklisted names are quoted and joined with a comma.
        assertEquals("适用于除“甲”,“乙”以外的游戏", TextFormatter.getCouponsInfo(c, "blacklist", Arrays.asList(a, b)));
        // 2099 / 100 is 20 in integer division, hence "满20元可用".
        assertEquals("满20元可用", CouponAdapter2.getConditions(2099 / 100));
        // The deprecated Date constructor counts years from 1900 and months from 0; getDate
        // formats seconds as yyyy.MM.dd.
        assertEquals("2026.01.02", TextFormatter.getDate(new Date(126, 0, 2, 12, 0).getTime() / 1000));
    }

    // ---- 2. gift bag ---------------------------------------------------------------------------

    @Test
    public void welfareTabListsAllAndGiftCodeDialogGetsACode() {
        WelfareEndpoints.addActivity(sdk.server, SdkTestSupport.APPID, "充值送好礼", "充值即送", "activity",
                sdk.server.rootUrl() + "/act.html", 7);
        WelfareEndpoints.Gift gift = WelfareEndpoints.addGift(sdk.server, SdkTestSupport.APPID, "新手礼包",
                "钻石x100", "游戏内兑换", 10, 7);
        openCenter();
        // Four rows here: the activity, two further rows, and the gift, which is last.
        ListView welfare = list(page(WelfareFragment2.class), "lv_welfare", 4);
        assertEquals("充值送好礼", text(row(welfare, 0), "tv_name"));
        assertEquals("参与", text(row(welfare, 0), "btn"));
        assertEquals("查看", text(row(welfare, 1), "btn"));
        assertEquals("新手礼包", text(row(welfare, 3), "tv_name"));
        // The gift row's button opens the gift-code dialog fragment, tagged "gift_code".
        click(row(welfare, 3), "btn");

        assertTrue(waitFor(() -> center.getSupportFragmentManager().findFragmentByTag("gift_code") != null));
        DialogFragment dialog = (DialogFragment) center.getSupportFragmentManager().findFragmentByTag("gift_code");
        // Waits for the dialog's view and for the server to have issued a captcha.
        assertTrue(waitFor(() -> dialog.getView() != null && WelfareEndpoints.lastCaptcha(sdk.server) != null));
        View d = dialog.getView();
        assertEquals("测试游戏 — 新手礼包", text(d, "tv_gift_name"));
        type(d, "et_captcha", "x");
        click(d, "btn");
        // A wrong captcha is refused with a tip, and a new captcha image is loaded.
        assertTrue(tipShown("验证码错误"));
        assertTrue(waitFor(() -> ((ImageView) v(d, "iv_captcha")).getDrawable() != null));
        type(d, "et_captcha", WelfareEndpoints.lastCaptcha(sdk.server));
        click(d, "btn");
        // The code shown is the one the server recorded for this user.
        assertTrue(waitFor(() -> text(d, "tv_gift_code").equals(gift.given.get(SdkTestSupport.USER))));
        assertEquals("复制激活码", text(d, "btn"));
        // After a code is shown, the same button copies it to the clipboard.
        click(d, "btn");
        ClipboardManager cm = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(gift.given.get(SdkTestSupport.USER), cm.getText().toString());
        // The list row switches to the copy label as well.
        assertEquals("复制激活码", text(row(welfare, 3), "btn"));
        dialog.dismiss();
        click(row(welfare, 1), "btn");
        list(page(CouponFragment.class), "lv_coupons", 2);
    }

    @Test
    public void giftCodeDialogClosedWhileItsRequestIsOutStaysQuiet() {
        WelfareEndpoints.Gift gift = WelfareEndpoints.addGift(sdk.server, SdkTestSupport.APPID, "新手礼包",
                "钻石x100", "游戏内兑换", 10, 7);
        // Collects uncaught exceptions from any thread; the finally block restores the default so
        // later tests are unaffected.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            openCenter();
            click(row(list(page(WelfareFragment2.class), "lv_welfare", 3), 2), "btn");
            assertTrue(waitFor(() -> center.getSupportFragmentManager().findFragmentByTag("gift_code") != null));
            DialogFragment dialog = (DialogFragment) center.getSupportFragmentManager().findFragmentByTag("gift_code");
            assertTrue(waitFor(() -> dialog.getView() != null && WelfareEndpoints.lastCaptcha(sdk.server) != null));
            type(dialog.getView(), "et_captcha", WelfareEndpoints.lastCaptcha(sdk.server));
            click(dialog.getView(), "btn");
            // Closed right after submitting, before the reply arrives.
            click(dialog.getView(), "btn_close");
            // The server has granted the gift, so the reply is on its way to the closed dialog.
            assertTrue(waitFor(() -> gift.given.containsKey(SdkTestSupport.USER)));
            // Result ignored: this only gives the reply up to 1000 ms to arrive, ending early if a
            // crash is recorded.
            waitFor(() -> !crashes.isEmpty(), 1000);                // the reply comes to a closed dialog
            // Compared as a string so a failure prints the collected exceptions.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void giftBagPagesWithoutRepeatsAndDetailShowsTheGift() {
        // Fifteen gifts received by the user, more than one page.
        for (int i = 0; i < 15; i++) {
            WelfareEndpoints.receive(sdk.server, WelfareEndpoints.addGift(sdk.server, SdkTestSupport.APPID,
                    "礼包" + i, "金币", "兑换", 10, 7), SdkTestSupport.USER);
        }
        openTwoPaneCenter("ll_gift");
        GiftBagFragment bag = page(GiftBagFragment.class);
        assertEquals("我的礼包", text(bag.getView(), "tv_title"));
        RecyclerView rv = (RecyclerView) v(bag, "rcv_coupons");
        // The first page brings 12; scrolling to its last item loads the remaining 3.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 12));
        rv.scrollToPosition(11);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 15));
        // Scrolling to the end and idling again checks that no further page adds duplicates.
        rv.scrollToPosition(14);
        SdkTestSupport.idleFor(500);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder so rows off screen can be read; a set of
            // 15 distinct names means no repeats.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            names.add(text(h.itemView, "tv_app_name"));
        }
        assertEquals(15, names.size());
        assertTrue(names.contains("测试游戏-礼包0"));

        // The detail screen takes the game, gift name and code from intent extras.
        GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class,
                new Intent(sdk.activity, GiftDetailActivity.class).putExtra("parent", "gift")
                        .putExtra("gameName", "测试游戏").putExtra("giftName", "礼包3").putExtra("code", "ABC")).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> text(root, "xysdk_gift_title").length() > 0));
        assertEquals("测试游戏 [礼包3]", text(root, "xysdk_gift_title"));
        assertEquals("90%", text(root, "xysdk_gift_count"));
        assertEquals("ABC", text(root, "xysdk_code_show"));
    }

    // ---- 3, 4. messages, welfare (the welfare tab is above) ---------------------------------------------------------------

    @Test
    public void messageTabListsTheGamesMessagesAndReadingClearsTheRedPoint() {
        WelfareEndpoints.addMessage(sdk.server, SdkTestSupport.APPID, "维护公告", "今晚维护", "");
        // A message of another app is not listed, so only two rows remain, newest first.
        WelfareEndpoints.addMessage(sdk.server, "other", "别的游戏", "-", "");
        WelfareEndpoints.addMessage(sdk.server, SdkTestSupport.APPID, "新版本", "更新内容", "");
        openCenter();
        ListView msgs = list(page(MessageFragment.class), "lv_msg", 2);
        assertEquals("新版本", text(row(msgs, 0), "tv_title"));
        View first = row(msgs, 0);
        assertEquals(View.VISIBLE, v(first, "icon_red_point").getVisibility());
        // Tapping the body marks only that message as read; the other keeps its red point.
        click(first, "tv_body");
        assertEquals(View.INVISIBLE, v(row(msgs, 0), "icon_red_point").getVisibility());
        assertEquals(View.VISIBLE, v(row(msgs, 1), "icon_red_point").getVisibility());
    }

    @Test
    public void hotEventsListShowsTheGamesActivities() {
        WelfareEndpoints.addActivity(sdk.server, SdkTestSupport.APPID, "周末狂欢", "双倍经验", "activity",
                sdk.server.rootUrl() + "/act.html", 3);
        // The two-pane row opens the hot events page, which lists this game's activity.
        openTwoPaneCenter("ll_event");
        WelfareFragment hot = page(WelfareFragment.class);
        RecyclerView rv = (RecyclerView) v(hot, "rcv_coupons");
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        assertEquals("周末狂欢", text(h.itemView, "tv_title"));
    }

    // ---- 5, 6. lucky draw, download ------------------------------------------------------------

    @Test
    public void luckyDrawOpensItsPageOnTheStandIn() {
        openCenter();
        click(page(UserFragment.class).getView(), "btn_luck_draw");
        LuckyDrawFragment draw = page(LuckyDrawFragment.class);
        assertEquals("幸运抽奖", text(draw.getView(), "tv_title"));
        // The WebView loads the lucky draw path on the server's root URL.
        assertEquals(sdk.server.rootUrl() + WelfareEndpoints.LUCKY_DRAW_PATH,
                shadowOf((WebView) v(draw, "web_view")).getLastLoadedUrl());
    }

    @Test
    public void downloadPagesShowTheMarketQrCodeAndTheDialogDownloadsIt() throws Exception {
        openCenter();
        DownloadFragment tab = page(DownloadFragment.class);
        // The download tab shows the market's name and a QR code image.
        assertTrue(waitFor(() -> "逍遥市场".equals(text(tab.getView(), "vt_app_name"))));
        assertNotNull(((ImageView) v(tab, "iv_qr_code")).getDrawable());

        // The floating entry shows the same download fragment.
        center = Robolectric.buildActivity(QRDownActivity.class,
                new Intent(sdk.activity, QRDownActivity.class).putExtra("parent", "floating")).setup().get();
        assertTrue(waitFor(() -> "逍遥市场".equals(text(page(DownloadFragment.class).getView(), "vt_app_name"))));

        DownloadEnsureDialog ensure = new DownloadEnsureDialog(sdk.activity);
        ensure.show();
        click(ensure.getWindow().getDecorView(), "xysdk_ensure");
        Intent start;
        // The SDK's start-up already started the service without a download, so started services
        // are skipped until one carries downloadInfo.
        do {    // the SDK's init started the service once already, without a download
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start.getSerializableExtra("downloadInfo") == null);
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // FileProvider keeps the storage root of an earlier test in a static cache: forget it
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Runs the service with the captured intent, as the system would.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        File apk = new File(Environment.getExternalStorageDirectory() + "/Download/", "com.lorretra.xymarket.apk");
        // Waits for an ACTION_VIEW activity, the install prompt; peek leaves it in the queue for
        // the type check below.
        assertTrue(waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }));
        // The file saved under Download matches the bytes the server serves.
        assertArrayEquals(WelfareEndpoints.MARKET_APK, Files.readAllBytes(apk.toPath()));
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }
}
