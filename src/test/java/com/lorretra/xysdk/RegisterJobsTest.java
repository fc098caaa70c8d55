/*
 * Drives the SDK's register, bind-phone and forgotten-password screens end to end under
 * Robolectric, against the local platform server that SdkTestSupport starts. Each test clicks
 * through from the login dialog. It then builds the next started Activity itself with started(),
 * because Robolectric only records the intent. Typing sets the text of views looked up by id name.
 * waitFor then runs the main looper until a server record, a shown tip or an SDK callback event
 * confirms the outcome. SMS codes are read back from the server per phone, so every flow completes
 * a real request and reply.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.started;
import static com.lorretra.xysdk.SdkTestSupport.tips;
import static com.lorretra.xysdk.SdkTestSupport.view;
import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.ForgetPassWordActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.PhoneRegisterDialog;
import com.lorretra.xysdk.view.UserRegisterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RegisterJobsTest {

    /**
     * Differs from SdkTestSupport.PHONE, so registering it creates a second account instead of
     * meeting the one the set-up adds.
     */
    private static final String NEW_PHONE = "13700137000";

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        // A fresh server, account and initialised SDK for each test; login() is not called, so
        // every flow starts logged out.
        sdk = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private LoginDialog openLogin() {
        // The SDK opens LoginDialog as an Activity; started() fails the test if any other Activity
        // was started next.
        XYSDK.showLoginView(sdk.activity, "game", 7);
        return started(LoginDialog.class);
    }

    private PhoneRegisterDialog openPhoneRegister() {
        // The agreement box is ticked here because the SMS send is refused without it, as
        // smsNeedsAgreementAndIsRateLimited checks.
        view(openLogin(), "btn_register").performClick();
        PhoneRegisterDialog d = started(PhoneRegisterDialog.class);
        ((CheckBox) view(d, "chk_agree")).setChecked(true);
        return d;
    }

    private static void type(android.app.Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Clicks the screen's send button and returns the SMS code the stand-in sent to the phone. */
    private String sendSms(android.app.Activity a, String button, String phone) {
        view(a, button).performClick();
        // Both conditions are required, so the returned code belongs to this request and the
        // success tip has shown; after waitFor's 15 s the assertion fails instead.
        assertTrue(waitFor(() -> sdk.server.lastSmsCode(phone) != null && tips().contains("短信发送成功")));
        return sdk.server.lastSmsCode(phone);
    }

    @Test
    public void phoneRegisterCreatesAccountThatLogsIn() {
        PhoneRegisterDialog d = openPhoneRegister();
        type(d, "et_phone_number", NEW_PHONE);
        type(d, "et_verification_code", sendSms(d, "btn_send", NEW_PHONE));
        view(d, "btn_finish").performClick();

        // On success the register screen closes and a LoginDialog is started, which logs in as the
        // new phone and records the "login 200" event with that number.
        assertTrue(waitFor(() -> d.isFinishing()));
        assertNotNull(sdk.server.findAccount(NEW_PHONE));
        started(LoginDialog.class);
        assertTrue(waitFor(() -> sdk.events.contains("login 200 " + NEW_PHONE)));
        assertEquals(NEW_PHONE, XYSDK.getPhoneNumber());
    }

    @Test
    public void userNameRegisterBindsPhoneThenLogsIn() {
        // Registers the user name newuser1; no phone is given yet, so the SDK must ask for one
        // next.
        UserRegisterDialog u = submitUserNameRegister();

        assertTrue(waitFor(u::isFinishing));
        // The phone-binding step must be the next started Activity after the register screen
        // finishes.
        BindPhoneActivity b = started(BindPhoneActivity.class);
        type(b, "xysdk_user_register_phone", NEW_PHONE);
        type(b, "xysdk_user_register_code", sendSms(b, "xysdk_resend_btn", NEW_PHONE));
        view(b, "xysdk_user_next").performClick();

        assertTrue(waitFor(b::isFinishing));
        PlatformServer.Account a = sdk.server.findAccount("newuser1");
        assertEquals(NEW_PHONE, a.phone);
        // The server keeps the MD5 of the plain password, so comparing hashes checks that abc12345
        // was sent at registration.
        assertEquals(PlatformServer.md5("abc12345"), a.password);
        started(LoginDialog.class);
        assertTrue(waitFor(() -> sdk.events.contains("login 200 newuser1")));
    }

    @Test
    public void forgottenPasswordIsReplacedBySmsCode() {
        view(openLogin(), "btn_forget_password").performClick();
        ForgetPassWordActivity f = started(ForgetPassWordActivity.class);
        type(f, "xysdk_user_register_phone", SdkTestSupport.PHONE);
        type(f, "xysdk_user_register_code", sendSms(f, "xysdk_resend_btn", SdkTestSupport.PHONE));
        type(f, "xysdk_user_register_password", "newpass99");
        view(f, "xysdk_user_next").performClick();

        assertTrue(waitFor(() -> tips().contains("修改成功") && f.isFinishing()));
        LoginDialog d = started(LoginDialog.class);
        type(d, "et_user_name", SdkTestSupport.USER);
        type(d, "et_password", SdkTestSupport.PASSWORD);
        ((CheckBox) view(d, "chk_agree")).setChecked(true);
        view(d, "btn_login").performClick();
        // The old password must now be refused, which shows the reset replaced it.
        assertTrue(waitFor(() -> tips().contains("用户名或密码错误")));
        type(d, "et_password", "newpass99");
        view(d, "btn_login").performClick();

        assertTrue(waitFor(() -> sdk.events.contains("login 200 player01")));
    }

    @Test
    public void smsNeedsAgreementAndIsRateLimited() {
        PhoneRegisterDialog d = openPhoneRegister();
        type(d, "et_phone_number", NEW_PHONE);
        ((CheckBox) view(d, "chk_agree")).setChecked(false);
        view(d, "btn_send").performClick();
        SdkTestSupport.idleFor(300);
        assertFalse(sdk.server.calls.toString().contains("SendTemplateSMS"));
        ((CheckBox) view(d, "chk_agree")).setChecked(true);
        sendSms(d, "btn_send", NEW_PHONE);

        // A second register screen is built directly, with the parent extra set to login, and
        // sends to the same phone at once; the server refuses the repeat and the rate-limit tip
        // must show.
        Intent again = new Intent(sdk.activity, PhoneRegisterDialog.class).putExtra("parent", "login");
        PhoneRegisterDialog d2 = Robolectric.buildActivity(PhoneRegisterDialog.class, again).setup().get();
        type(d2, "et_phone_number", NEW_PHONE);
        ((CheckBox) view(d2, "chk_agree")).setChecked(true);
        view(d2, "btn_send").performClick();

        assertTrue(waitFor(() -> tips().contains("短信发送频繁，请稍后再试")));
    }

    @Test
    public void smsReplyWithoutResultEndsTheWait() {
        // The SMS endpoint replies with a body that has no result. Both the register dialog and
        // the forgotten-password screen must end their wait with the network-failure tip, so the
        // tip must appear twice in total.
        sdk.server.on("/v6/SendTemplateSMS.php", req -> "busy");
        PhoneRegisterDialog d = openPhoneRegister();
        type(d, "et_phone_number", NEW_PHONE);
        view(d, "btn_send").performClick();
        assertTrue(waitFor(() -> tips().contains("网络连接失败")));

        ForgetPassWordActivity f = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        type(f, "xysdk_user_register_phone", SdkTestSupport.PHONE);
        view(f, "xysdk_resend_btn").performClick();
        assertTrue(waitFor(() -> Collections.frequency(tips(), "网络连接失败") == 2));
    }

    @Test
    public void registerScreensLeftMidRequestShowNothingLate() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        UserRegisterDialog u = submitUserNameRegister();
        // Back is pressed while the user-name register request is still in flight, which returns
        // to the phone register screen.
        u.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        PhoneRegisterDialog d = started(PhoneRegisterDialog.class);
        // The loading dialog must close, and the late reply must start no bind-phone Activity.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull("no bind-phone step after leaving", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((CheckBox) view(d, "chk_agree")).setChecked(true);
        type(d, "et_phone_number", NEW_PHONE);
        type(d, "et_verification_code", sendSms(d, "btn_send", NEW_PHONE));
        view(d, "btn_finish").performClick();
        // Back comes right after finish: the account is still registered and stored as the first
        // saved name, but the closed screen must show no success tip.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(waitFor(() -> NEW_PHONE.equals(AccountStorage.getFirstName())));
        assertFalse(tips().contains("注册成功"));
    }

    /** Opens the user-name register screen from the phone one and submits newuser1 / abc12345. */
    private UserRegisterDialog submitUserNameRegister() {
        view(openPhoneRegister(), "btn_user_name_register").performClick();
        UserRegisterDialog u = started(UserRegisterDialog.class);
        type(u, "et_user_name", "newuser1");
        type(u, "et_set_password", "abc12345");
        type(u, "et_ensure_password", "abc12345");
        ((CheckBox) view(u, "chk_agree")).setChecked(true);
        view(u, "btn_finish").performClick();
        return u;
    }
}
