/*
 * Robolectric tests of the real-name check. They cover the IDActivity reached from pay while
 * unverified, forced at login, left without saving and closed while saving, plus the user centre's
 * AuthDialog and IdAuthFragment. The server account's verifyid, set before login, decides which
 * path the SDK takes. The started, tips and view helpers come from BindPhoneJobsTest and look
 * views up by resource name. Each test reads the outcome off the server account, SdkState and the
 * recorded events or tips.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.BindPhoneJobsTest.started;
import static com.lorretra.xysdk.BindPhoneJobsTest.tips;
import static com.lorretra.xysdk.BindPhoneJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.fragment.IdAuthFragment;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.ui.view.AuthDialog;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.LoginDialog;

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

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealNameJobsTest {

    /**
     * Name and ID that pass both the form and the server.
     */
    static final String NAME = "张小三";
    static final String ID = "11010519491231002X";

    private SdkTestSupport sdk;
    /**
     * Codes from the pay callback; neither the ID check nor opening the pay centre adds any.
     */
    private final List<Integer> payResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Not logged in here: each test sets verifyid on the account before logging in.
        sdk = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Builds the IDActivity of this Intent and waits until its stored record has been asked for. */
    private ActivityController<IDActivity> idScreen(Intent i) {
        ActivityController<IDActivity> screen = Robolectric.buildActivity(IDActivity.class, i).setup();
        // The latest dialog is the screen's loading dialog; once it is hidden, the reply for the
        // stored record has been handled.
        assertTrue(SdkTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return screen;
    }

    private void fillAndSave(Activity screen, String name, String id) {
        ((TextView) view(screen, "xysdk_id_name")).setText(name);
        ((TextView) view(screen, "xysdk_id_card")).setText(id);
        // No wait after the click; callers wait on what the save should lead to.
        view(screen, "xysdk_info_save").performClick();
    }

    private void pay() {
        PaymentInfo p = new PaymentInfo();
        p.setProductName("月卡");
        p.setProductBody("30天月卡");
        p.setAmount(3000);
        // The results are only collected; none of these tests expects a code.
        XYSDK.showPayView(sdk.activity, p, payResults::add);
    }

    @Test
    public void payWhileUnverifiedGoesThroughIdCheckThenToPay() {
        // verifyid 1 leaves the user needing verification, so pay goes to the ID check first.
        sdk.account.verifyid = 1;
        sdk.login();
        assertTrue(SdkState.needVerifyId());
        pay();
        Intent i = started(IDActivity.class);
        // The pay path opens the check with type 1, and the centre opened after saving carries the
        // same type.
        assertEquals(1, i.getIntExtra("type", 0));
        IDActivity screen = idScreen(i).get();
        fillAndSave(screen, NAME, ID);

        // Saving sends the user on to the pay centre instead of back to the game.
        Intent next = started(SdkCenterActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(screen.isFinishing());
        assertFalse(SdkState.needVerifyId());
        assertEquals(ID, sdk.account.idNumber);
        assertEquals(NAME, sdk.account.idName);
        // The server record now holds the name and number, and verifyid has become 5.
        assertEquals(5, sdk.account.verifyid);

        pay();   // verified now: straight to pay
        assertEquals(1, started(SdkCenterActivity.class).getIntExtra("type", 0));
        // shown again: masked and locked
        IDActivity again = idScreen(new Intent().putExtra("type", 2).putExtra("parent", "floating")).get();
        // The 18 characters are shown as the first 10, four stars and the last 4.
        assertEquals("1101051949****002X", ((TextView) view(again, "xysdk_id_card")).getText().toString());
        assertFalse(view(again, "xysdk_id_card").isEnabled());
        assertEquals(View.INVISIBLE, view(again, "xysdk_match_error").getVisibility());
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void forcedCheckAtLoginHidesCloseAndReportsLoginOnlyOnceSaved() {
        // verifyid 3 with a stored account set to auto-login: the login screen logs in by itself
        // and then opens the check with type 3.
        sdk.account.verifyid = 3;
        AccountStorage.setAccountOrder(SdkTestSupport.USER, PlatformServer.md5(SdkTestSupport.PASSWORD));
        AccountStorage.setAccountAutoLogin();
        XYSDK.showLoginView(sdk.activity, "game", 0);
        Robolectric.buildActivity(LoginDialog.class, started(LoginDialog.class)).setup();
        Intent i = started(IDActivity.class);
        assertEquals(3, i.getIntExtra("type", 0));
        ActivityController<IDActivity> controller = idScreen(i);
        IDActivity screen = controller.get();
        // The close image is hidden, so this check can't be dismissed with it.
        assertEquals(View.INVISIBLE, view(screen, "xysdk_close_image").getVisibility());

        // A one-character name.
        fillAndSave(screen, "张", ID);
        // Differs from ID only in its last character and gets the format error.
        fillAndSave(screen, NAME, "110105194912310021");
        assertEquals(View.VISIBLE, view(screen, "xysdk_format_error").getVisibility());
        fillAndSave(screen, NAME, "110105194902300020");   // passes the form, no such date
        assertTrue(SdkTestSupport.waitFor(() -> view(screen, "xysdk_match_error").getVisibility() == View.VISIBLE));
        assertTrue(tips().contains("请输入真实姓名"));
        // No login has been reported to the game while the check is unsaved.
        assertFalse(sdk.events.toString().contains("login"));

        fillAndSave(screen, NAME, ID);
        assertTrue(SdkTestSupport.waitFor(screen::isFinishing));
        controller.pause().stop().destroy();
        // Past the first recorded event, exactly one login is reported, and only after the save.
        assertEquals("[login 200 player01]", sdk.events.subList(1, sdk.events.size()).toString());
        assertTrue(SdkState.isVerified());
        assertTrue("the game is told the user is verified", sdk.lastUser.isRealNameAuth());
    }

    @Test
    public void forcedCheckLeftUnverifiedReportsNoLoginAndDropsAutoLogin() {
        // verifyid 2, then a type 3 screen opened from login and left with the back key.
        sdk.account.verifyid = 2;
        sdk.login();
        sdk.events.clear();
        ActivityController<IDActivity> screen = idScreen(new Intent().putExtra("type", 3).putExtra("parent", "login-ID"));
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // Leaving unverified reports nothing and turns auto-login off.
        assertTrue(sdk.events.isEmpty());
        assertFalse(AccountStorage.isAutoLogin());
    }

    @Test
    public void closedWhileSavingKeepsResultButShowsNoLateTip() {
        sdk.account.verifyid = 1;
        sdk.login();
        IDActivity screen = idScreen(new Intent().putExtra("type", 2).putExtra("parent", "floating")).get();
        fillAndSave(screen, NAME, ID);
        // Closed before the save's reply arrives.
        view(screen, "xysdk_close_image").performClick();
        // The save still takes effect, but the closed screen shows no success tip.
        assertTrue(SdkTestSupport.waitFor(() -> !SdkState.needVerifyId()));
        assertFalse(tips().contains("身份信息提交成功"));
    }

    @Test
    public void userCenterAuthDialogSavesAndShowsRecordMasked() {
        sdk.account.verifyid = 1;
        sdk.login();
        final int[] authed = new int[1];
        AuthDialog dialog = new AuthDialog(sdk.activity);
        dialog.setListener(new AuthListener() {
            @Override
            public void onAuthSuccess() {
                authed[0]++;
            }

            @Override
            public void onChangeSuccess() {
            }
        });
        dialog.show();
        // The submit button gets its listener only once the stored record has been loaded.
        assertTrue(SdkTestSupport.waitFor(() -> view(dialog, "btn_submit").hasOnClickListeners()));
        ((TextView) view(dialog, "et_name")).setText(NAME);
        ((TextView) view(dialog, "et_id")).setText("110105194912310021");
        view(dialog, "btn_submit").performClick();
        // The same format error as on the ID screen.
        assertTrue(tips().contains("身份证号码格式错误"));

        ((TextView) view(dialog, "et_id")).setText(ID);
        view(dialog, "btn_submit").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("实名认证成功")));
        assertEquals(1, authed[0]);
        assertFalse(SdkState.needVerifyId());
        assertEquals(ID, sdk.account.idNumber);
        // The name keeps only its last character and the ID its first and last, 1 + 16 stars + X.
        assertEquals("**三", ((TextView) view(dialog, "et_name")).getText().toString());
        assertEquals("1****************X", ((TextView) view(dialog, "et_id")).getText().toString());

        // the user centre's page shows the stored record the same way
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the fragment, added to the content view and committed at
        // once.
        IdAuthFragment page = new IdAuthFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // With a stored record the submit button is gone and the name field is locked.
        assertTrue(SdkTestSupport.waitFor(() -> view(host, "btn_submit").getVisibility() == View.GONE));
        assertEquals("1****************X", ((TextView) view(host, "et_id")).getText().toString());
        assertFalse(view(host, "et_name").isEnabled());
    }
}
