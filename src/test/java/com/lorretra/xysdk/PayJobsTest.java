package com.lorretra.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.PayResultFragment;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import platform.PayEndpoints;
import platform.PlatformServer;

/** Paying for a game item through XYSDK.showPayView against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PayJobsTest {

    private SdkTestSupport t;
    private ActivityController<SdkCenterActivity> center;
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PaymentActivity.payResult = "cancel";
        t = SdkTestSupport.start();
        t.login();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private static PaymentInfo item(int amount) {
        PaymentInfo p = new PaymentInfo();
        p.setProductName("钻石x60");
        p.setProductBody("60颗钻石");
        p.setAmount(amount);
        p.setRoleId("r1");
        p.setRoleName("勇者");
        p.setRoleLevel("12");
        p.setServerId("s1");
        p.setServerName("一区");
        p.setVipLevel("2");
        return p;
    }

    /** showPayView, the system's part of starting SdkCenterActivity, and the page's first loads. */
    private void openPay(PaymentInfo p) {
        XYSDK.showPayView(t.activity, p, code -> codes.add(code));
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        center = Robolectric.buildActivity(SdkCenterActivity.class, intent).setup();
        SdkTestSupport.waitFor(() -> t.server.calls.toString().contains("getrebateactivity.php")
                && t.server.calls.toString().contains("getdiscountticket.php"));
        SdkTestSupport.idleFor(300);
    }

    private <T extends View> T view(Class<? extends Fragment> page, int id) {
        for (Fragment f : center.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private String text(Class<? extends Fragment> page, int id) {
        TextView v = view(page, id);
        return v == null ? null : v.getText().toString();
    }

    private void pick(int mode) {
        MyGridView grid = view(PayFragment.class, R.id.gv_payment_mode);
        PayModeAdapter a = (PayModeAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).getModeId() == mode) {
                grid.performItemClick(a.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no pay mode " + mode);
    }

    private void pay() {
        view(PayFragment.class, R.id.btn_pay).performClick();
        ((CommonEnsureDialog) ShadowDialog.getLatestDialog()).getEnsureBtn().performClick();
    }

    /** The system's part when the centre finishes: its views are destroyed, the pay screen reports. */
    private void close() {
        center.pause().stop().destroy();
    }

    @Test
    public void platformCoinPayTakesRebatedPriceFromBalance() {
        t.account.xymoney = 10000;
        PayEndpoints.setInternalRebate(t.server, 80);
        openPay(item(999));

        assertEquals("100.00", text(PayFragment.class, R.id.tv_amount));
        pick(0);
        assertEquals("8.0", text(PayFragment.class, R.id.tv_pay_value));
        pay();
        assertTrue(SdkTestSupport.waitFor(() -> view(PayResultFragment.class, R.id.tv_cost) != null));

        assertEquals(10000 - 800, t.account.xymoney);
        assertEquals("¥ 9.99", text(PayResultFragment.class, R.id.tv_cost));
        assertEquals("勇者", text(PayResultFragment.class, R.id.tv_text_1));
        assertEquals("钻石x60", text(PayResultFragment.class, R.id.tv_text_2));
        view(PayResultFragment.class, R.id.btn_close_page).performClick();
        assertTrue(center.get().isFinishing());
        close();
        assertEquals("[202]", codes.toString());
    }
}
