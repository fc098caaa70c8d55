/*
 * Exercises the XYSDK market calls against games added to the platform server: booking list,
 * booked games, booking, auto-download list, download, book status and the installed-app record.
 * Every call goes through call(), which waits for the callback and turns a null success into
 * "null" and a failure into "fail <code> <reason>", so the tests compare plain values. setUp logs
 * in and adds three games, and g2 starts with five bookings.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.AppListResultBean;
import com.lorretra.xysdk.callback.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import platform.MarketEndpoints;

/** Issue 14 job 1: the market / booking calls and recordInstalledApp, through XYSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MarketJobsTest {

    private SdkTestSupport sdk;
    private GameParamInfo game;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        sdk.login();
        MarketEndpoints.addGame(sdk.server, "g1", "xy", "仙侠传奇", "com.game.xianxia");
        MarketEndpoints.addGame(sdk.server, "g2", "xy", "三国风云", "com.game.sanguo").bookingcount = 5;
        MarketEndpoints.addGame(sdk.server, "g3", "xy", "星际战舰", "com.game.star");
        game = new GameParamInfo();
        game.setAppid(sdk.app.appid);
        game.setAppsecret(sdk.app.appsecret);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Makes the call with a new callback and waits for its answer ("fail code" on failure). */
    private static Object call(Consumer<ResultCallback<Object>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Null is stored as text, so the wait below can tell a null answer from no answer
                // yet.
                answer.set(result == null ? "null" : result);
            }

            @Override
            public void onFailure(int code, String reason) {
                answer.set("fail " + code + " " + reason);
            }
        });
        // Fails the test if no callback arrives within waitFor's time.
        assertTrue(waitFor(() -> answer.get() != null));
        return answer.get();
    }

    private static List<String> names(List<? extends AppBean.AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppBean.AppInfo a : apps) {
            names.add(a.getName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void bookingCallsReachTheStandInAndHandBackParsedResults() {
        Object page = call(cb -> XYSDK.getBookingList(sdk.activity, game, 1, 2, "1", cb));
        assertEquals("[三国风云, 星际战舰]", names((List<AppListResultBean.AppEntry>) page).toString());
        // Nothing is booked yet, so the call succeeds with null.
        assertEquals("null", call(cb -> XYSDK.getUserBooked(sdk.activity, "1", cb)));

        // g2 started with 5 bookings, so booking it returns 6.
        assertEquals(6, call(cb -> XYSDK.bookGame("g2", cb)));
        AppListResultBean booked = (AppListResultBean) call(cb -> XYSDK.getUserBooked(sdk.activity, "1", cb));
        assertEquals("[三国风云]", names(booked.getApp()).toString());
        assertTrue(((String) call(cb -> XYSDK.getAutoDownloadList(sdk.activity, game, "1", cb))).contains("com.game.sanguo"));
        // An unknown game id is refused with code 3.
        assertTrue(((String) call(cb -> XYSDK.bookGame("g9", cb))).startsWith("fail 3"));

        XYSDK.downloadGame("g2");
        // The download count is polled until it reads 1, with each try making a fresh status call.
        assertTrue(waitFor(() -> {
            Object status = call(cb -> XYSDK.getGameBookStatus(sdk.activity, game, "g2", "xy", "1", cb));
            return "1".equals(((AppListResultBean.AppEntry) status).getDownloadTimes());
        }));
        // The same game asked for under another platform value has no status.
        assertEquals("null", call(cb -> XYSDK.getGameBookStatus(sdk.activity, game, "g2", "other", "1", cb)));
    }

    @Test
    public void recordedInstalledAppIsAmongTheUsersGames() {
        assertEquals("null", call(cb -> XYSDK.getUserGames(sdk.activity, "1", cb)));

        XYSDK.recordInstalledApp("三国风云", "com.game.sanguo");

        // Polled because recordInstalledApp gives no callback to wait on.
        assertTrue(waitFor(() -> call(cb -> XYSDK.getUserGames(sdk.activity, "1", cb)) instanceof AppBean));
        AppBean games = (AppBean) call(cb -> XYSDK.getUserGames(sdk.activity, "1", cb));
        assertEquals("com.game.sanguo", games.getApp().get(0).getPackageName());
    }
}
