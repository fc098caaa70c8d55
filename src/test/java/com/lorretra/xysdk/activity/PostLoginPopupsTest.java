/*
 * Drives the post-login popup queue end to end against the test platform server. Each test seeds
 * the server with a recharge activity, a shot activity, coupons or a level change, and asks
 * PopupManage to load. It then catches the PopupManageActivity intent that PopupManage starts,
 * builds that activity under Robolectric and walks its container one fragment at a time. setUp
 * starts a fresh SDK, logs in and clears PopupManage's static instance, so initData queries the
 * server again in every test. The second test checks that the per-day display count kept by
 * PreferenceHelper stops a second round of popups.
 */
package com.lorretra.xysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.fragment.ActivityPopupFragment;
import com.lorretra.xysdk.fragment.CouponReceiveFragment;
import com.lorretra.xysdk.fragment.LevelUpDialog;
import com.lorretra.xysdk.fragment.RechargePopupFragment;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import platform.PlatformServer;
import platform.PopupEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PostLoginPopupsTest {

    /**
     * A new SDK instance and server for each test, created in setUp and stopped in tearDown.
     */
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        sdk.login();
        // This runs after login so the singleton built by an earlier test cannot leak its
        // already-fetched popup list into this one.
        newSession();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** PopupManage asks the server once per process: a new test is a new process. */
    private static void newSession() throws Exception {
        // instance is a static field, so set(null, null) passes no receiver and resets it; the
        // next getInstance() builds a new PopupManage.
        Field instance = PopupManage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Polls the application's shadow for started intents until one targets PopupManageActivity, or
     * returns null when ms runs out. getNextStartedActivity consumes each intent, so intents for
     * other activities are dropped on the way. The one-element array lets the lambda store its
     * find.
     */
    private static Intent awaitStarted(long ms) {
        final Intent[] found = new Intent[1];
        SdkTestSupport.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && PopupManageActivity.class.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    /**
     * Counts server calls whose path ends with the given path. It locks the calls list because the
     * server thread appends to it while the test thread reads.
     */
    private int answered(String path) {
        int n = 0;
        synchronized (sdk.server.calls) {
            for (String c : sdk.server.calls) {
                n += c.endsWith(path) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Idles first so pending fragment transactions run; returns null once the container is empty.
     */
    private static Fragment shown(PopupManageActivity act) {
        SdkTestSupport.idleFor(50);
        return act.getSupportFragmentManager().findFragmentById(ResourceUtils.getWidgetId(act, "container"));
    }

    private static View view(Fragment f, String id) {
        return f.getView().findViewById(ResourceUtils.getWidgetId(f.getContext(), id));
    }

    @Test
    public void popupsAfterLoginShowOneAfterAnotherEachClosable() {
        // the server has told the user about the current level; then the user levels up
        final AtomicBoolean told = new AtomicBoolean();
        ServerApi.getLevelUp(new ResultCallback<LevelUpBaseBean>() {
            @Override
            public void onSuccess(LevelUpBaseBean result) {
                told.set(true);
            }
        });
        // Without this wait the level change below could reach the server before the level was
        // recorded as told, and no level-up would be pending.
        assertTrue(SdkTestSupport.waitFor(told::get));
        sdk.account.level = 3;
        PopupEndpoints.startRechargeActivity(sdk.server, sdk.app.appid, 1);
        PopupEndpoints.startShotActivity(sdk.server, sdk.app.appid, 0);
        PlatformServer.Coupon coupon = new PlatformServer.Coupon();
        coupon.name = "满10减1";
        coupon.category = "coupon";
        coupon.overamount = 1000;
        coupon.reduceamount = 100;
        // enddate is in seconds: the current time divided by 1000, plus 86400, expires one day
        // from now.
        coupon.enddate = System.currentTimeMillis() / 1000 + 86400;
        PopupEndpoints.giveCoupon(sdk.server, sdk.account, coupon, 3);

        PopupManage.getInstance().initData();
        // Allows up to 15 seconds for PopupManage to query every endpoint and start the popup
        // screen.
        Intent intent = awaitStarted(15_000);
        PopupManageActivity act = Robolectric.buildActivity(PopupManageActivity.class, intent).setup().get();

        List<String> order = new ArrayList<>();
        Fragment f = shown(act);
        // Closing the last popup finishes the activity, so the loop stops either on an empty
        // container or on finishing.
        while (f != null && !act.isFinishing()) {
            order.add(f.getClass().getSimpleName());
            if (f instanceof LevelUpDialog) {
                assertEquals("3", ((TextView) view(f, "tv_level")).getText().toString());
                assertEquals(View.VISIBLE, view(f, "gv_privilege").getVisibility());
            } else if (f instanceof RechargePopupFragment) {
                // The recharge countdown must read 1 to 8 seconds, followed by the trailing space
                // in the text.
                assertTrue(((TextView) view(f, "tv_auto_close_tips")).getText().toString().matches("[1-8]秒后关闭 "));
            } else if (f instanceof CouponReceiveFragment) {
                assertEquals("获得3张优惠券", ((TextView) view(f, "tv_count")).getText().toString());
            }
            view(f, "btn_close").performClick();
            f = shown(act);
        }

        assertEquals("[LevelUpDialog, RechargePopupFragment, ActivityPopupFragment, CouponReceiveFragment]",
                order.toString());
        assertTrue(act.isFinishing());
        // The three coupons come from giveCoupon; closing the popup does not add or remove any.
        assertEquals(3, sdk.account.coupons.size());
    }

    @Test
    public void rechargePopupStopsAfterDisplaycountShowsToday() throws Exception {
        PopupEndpoints.Activity recharge = PopupEndpoints.startRechargeActivity(sdk.server, sdk.app.appid, 1);
        PopupManage.getInstance().initData();
        ActivityController<PopupManageActivity> screen = Robolectric.buildActivity(PopupManageActivity.class, awaitStarted(15_000)).setup();
        assertTrue(shown(screen.get()) instanceof RechargePopupFragment);
        // The shown count is stored per day, keyed by the activity's url.
        assertEquals(1, PreferenceHelper.getShowPopupWindowCountToday(screen.get(), recharge.url));
        // recreated by a configuration change: the popup stays, and closing it still ends the screen
        PopupManageActivity act = screen.recreate().get();
        assertTrue(shown(act) instanceof RechargePopupFragment);
        assertFalse(act.isFinishing());
        view(shown(act), "btn_close").performClick();
        assertTrue(act.isFinishing());

        // A new session on the same day: the preference count survives, but PopupManage asks the
        // server again.
        newSession();
        PopupManage.getInstance().initData();

        // Only once all four endpoints have answered a second time has the new initData finished
        // deciding, so the short null check below means something.
        assertTrue(SdkTestSupport.waitFor(() -> answered("/getactivitydescription.php") == 2
                && answered("/getactivityshot.php") == 2 && answered("/getpresentercoupons.php") == 2
                && answered("/getlevelup.php") == 2));
        assertNull("shown once today already: nothing to pop up", awaitStarted(500));
    }
}
