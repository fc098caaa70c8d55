package com.lorretra.xysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.DrawTaskBean;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.bean.QrCodeBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import platform.MarketEndpoints;
import platform.PlatformServer;
import platform.PublicCallEndpoints;
import platform.WelfareEndpoints;

/** The public ServerApi calls that no screen makes, made as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PublicCallsTest {

    /** A caller's callback: keeps what the call handed over. */
    private static final class Got<T> extends ResultCallback<T> {
        volatile boolean done;
        volatile T value;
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
        int first = PublicCallEndpoints.offerTicket(sdk.server, appid, coupon("满10减1", 1000, 100));
        PublicCallEndpoints.offerTicket(sdk.server, appid, coupon("满50减8", 5000, 800));

        assertNotNull(call(g -> ServerApi.getTickets(appid, g)).value);
        assertNotNull(call(g -> ServerApi.requestTicket(String.valueOf(first), appid, g)).value);
        assertEquals(1, sdk.account.coupons.size());
        assertEquals("taken already: rc error", 3, call(g -> ServerApi.requestTicket(String.valueOf(first), appid, g)).failure);
        assertNotNull(call(g -> ServerApi.requestAllTicket(appid, g)).value);

        assertEquals(2, sdk.account.coupons.size());
        assertEquals("满50减8", sdk.account.coupons.get(1).name);
    }

    @Test
    public void giftCallsListGiftsAndHandOutEveryCodeOfAGame() {
        WelfareEndpoints.addGift(sdk.server, appid, "新手礼包", "钻石x100", "游戏内兑换", 100, 7);
        WelfareEndpoints.addGift(sdk.server, appid, "进阶礼包", "金币x5000", "游戏内兑换", 100, 7);

        Got<List<String>> games = call(g -> ServerApi.getAllGift(g));
        assertEquals("[测试游戏]", games.value.toString());
        Got<GameGiftEntity> found = call(g -> ServerApi.getGameGift("测试", g));
        assertEquals(2, found.value.getName().size());
        // the player reads the captcha image of the session
        HttpUtils.sendGet(ServerApi.getImageCaptcha("session-1"));
        String captcha = WelfareEndpoints.captcha(sdk.server, "session-1");
        Got<GiftResultCode.CodeBean> codes = call(g -> ServerApi.requestAllGiftCode("com.test.game", captcha, "session-1", "sdk", appid, g));
        assertEquals(2, codes.value.getCode().split(",").length);
        Got<GiftbagEntity> mine = call(g -> ServerApi.getAllMyGiftbag(g));
        assertEquals(2, mine.value.getUsergifts().size());
        assertNotNull(call(g -> ServerApi.requestGiftList(0, 10, g)).value);
        assertNotNull(call(g -> ServerApi.requestNewestGameGift(g)).value);
        assertNotNull(call(g -> ServerApi.getGifts("com.test.game", found.value.getName().get(0).getGiftId(), g)).value);
    }

    @Test
    public void installedAppHistoryListsTheRecordedApps() throws Exception {
        ServerApi.recordInstalledApp("仙侠传", "com.xianxia");
        assertTrue(SdkTestSupport.waitFor(() -> sdk.server.calls.toString().contains("installpush")));
        ServerApi.recordInstalledApp("测试游戏", "com.test.game");
        assertTrue(SdkTestSupport.waitFor(() -> sdk.server.calls.toString().split("installpush").length == 3));

        Got<String> history = call(g -> ServerApi.getHistoryInstalledApp(1, 10, g));

        JSONObject reply = new JSONObject(history.value);
        assertEquals(2, reply.getInt("total"));
        assertEquals("com.test.game", reply.getJSONArray("app").getJSONObject(0).getString("packageName"));
    }

    @Test
    public void marketCallsGiveQrCodeGameDetailAndRecommendations() {
        MarketEndpoints.addGame(sdk.server, "g1", "xy", "仙侠传", "com.xianxia");
        MarketEndpoints.addGame(sdk.server, "g2", "xy", "测试游戏", "com.test.game");

        Got<QrCodeBean> qr = call(g -> ServerApi.getQrCodeInfo(g));
        assertEquals("逍遥市场", qr.value.getName());
        assertNotNull(call(g -> ServerApi.getGameDetailByName("仙侠传", g)).value);
        Got<List<AppBean.AppInfo>> guess = call(g -> ServerApi.getGuessIconUrl("guess", "com.test.game", "1", g));
        assertEquals(1, guess.value.size());
        assertEquals("仙侠传", guess.value.get(0).getName());
    }

    @Test
    public void drawTaskIsListedAndCompletedOnce() {
        PublicCallEndpoints.DrawTask task = PublicCallEndpoints.addDrawTask(sdk.server, appid, "下载仙侠传抽奖", "com.xianxia", "g1", "xy");

        Got<DrawTaskBean> tasks = call(g -> ServerApi.getDrawTask(g));
        assertEquals(0, tasks.value.getData().get(0).getStatus());
        assertEquals(task.taskid, call(g -> ServerApi.completeDrawTask(task.taskid, g)).value);
        assertEquals("done before: rc error", 3, call(g -> ServerApi.completeDrawTask(task.taskid, g)).failure);

        Got<DrawTaskBean> after = call(g -> ServerApi.getDrawTask(g));
        assertEquals(1, after.value.getData().get(0).getStatus());
    }

    @Test
    public void boosterCallsAnswerForTheBoosterAppAndItsGames() {
        sdk.server.addApp(new PlatformServer.App("800001", "booster-secret", "逍遥加速器", 0, 0, "android"));
        PublicCallEndpoints.addBoosterGame(sdk.server, "com.test.game");
        PublicCallEndpoints.buyBooster(sdk.server, SdkTestSupport.USER, 7);

        assertNotNull(call(g -> ServerApi.getVpnCode("800001", "booster-secret", g)).value);
        assertEquals("wrong secret: rc error", 3, call(g -> ServerApi.getVpnCode("800001", "wrong", g)).failure);
        assertNotNull(call(g -> ServerApi.getVpnGoods("800001", "booster-secret", g)).value);
        assertNotNull(call(g -> ServerApi.getVpnInfo(g)).value);
        assertNotNull(call(g -> ServerApi.getVpnGame("com.test.game", g)).value);
        Got<Object> other = call(g -> ServerApi.getVpnGame("com.other.game", g));
        assertNull(other.value);
        assertEquals(3, other.failure);
    }

    private interface Call<T> {
        void make(Got<T> callback);
    }

    private static <T> Got<T> call(Call<T> call) {
        Got<T> got = new Got<>();
        call.make(got);
        return got.await();
    }
}
