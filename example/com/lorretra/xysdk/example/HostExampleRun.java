package com.lorretra.xysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.view.common.PayItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platform.PlatformServer;
import platform.PlatformStarter;

/**
 * Runs the host example under Robolectric: the platform server stand-in with the example game's
 * app, then GameActivity, which initialises the SDK; prints what the SDK reported back.
 * Run: mvn test -Dtest=HostExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformStarter.start(new PlatformServer.App(
                GameActivity.APPID, GameActivity.APPSECRET, "示例游戏", 0, 0, ""));
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            long end = System.nanoTime() + 30_000_000_000L;
            while (System.nanoTime() < end && (game.reports.isEmpty() || PayItems.payItems == null)) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("SdkState: game name=" + SdkState.ftFlagT + ", init ok=" + SdkState.ftFlagR
                    + ", recharge=" + SdkState.rechargeFeatureEnabled + ", heartbeat=" + SdkState.heartbeatEnabled
                    + ", deviceType=" + SdkState.deviceType);
            StringBuilder items = new StringBuilder();
            if (PayItems.payItems != null) {
                for (PayItem p : PayItems.payItems) {
                    items.append(items.length() == 0 ? "" : ", ").append(p.getName());
                }
            }
            System.out.println("pay items: " + items);
            System.out.println("stand-in saw: " + server.calls);
        } finally {
            server.stop();
        }
    }
}
