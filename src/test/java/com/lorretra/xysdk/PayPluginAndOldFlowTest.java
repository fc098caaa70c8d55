/*
 * Robolectric tests for the older WeChat QR pay screens and for SdkState.wxPay with its separate
 * pay plugin app, each run in a logged-in session from SdkTestSupport. The QR test runs
 * PaymentTask for the QR link and opens WeChatQRActivity with it. It then runs the poll service
 * that screen starts, marks the order paid on the server and follows the started
 * PaySuccessActivity to the pay callback. The plugin tests cover the download offered when the
 * plugin package is missing, and, when it is installed, the bound plugin service receiving the
 * payment once and exitSDK dropping the binding.
 */
package com.lorretra.xysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lorretra.xypay.XYPayPluginService;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.view.PaySuccessActivity;
import com.lorretra.xysdk.view.WeChatPayResultService;
import com.lorretra.xysdk.view.WeChatQRActivity;
import com.lorretra.xysdk.view.XYPayPluginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import platform.PayEndpoints;
import platform.PlatformServer;

/** The older QR pay screens still in the code, and the XY pay plugin behind SdkState.wxPay. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PayPluginAndOldFlowTest {

    private SdkTestSupport t;
    /**
     * Codes received through SdkState.payCallback, in order.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        t = SdkTestSupport.start().login();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private static PaymentInfo item() {
        PaymentInfo p = new PaymentInfo();
        p.setProductName("钻石x60");
        p.setProductBody("60颗钻石");
        // 1200 cents, shown on the success page as "￥12.0".
        p.setAmount(1200);
        p.setRoleName("勇者");
        p.setCustomInfo("");
        p.setTradeno("");
        return p;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void weChatQrScreenPollsPayResultAndOpensPaySuccess() {
        // These screens are reached without showPayView, so the product and callback they read are
        // set on SdkState directly.
        SdkState.paymentInfo = item();
        SdkState.payCallback = code -> codes.add(code);
        String[] qrUrl = new String[1];
        // doPay with mode 4, the WeChat QR mode, creates the order whose id lands in
        // SdkState.lastChargeId.
        new PaymentTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 2001 carries the QR link; any other message is recorded as "what N", so
                // the wait still ends and the later checks fail.
                qrUrl[0] = msg.what == 2001 ? (String) msg.obj : "what " + msg.what;
            }
        }).doPay(4, SdkState.paymentInfo);
        assertTrue(SdkTestSupport.waitFor(() -> qrUrl[0] != null));
        // The extras a pay screen would send: origin, category and the QR link.
        Intent open = new Intent(t.activity, WeChatQRActivity.class).putExtra("from", "PayActivity")
                .putExtra("Category", "ordinary_pay").putExtra("wx_pub_qr", qrUrl[0]);
        ActivityController<WeChatQRActivity> qr = Robolectric.buildActivity(WeChatQRActivity.class, open).setup();
        assertEquals("微信扫码支付", text(qr.get(), R.id.xysdk_title_clause));
        // the system's part: the poll service the screen started
        ServiceController<WeChatPayResultService> poll = Robolectric.buildService(WeChatPayResultService.class,
                shadowOf(qr.get()).getNextStartedService()).create().startCommand(0, 1);
        SdkTestSupport.idleFor(1500);
        // Unpaid after 1500 of idle time, the screen has started nothing.
        assertNull(shadowOf(qr.get()).peekNextStartedActivity());

        t.server.markPaid(SdkState.lastChargeId);
        // Once the order is paid, the polling makes the screen start the success page and finish.
        assertTrue(SdkTestSupport.waitFor(() -> shadowOf(qr.get()).peekNextStartedActivity() != null));
        Intent success = shadowOf(qr.get()).getNextStartedActivity();
        assertTrue(qr.get().isFinishing());
        // Both the screen and its service are taken down before the success page is built.
        qr.pause().stop().destroy();
        poll.destroy();
        // The success page gets its origin and pay type from these two extras.
        assertEquals("PayActivity QRPAY", success.getStringExtra("SuccessMode") + " " + success.getStringExtra("paytype"));

        ActivityController<PaySuccessActivity> page = Robolectric.buildActivity(PaySuccessActivity.class, success).setup();
        // Both of the success page's requests must have reached the server before its labels are
        // read.
        assertTrue(SdkTestSupport.waitFor(() -> t.server.calls.toString().contains("getrebateinfo.php")
                && t.server.calls.toString().contains("getaccountinfo.php")));
        SdkTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);   // the account reply's pay toast
        assertEquals("勇者", text(page.get(), R.id.xysdk_user_name));
        assertEquals("钻石x60", text(page.get(), R.id.xysdk_product_name));
        assertEquals("￥12.0", text(page.get(), R.id.xysdk_product_money));
        page.get().findViewById(R.id.xysdk_paysuccess_close).performClick();
        // Closing the success page finishes it and reports 202 through the callback.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[202]", codes.toString());
    }

    @Test
    public void wxPayOffersPluginDownloadWhenNotInstalled() throws Exception {
        // No plugin package is installed, so wxPay shows the plugin dialog instead of paying.
        SdkState.wxPay(t.activity, item());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof XYPayPluginDialog);
        dialog.findViewById(R.id.xysdk_plugin_download).performClick();

        // The download runs in the background; the install intent is the sign that it ended.
        assertTrue(SdkTestSupport.waitFor(() -> shadowOf(t.activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertFalse(dialog.isShowing());
        // The file comes from the server's /tp5/XYPay.apk and is written to Download/XYPay.apk in
        // external storage with the same bytes.
        assertTrue(t.server.calls.contains("/tp5/XYPay.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/XYPay.apk");
        assertArrayEquals(PayEndpoints.PLUGIN_APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void wxPayHandsThePaymentToTheInstalledPlugin() {
        PackageInfo plugin = new PackageInfo();
        // Only the package name is registered, which is what the SDK looks for to treat the plugin
        // as installed.
        plugin.packageName = "com.lorretra.xypay";
        shadowOf(t.activity.getPackageManager()).installPackage(plugin);
        // the system's part: binding the plugin app's service
        Intent bind = new Intent("com.lorretra.xysdk.IXYPayService").setPackage("com.lorretra.xypay");
        ComponentName name = new ComponentName("com.lorretra.xypay", XYPayPluginService.class.getName());
        IBinder binder = Robolectric.buildService(XYPayPluginService.class).create().get().onBind(bind);
        // Binds to this intent now resolve to the plugin service's binder in this same process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        // requests is static, so entries left from earlier tests are cleared first.
        XYPayPluginService.requests.clear();

        SdkState.wxPay(t.activity, item());
        assertTrue(SdkTestSupport.waitFor(() -> !XYPayPluginService.requests.isEmpty()));
        // the system's part: the plugin's process restarts and the binding reconnects
        SdkState.xyPayConnection.onServiceDisconnected(name);
        SdkState.xyPayConnection.onServiceConnected(name, binder);

        // A single request after the reconnect shows that reconnecting does not send the payment
        // again.
        assertEquals("[wx 钻石x60 1200 player01 900001 " + SdkState.channel + " " + SdkState.hostChannel + " 533 0]",
                XYPayPluginService.requests.toString());
        // exitSDK unbinds the plugin service, leaving no bound connections.
        XYSDK.exitSDK(t.activity);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
