/*
 * Runs XYSDK.initSDK against a platform server app with a fixed id, secret, name, feature flags
 * and two pay channels. It checks what init leaves in SdkState and PayItems, or that a wrong
 * secret is reported as a failure. The init helper keeps idling the main looper while it polls,
 * until both the callback report and the pay items have arrived.
 */
package com.lorretra.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.view.common.PayItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;
import platform.PlatformStarter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InitSdkTest {

    private PlatformServer server;
    private PlatformServer.App app;
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // ft: bit 0 set = no recharge entry, bit 10 set = bind-phone popup
        app = new PlatformServer.App("900001", "s3cret", "测试游戏", 0x401, 1, "");
        app.payChannels.clear();
        app.payChannels.put("微信支付", 1);
        // The channel mapped to 0 still counts: the good-app test expects two pay items.
        app.payChannels.put("银联手机支付", 0);
        server = PlatformStarter.start(app);
        // Cleared because the field is static; pay items left from an earlier test would end the
        // wait in init() at once.
        PayItems.payItems = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String appsecret) throws InterruptedException {
        GameParamInfo params = new GameParamInfo();
        params.setAppid(app.appid);
        params.setAppsecret(appsecret);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XYSDK.initSDK(activity, params, new InitCallbackListener() {
            @Override
            public void onSDKInitFinished(int code, String msg) {
                reports.add(code + " " + msg);
            }
        }, null);
        // Waits at most 30 s, sleeping 50 ms between main-looper idles, until a report has come
        // and pay items are set; at the deadline it stops either way and leaves the judging to the
        // assertions.
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end && (reports.isEmpty() || PayItems.payItems == null)) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initWithGoodAppFillsStateFromServer() throws Exception {
        init("s3cret");

        assertEquals("[200 SDK初始化成功]", reports.toString());
        assertTrue(SdkState.sdkInitialized);
        assertEquals("测试游戏", SdkState.gameName);
        assertFalse(XYSDK.checkReChargeOpen());
        assertTrue(SdkState.bindPhoneFeatureEnabled);
        assertEquals(1, SdkState.heartbeatEnabled);
        assertEquals("0", SdkState.deviceType);
        assertEquals(2, PayItems.payItems.length);
    }

    @Test
    public void initWithWrongSecretFails() throws Exception {
        init("wrong");

        assertEquals("[201 SDK初始化失败，请检查appid和appsecret是否正确]", reports.toString());
        assertFalse(SdkState.sdkInitialized);
    }
}
