/*
 * Tests the play-time heartbeat for a game whose server app entry turns duration control on. The
 * SDK only asks for HeartbeatService to be started, so startedService picks the start or finish
 * Intent from the application's queue of started services. deliver plays the system's part: it
 * creates the service once and passes each Intent to startCommand. Minutes left are set per user
 * on the server before login. With 1 minute left the heartbeat logs the user out, with 6 it shows
 * the server's message as a toast, and a user whose flags exempt them gets no heartbeat. tearDown
 * sends a finish Intent to any service that was created.
 */
package com.lorretra.xysdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorretra.xysdk.SdkTestSupport;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.api.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import platform.HeartbeatEndpoints;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HeartbeatTest {

    private SdkTestSupport sdk;
    /**
     * Built on the first deliver and reused after that, so later Intents reach the same service;
     * null means nothing was delivered.
     */
    private ServiceController<HeartbeatService> service;

    @Before
    public void setUp() throws Exception {
        SdkState.floatWindowCreated = false;
        FloatWindowManager.initFloatWindowManager();
        // durationctrl 1: the game has play-time control
        sdk = SdkTestSupport.start(new PlatformServer.App(SdkTestSupport.APPID, SdkTestSupport.SECRET, "测试游戏", 0, 1, "android"));
    }

    @After
    public void tearDown() {
        // A finish action is sent only to a service that was actually created.
        if (service != null) {
            deliver(new Intent(RuntimeEnvironment.getApplication(), HeartbeatService.class)
                    .setAction("com.lorretra.xysdk.heart_action_finish"));
        }
        sdk.stop();
    }

    /** The next service Intent with this action that the SDK started, or null. */
    private static Intent startedService(String action) {
        Intent i;
        // Drains started-service Intents until one has the wanted action; the Intents passed over
        // are dropped from the queue, so a later search will not find them.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The system's part: hands the Intent to the HeartbeatService. */
    private void deliver(Intent intent) {
        if (service == null) {
            // buildService followed by create runs onCreate once; later Intents only replace the
            // controller's Intent.
            service = Robolectric.buildService(HeartbeatService.class, intent).create();
        } else {
            service.withIntent(intent);
        }
        // Each call uses flags 0 and startId 1.
        service.startCommand(0, 1);
    }

    private static boolean heartbeatLoopRunning() {
        // Scans every live thread's stack for a frame of the HeartbeatTask inner class; this is
        // how the test sees the loop without holding its thread.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().contains("HeartbeatService$HeartbeatTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void heartbeatWithNoTimeLeftLogsOutAndLogoutStopsIt() {
        HeartbeatEndpoints.setMinutesLeft(sdk.server, SdkTestSupport.USER, 1);
        sdk.login();
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.showFloatWindow(sdk.activity);

        deliver(startedService("com.lorretra.xysdk.heart_action_start"));

        // waitFor polls until the logout event appears, because the logout is not finished when
        // deliver returns.
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events.contains("logout 200 SDK_LOGOUT_ACCOUNT")));
        // The server's call log must show that the heartbeat request reached account.php.
        assertTrue(sdk.server.calls.toString().contains("account.php action=heartbeat"));
        assertFalse(XYSDK.checkLoginStatus());
        assertFalse(SdkState.floatWindowCreated);
        assertFalse(FloatWindowManager.isWindowShowing());
        // The SDK queues the finish action itself after logout, and delivering it must end the
        // loop within 8 seconds.
        Intent finish = startedService("com.lorretra.xysdk.heart_action_finish");
        assertNotNull(finish);
        deliver(finish);
        assertTrue("the heartbeat loop ends", SdkTestSupport.waitFor(() -> !heartbeatLoopRunning(), 8_000));
    }

    @Test
    public void heartbeatWithFewMinutesLeftShowsServerMessage() {
        HeartbeatEndpoints.setMinutesLeft(sdk.server, SdkTestSupport.USER, 6);
        sdk.login();

        deliver(startedService("com.lorretra.xysdk.heart_action_start"));

        assertTrue(SdkTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast shows the server's message text as it was sent, and the user stays logged in.
        assertEquals("您今日的游戏时间还剩5分钟", ShadowToast.getTextOfLatestToast());
        assertTrue(XYSDK.checkLoginStatus());
    }

    @Test
    public void noHeartbeatForUserWhoseFlagsExemptIt() {
        // verifyid bits 2-3 give userflag 2: no duration control for this user
        sdk.account.verifyid = 0x08;
        sdk.login();

        // events.get(1) must be the login event for this user, and no start Intent may be queued.
        assertEquals("login 200 " + SdkTestSupport.USER, sdk.events.get(1));
        assertNull(startedService("com.lorretra.xysdk.heart_action_start"));
    }
}
