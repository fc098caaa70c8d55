/*
 * Runs a week of check-ins through the SDK's public calls against the test server. setUp
 * initializes the SDK through the six-argument initSDK with a counting SignStateListener and logs
 * in. It then builds a main-looper Handler that routes each reply by its what code into the
 * matching UserDataCache handler, and only then records the code. The test seeds the server's
 * today and five earlier check-ins, loads the account, then calls the task, attendance and
 * retroactive methods. It waits for each reply before the next call, because later calls rely on
 * what the earlier replies cached. Finally it checks the cached counters, the account points and
 * coins, the toast and the shown dialogs.
 */
package com.lorretra.xysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.SignStateListener;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.PushCouponsDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import platform.CheckinEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CheckinTest {

    /**
     * A fixed Sunday. minusDays(6) is that week's Monday and minusDays(1) the Saturday left
     * unchecked.
     */
    private static final LocalDate SUNDAY = LocalDate.of(2026, 12, 13);

    private SdkTestSupport sdk;
    /**
     * Counts onSignStateChange calls; only the real check-in, not the make-up, should raise it.
     */
    private final AtomicInteger signChanges = new AtomicInteger();
    /** The "what" codes the check-in calls sent, in order. */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    /** A caller's Handler, joined to UserDataCache's handlers as a check-in screen would. */
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        // the game's 6-argument init, handing over its SignStateListener
        GameParamInfo params = new GameParamInfo();
        params.setAppid(sdk.app.appid);
        params.setAppsecret(sdk.app.appsecret);
        XYSDK.initSDK(sdk.activity, params, null, SdkState.loginCallback, 2000, new SignStateListener() {
            @Override
            public void onSignStateChange() {
                signChanges.incrementAndGet();
            }
        });
        // The later ServerApi calls need the SDK initialized, so setUp blocks here first.
        assertTrue(SdkTestSupport.waitFor(() -> SdkState.sdkInitialized));
        sdk.login();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A null obj is passed on as a null reply. Malformed JSON becomes an
                    // AssertionError instead of being swallowed.
                    JSONObject reply = msg.obj == null ? null : new JSONObject((String) msg.obj);
                    switch (msg.what) {
                        case 2006: UserDataCache.handleEverydayTaskResult(reply); break;
                        case 2007: UserDataCache.handleAttendanceResult(reply); break;
                        case 2008: UserDataCache.handleDoAttendanceResult(sdk.activity, reply); break;
                        case 2012: UserDataCache.handleRetroactiveInfoResult(reply); break;
                        case 2018: UserDataCache.handleDoRetroactiveResult(sdk.activity, reply); break;
                        default: break;
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
                // The code is added after the cache handler has run, so await(n) also means the
                // cache reflects the n-th reply.
                codes.add(msg.what);
            }
        };
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Waits until at least count replies are handled; on timeout the message lists the codes seen
     * so far.
     */
    private void await(int count) {
        assertTrue("codes so far " + codes, SdkTestSupport.waitFor(() -> codes.size() >= count));
    }

    @Test
    public void weekOfCheckInsWithOneMadeUpDayGivesWeekRewardAndCoupon() {
        // Sunday; Monday to Friday checked in before; Saturday missed
        CheckinEndpoints.setToday(sdk.server, SUNDAY);
        CheckinEndpoints.checkedIn(sdk.server, SdkTestSupport.USER,
                SUNDAY.minusDays(6), SUNDAY.minusDays(5), SUNDAY.minusDays(4), SUNDAY.minusDays(3), SUNDAY.minusDays(2));
        // Starting coins and points. getAccountInfo must load them before the check-in calls,
        // which read and change them.
        sdk.account.xymoney = 150;
        sdk.account.points = 40;
        final AtomicInteger loaded = new AtomicInteger();
        ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
            @Override
            public void onSuccess(AccountResultBean result) {
                loaded.incrementAndGet();
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> loaded.get() == 1));

        ServerApi.getEverydayTasks(handler);
        await(1);
        ServerApi.getAttendanceInfo(handler);
        await(2);
        ServerApi.getRetroactiveInfo(handler);
        await(3);
        // Sunday is day 7 of the week, and only Monday to Friday count as consecutive so far.
        assertEquals(7, UserDataCache.currentAttendanceDay);
        assertEquals(5, UserDataCache.getContCheckinDays());
        assertEquals(100, UserDataCache.getAllAttendanceTaskWelfare(0));
        assertEquals(100, UserDataCache.retroactiveXybCosts[0]);

        // Makes up day 6, the Saturday, at the cached cost of 100, so the coins go from 150 to 50.
        ServerApi.doRetroactiveTask(handler, 6);
        await(4);
        assertEquals(50, sdk.account.xymoney);
        assertEquals(0, signChanges.get());
        ServerApi.doAttendTask(handler);
        await(5);
        // These two calls are sent without a wait between them, so their replies may arrive in
        // either order; the check below uses containsAll on positions 5 and 6.
        ServerApi.doAttendTask(handler);
        ServerApi.doRetroactiveTask(handler, 3);
        await(7);

        assertEquals("[2006, 2007, 2012, 2018, 2008]", codes.subList(0, 5).toString());
        assertTrue("already checked in today, day 3 not missed: " + codes,
                codes.subList(5, 7).containsAll(java.util.Arrays.asList(3008, 3019)));
        assertEquals(1, signChanges.get());
        // The make-up and today's check-in complete the seven-day run.
        assertEquals(7, UserDataCache.getContCheckinDays());
        assertEquals(40 + 15 + 20 + 100, sdk.account.points);
        // The cached points must match the server account, not only the server's own total of 175.
        assertEquals(UserDataCache.points, sdk.account.points);
        // The toast uses a custom view; its title comes from the latest toast shown.
        TextView title = ShadowToast.getLatestToast().getView().findViewById(ResourceUtils.getWidgetId(sdk.activity, "tv_title"));
        assertEquals("今日签到", title.getText().toString());
        boolean reward = false;
        boolean coupons = false;
        // Any shown dialog may carry the reward text, and a separate one must be a
        // PushCouponsDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            coupons |= d instanceof PushCouponsDialog;
            TextView info = d.findViewById(ResourceUtils.getWidgetId(sdk.activity, "tv_info"));
            reward |= info != null && "+100积分  +50经验".equals(info.getText().toString());
        }
        assertTrue("week reward dialog", reward);
        assertTrue("coupons dialog", coupons);
        assertEquals(1, sdk.account.coupons.size());
    }
}
