/*
 * Calls ServerApi's public methods directly, as a caller would, against the test platform server.
 * Each test seeds the server or the account through the platform endpoint helpers, then checks the
 * returned beans, failure codes or Handler messages. Callback calls go through call, which hands a
 * fresh Got to the call and blocks until onSuccess or onFailure sets done. Handler calls go
 * through message, which returns a copy of the first Message delivered on the main looper. setUp
 * logs in a new session per test and keeps the app id used by most calls.
 */
package com.lorretra.xysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.DrawTaskBean;
import com.lorretra.xysdk.bean.GameDetailEntity;
import com.lorretra.xysdk.bean.GameGiftResultBean;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.bean.GiftListResult;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.bean.QrCodeBean;
import com.lorretra.xysdk.bean.TicketListResult;
import com.lorretra.xysdk.bean.TicketResult;
import com.lorretra.xysdk.bean.VpnGameBean;
import com.lorretra.xysdk.bean.VpnGoodsBean;
import com.lorretra.xysdk.bean.VpnInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import platform.MarketEndpoints;
import platform.PayEndpoints;
import platform.PlatformServer;
import platform.PublicCallEndpoints;
import platform.WelfareEndpoints;

/** The public ServerApi calls that no screen makes, made as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PublicCallsTest {

    /** A caller's callback: keeps what the call handed over. */
    private static final class Got<T> extends ResultCallback<T> {
        /**
         * These fields are volatile because the callback may run on another thread while await
         * polls. done is written last, so a reader that sees done also sees value or failure.
         */
        volatile boolean done;
        volatile T value;
        /**
         * Stays 0 on success; onFailure leaves value null.
         */
        volatile int failure;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String reason) {
            failure = code;
            done = true;
        }

        /**
         * Fails the test if no callback arrives in time, and returns this so a field can be read
         * in the same expression.
         */
        Got<T> await() {
            assertTrue(SdkTestSupport.waitFor(() -> done));
            return this;
        }
    }

    private SdkTestSupport sdk;
    private String appid;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        sdk.login();
        appid = sdk.app.appid;
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Builds a platform coupon that expires one day from now (seconds since the epoch); over and
     * reduce are stored unchanged.
     */
    private static PlatformServer.Coupon coupon(String name, int over, int reduce) {
        PlatformServer.Coupon c = new PlatformServer.Coupon();
        c.name = name;
        c.category = "coupon";
        c.overamount = over;
        c.reduceamount = reduce;
        c.enddate = System.currentTimeMillis() / 1000 + 86400;
        return c;
    }

    @Test
    public void ticketCallsTakeTheCouponsAGameHandsOut() {
        // The id that offerTicket returns is what requestTicket takes, as a string.
        int first = PublicCallEndpoints.offerTicket(sdk.server, appid, coupon("满10减1", 1000, 100));
        PublicCallEndpoints.offerTicket(sdk.server, appid, coupon("满50减8", 5000, 800));

        Got<TicketListResult> offered = call(g -> ServerApi.getTickets(appid, g));
        // Tickets list in the order they were offered.
        assertEquals("满10减1", offered.value.getTickets().get(0).getName());
        Got<TicketResult> taken = call(g -> ServerApi.requestTicket(String.valueOf(first), appid, g));
        assertEquals(1000, taken.value.getTicket().getOveramount());
        assertEquals(1, sdk.account.coupons.size());
        // Taking the same ticket a second time reaches onFailure with code 3.
        assertEquals("taken already: rc error", 3, call(g -> ServerApi.requestTicket(String.valueOf(first), appid, g)).failure);
        // requestAllTicket returns only the tickets not yet taken, here the second one.
        Got<TicketResult> all = call(g -> ServerApi.requestAllTicket(appid, g));
        assertEquals("满50减8", all.value.getTickets().get(0).getName());
        Got<TicketListResult> after = call(g -> ServerApi.getTickets(appid, g));
        // After the bulk request, the second ticket is flagged as received.
        assertEquals(1, after.value.getTickets().get(1).getReceived());

        assertEquals(2, sdk.account.coupons.size());
        assertEquals("满50减8", sdk.account.coupons.get(1).name);
    }

    @Test
    public void tokenListAndCouponCountsAnswerFromTheAccount() throws Exception {
        PlatformServer.XybRecord recharge = new PlatformServer.XybRecord();
        recharge.amount = 10000;
        recharge.billcategory = "recharge";
        PlatformServer.XybRecord rebate = new PlatformServer.XybRecord();
        rebate.amount = 1000;
        rebate.billcategory = "recharge_rebate";
        sdk.account.xybRecords.add(recharge);
        sdk.account.xybRecords.add(rebate);
        PayEndpoints.addCoupon(sdk.account, 1, "coupon", 0, 5000, 500);
        // The discount coupon is tied to one named game, so only the game-filtered count below can
        // tell it apart.
        PayEndpoints.addCoupon(sdk.account, 2, "discount", 90, 0, 0).apps.add("仙侠传");

        Message tokens = message(h -> ServerApi.getTokenList(h, 0, 1));
        assertEquals(2017, tokens.what);
        JSONObject reply = new JSONObject((String) tokens.obj);
        assertEquals(10000, reply.getInt("recharge"));
        // recharge is the sum of recharge records, 10000. The first recorder is the rebate record
        // worth 1000.
        assertEquals(1000, reply.getJSONArray("recorders").getJSONObject(0).getInt("token"));
        assertEquals("any game", 2, new JSONObject((String) message(ServerApi::getEffectiveCouponsCount).obj).getInt("count"));
        // getEffectiveCouponsFromAppsCount reads the static payment info, so it must be set before
        // the call.
        SdkState.paymentInfo = new PaymentInfo();
        SdkState.paymentInfo.setAmount(6000);
        Message inGame = message(ServerApi::getEffectiveCouponsFromAppsCount);
        assertEquals(2026, inGame.what);
        assertEquals("this game, 60 yuan", 1, new JSONObject((String) inGame.obj).getInt("count"));
    }

    @Test
    public void giftCallsListGiftsAndHandOutEveryCodeOfAGame() {
        WelfareEndpoints.addGift(sdk.server, appid, "新手礼包", "钻石x100", "游戏内兑换", 100, 7);
        WelfareEndpoints.addGift(sdk.server, appid, "进阶礼包", "金币x5000", "游戏内兑换", 100, 7);

        Got<List<String>> games = call(g -> ServerApi.getAllGift(g));
        assertEquals("[测试游戏]", games.value.toString());
        // A partial name finds the seeded game, with both its gifts.
        Got<GameGiftEntity> found = call(g -> ServerApi.getGameGift("测试", g));
        assertEquals(2, found.value.getName().size());
        // the player reads the captcha image of the session
        HttpUtils.sendGet(ServerApi.getImageCaptcha("session-1"));
        String captcha = WelfareEndpoints.captcha(sdk.server, "session-1");
        Got<GiftResultCode.CodeBean> codes = call(g -> ServerApi.requestAllGiftCode("com.test.game", captcha, "session-1", "sdk", appid, g));
        // The codes come back comma-joined, one for each of the game's two gifts.
        assertEquals(2, codes.value.getCode().split(",").length);
        Got<GiftbagEntity> mine = call(g -> ServerApi.getAllMyGiftbag(g));
        assertEquals(2, mine.value.getUsergifts().size());
        Got<GameGiftResultBean> byGame = call(g -> ServerApi.requestGiftList(0, 10, g));
        assertEquals("测试游戏", byGame.value.getData().get(0).getGame_name());
        assertEquals(2, byGame.value.getData().get(0).getGifts().size());
        // The gift added last lists first.
        Got<GameGiftResultBean> newest = call(g -> ServerApi.requestNewestGameGift(g));
        assertEquals("进阶礼包", newest.value.getData().get(0).getName());
        Got<GiftListResult> gifts = call(g -> ServerApi.getGifts("com.test.game", found.value.getName().get(0).getGiftId(), g));
        assertEquals("新手礼包", gifts.value.getName().get(0).getName());
    }

    @Test
    public void installedAppHistoryListsTheRecordedApps() throws Exception {
        // Recording is asynchronous. Waiting for the first installpush fixes the order before the
        // second is sent.
        ServerApi.recordInstalledApp("仙侠传", "com.xianxia");
        assertTrue(SdkTestSupport.waitFor(() -> sdk.server.calls.toString().contains("installpush")));
        ServerApi.recordInstalledApp("测试游戏", "com.test.game");
        // Splitting on installpush gives 3 pieces when it occurs twice; the string ends with "]",
        // so no trailing empty piece is dropped.
        assertTrue(SdkTestSupport.waitFor(() -> sdk.server.calls.toString().split("installpush").length == 3));

        Got<String> history = call(g -> ServerApi.getHistoryInstalledApp(1, 10, g));

        JSONObject reply = new JSONObject(history.value);
        assertEquals(2, reply.getInt("total"));
        // The most recently recorded app lists first.
        assertEquals("com.test.game", reply.getJSONArray("app").getJSONObject(0).getString("packageName"));
    }

    @Test
    public void marketCallsGiveQrCodeGameDetailAndRecommendations() {
        MarketEndpoints.addGame(sdk.server, "g1", "xy", "仙侠传", "com.xianxia");
        MarketEndpoints.addGame(sdk.server, "g2", "xy", "测试游戏", "com.test.game");

        Got<QrCodeBean> qr = call(g -> ServerApi.getQrCodeInfo(g));
        assertEquals("逍遥市场", qr.value.getName());
        Got<GameDetailEntity> detail = call(g -> ServerApi.getGameDetailByName("仙侠传", g));
        assertEquals("com.xianxia", detail.value.getPackageName());
        Got<GameDetailEntity> unknown = call(g -> ServerApi.getGameDetailByName("没有的游戏", g));
        // An unknown name still reaches onSuccess, with rc -1 in the bean instead of a failure
        // code.
        assertEquals(-1, unknown.value.getRc());
        // For com.test.game, the guess list holds only the other seeded game.
        Got<List<AppBean.AppInfo>> guess = call(g -> ServerApi.getGuessIconUrl("guess", "com.test.game", "1", g));
        assertEquals(1, guess.value.size());
        assertEquals("仙侠传", guess.value.get(0).getName());
    }

    @Test
    public void drawTaskIsListedAndCompletedOnce() {
        PublicCallEndpoints.DrawTask task = PublicCallEndpoints.addDrawTask(sdk.server, appid, "下载仙侠传抽奖", "com.xianxia", "g1", "xy");

        Got<DrawTaskBean> tasks = call(g -> ServerApi.getDrawTask(g));
        assertEquals(0, tasks.value.getData().get(0).getStatus());
        // A successful completion hands back the task id itself.
        assertEquals(task.taskid, call(g -> ServerApi.completeDrawTask(task.taskid, g)).value);
        assertEquals("done before: rc error", 3, call(g -> ServerApi.completeDrawTask(task.taskid, g)).failure);

        Got<DrawTaskBean> after = call(g -> ServerApi.getDrawTask(g));
        assertEquals(1, after.value.getData().get(0).getStatus());
    }

    @Test
    public void boosterCallsAnswerForTheBoosterAppAndItsGames() {
        // The booster app is registered under its own id and secret, which the Vpn calls must
        // present.
        sdk.server.addApp(new PlatformServer.App("800001", "booster-secret", "逍遥加速器", 0, 0, "android"));
        PublicCallEndpoints.addBoosterGame(sdk.server, "com.test.game");
        PublicCallEndpoints.buyBooster(sdk.server, SdkTestSupport.USER, 7);

        Got<VpnInfoBean> code = call(g -> ServerApi.getVpnCode("800001", "booster-secret", g));
        assertEquals(6, code.value.getCode().length());
        assertEquals("wrong secret: rc error", 3, call(g -> ServerApi.getVpnCode("800001", "wrong", g)).failure);
        Got<VpnGoodsBean> goods = call(g -> ServerApi.getVpnGoods("800001", "booster-secret", g));
        assertEquals("月卡", goods.value.getList().get(1).getName());
        Got<VpnInfoBean> info = call(g -> ServerApi.getVpnInfo(g));
        assertEquals(1, info.value.getValid());
        Got<VpnGameBean> game = call(g -> ServerApi.getVpnGame("com.test.game", g));
        assertEquals("com.test.game", game.value.getPackagename());
        // Typed as Object because only the failure is checked; value stays null.
        Got<Object> other = call(g -> ServerApi.getVpnGame("com.other.game", g));
        assertNull(other.value);
        assertEquals(3, other.failure);
    }

    /** The first message a Handler call sends back. */
    private static Message message(Consumer<Handler> call) {
        List<Message> got = new ArrayList<>();
        call.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> !got.isEmpty()));
        return got.get(0);
    }

    /**
     * Lets a lambda receive a Got typed by the call site, so call can infer T.
     */
    private interface Call<T> {
        void make(Got<T> callback);
    }

    /**
     * Makes the call with a fresh callback and blocks until it has answered.
     */
    private static <T> Got<T> call(Call<T> call) {
        Got<T> got = new Got<>();
        call.make(got);
        return got.await();
    }
}
