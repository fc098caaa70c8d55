/*
 * Checks what XYSDK.exitSDK undoes, against a platform server started through SdkTestSupport with
 * the player already logged in. One test expects the login state, user name, login callback and
 * game parameters to be cleared after exit, and expects calls that need init to start no login
 * screen, float window or logout request. The other expects the pay plugin's service connection to
 * be released, so that a payment after a new init and login binds again. Static SdkState fields
 * are reset before each test because they outlive the test instance.
 */
package com.lorretra.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lorretra.xypay.XYPayPluginService;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.view.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExitSdkTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        // process-wide state a previous test may have left: no float window, no plugin bound
        SdkState.floatWindowCreated = false;
        SdkState.xyPayService = null;
        FloatWindowManager.initFloatWindowManager();
        // login() runs right after start(), so each test begins logged in with exactly two reports
        // in sdk.events: the init report and the login report.
        sdk = SdkTestSupport.start();
        sdk.login();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private int logoutCalls() {
        int n = 0;
        // Holds the list's lock while iterating, so a request recorded at the same moment cannot
        // break the loop.
        synchronized (sdk.server.calls) {
            for (String c : sdk.server.calls) {
                n += c.endsWith("action=logout") ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void exitResetsSdkAndCallsNeedingInitRefuse() {
        XYSDK.exitSDK(sdk.activity);

        assertFalse(XYSDK.checkLoginStatus());
        assertEquals("", XYSDK.getUserName());
        assertNull(SdkState.loginCallback);
        assertNull(SdkState.gameParamInfo);
        Application app = RuntimeEnvironment.getApplication();
        // Empties the started-activity queue, so the check for a login screen below only sees
        // starts made after exit.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what init and login started
        }
        XYSDK.showLoginView(sdk.activity);
        XYSDK.createFloatWindow(sdk.activity);
        XYSDK.logoutAccount(sdk.activity, XYSDK.SDK_LOGOUT_ACCOUNT, 2000);
        // Gives posted work 300 ms on the main looper, so a call that slipped through would have
        // had time to start a screen or reach the server.
        SdkTestSupport.idleFor(300);

        assertNull("no login screen", shadowOf(app).getNextStartedActivity());
        assertFalse("no float window", SdkState.floatWindowCreated);
        assertEquals("no logout request", 0, logoutCalls());
        // The game received nothing after exit: still only the init and login reports.
        assertEquals("[init 200 SDK初始化成功, login 200 player01]", sdk.events.toString());
    }

    @Test
    public void exitReleasesPayPluginSoTheNextPluginPayBindsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device: unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.lorretra.xypay";
        // Installing the package lets the SDK find the plugin; the next call makes binding the
        // plugin's action and package return the binder of a real XYPayPluginService.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Intent bind = new Intent("com.lorretra.xysdk.IXYPayService").setPackage("com.lorretra.xypay");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.lorretra.xypay", XYPayPluginService.class.getName()),
                Robolectric.buildService(XYPayPluginService.class).create().get().onBind(bind));
        PaymentInfo pay = new PaymentInfo();
        pay.setProductName("60钻石");
        pay.setAmount(600);
        SdkState.wxPay(sdk.activity, pay);
        SdkTestSupport.idleFor(100);
        // One connection means the payment bound the plugin.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        XYSDK.exitSDK(sdk.activity);

        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        sdk.init();
        sdk.login();
        SdkState.wxPay(sdk.activity, pay);
        SdkTestSupport.idleFor(100);
        // The connection from before exit is gone, so a count of one here can only be a new
        // binding.
        assertEquals("pays through a new binding, not the released one", 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
