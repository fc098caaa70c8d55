/*
 * Robolectric tests that drive the phone binding flows through real SDK screens against the
 * PlatformServer that SdkTestSupport.start creates. Each test creates an account without a phone,
 * and a helper collects each screen the SDK starts, builds it and fills it in. Each test then
 * checks the login events recorded in sdk.events, the SDK's stored phone and the server's account.
 * The other tests check the error tips by their exact text and order. tearDown stops the server
 * and SDK after every test.
 */
package com.lorretra.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.BindPhoneDialog;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.QuickPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import platform.AccountEndpoints;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneJobsTest {

    /**
     * An 11-digit phone number that passes the SDK's format checks.
     */
    static final String NEW_PHONE = "13912345678";

    private SdkTestSupport sdk;

    @After
    public void tearDown() {
        // sdk stays null if a test fails before start, so it is only stopped when it exists.
        if (sdk != null) {
            sdk.stop();
        }
    }

    /** Stand-in + init; the account has no phone yet. ft bit 10 = bind-phone popup after login. */
    private void start(int ft) throws Exception {
        sdk = SdkTestSupport.start(new PlatformServer.App(SdkTestSupport.APPID, SdkTestSupport.SECRET, "测试游戏", ft, 0, "android"));
        // Clearing the phone is what makes the SDK treat the account as unbound.
        sdk.account.phone = "";
    }

    /** The next Activity started of this class (others started meanwhile are dropped). */
    static Intent started(Class<?> cls) {
        final Intent[] found = new Intent[1];
        // Keeps reading the started-activity queue and drops each intent for another class. For
        // example, if QuickPlayActivity and then BindPhoneActivity were started, asking for
        // BindPhoneActivity discards the first one.
        SdkTestSupport.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Fails the test with the class name when no matching intent appears within waitFor's
        // time.
        assertNotNull("no " + cls.getSimpleName() + " started", found[0]);
        return found[0];
    }

    static <T extends View> T view(Activity a, String id) {
        // The generic return type lets callers assign the result to any view type without a cast.
        return a.findViewById(ResourceUtils.getWidgetId(a, id));
    }

    static <T extends View> T view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getWidgetId(d.getContext(), id));
    }

    /** Texts of every tip (HintDialog / TipsDialog) shown so far. */
    static List<String> tips() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Both known ids for tip text are checked in each dialog, and empty ones are skipped.
            for (String id : new String[]{"xysdk_tipTextView", "tv_message"}) {
                TextView t = view(d, id);
                if (t != null && t.length() > 0) {
                    texts.add(t.getText().toString());
                }
            }
        }
        // Texts follow the order in which the dialogs were shown, which is why tests compare the
        // list's toString exactly.
        return texts;
    }

    /** BindPhoneActivity: phone, send the SMS code, type the code the stand-in issued, next. */
    private void bindOnScreen(Activity bind, String phone) {
        ((TextView) view(bind, "xysdk_user_register_phone")).setText(phone);
        view(bind, "xysdk_resend_btn").performClick();
        // Waiting for the success tip makes sure the server has issued a code before lastSmsCode
        // reads it.
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("短信发送成功")));
        ((TextView) view(bind, "xysdk_user_register_code")).setText(sdk.server.lastSmsCode(phone));
        view(bind, "xysdk_user_next").performClick();
    }

    private Activity build(Intent intent) {
        try {
            // setup takes the built activity through create, start and resume, so its views exist
            // and its start-up logic has run.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void accountLoginWithoutPhoneBindsOneThenIsLoggedIn() throws Exception {
        // The feature flag 0x400 makes the bind screen appear after an account login.
        start(0x400);
        XYSDK.showLoginView(sdk.activity, "game", 0);
        Activity login = build(started(LoginDialog.class));
        ((TextView) view(login, "et_user_name")).setText(SdkTestSupport.USER);
        ((TextView) view(login, "et_password")).setText(SdkTestSupport.PASSWORD);
        ((CheckBox) view(login, "chk_agree")).setChecked(true);
        view(login, "btn_login").performClick();

        Intent i = started(BindPhoneActivity.class);
        // An account login opens the bind screen with action "Account".
        assertEquals("Account", i.getStringExtra("action"));
        bindOnScreen(build(i), NEW_PHONE);

        assertTrue(SdkTestSupport.waitFor(() -> sdk.events.contains("login 200 player01")));
        assertTrue(XYSDK.checkLoginStatus());
        assertEquals(NEW_PHONE, XYSDK.getPhoneNumber());
        assertEquals(NEW_PHONE, sdk.account.phone);
        // The logged-in user name is also saved as the first stored account.
        assertEquals(SdkTestSupport.USER, AccountStorage.getFirstName());
    }

    @Test
    public void newQqUserBindsPhoneAndIsLoggedIn() throws Exception {
        start(0);
        XYSDK.showLoginView(sdk.activity, "game", 0);
        LoginDialog login = (LoginDialog) build(started(LoginDialog.class));
        view(login, "btn_qq_login").performClick();
        // The QQ button starts the web screen for a result; the test returns result code 2 with a
        // "code" extra, the shape openThirdPartyLoginWeb's caller expects.
        Intent web = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(web, 2, new Intent().putExtra("code", AccountEndpoints.authorize(sdk.server, "qq", "oq-1")));

        Intent i = started(BindPhoneActivity.class);
        // A new third-party user reaches the bind screen with action "login" and must set a
        // password there.
        assertEquals("login", i.getStringExtra("action"));
        Activity bind = build(i);
        assertEquals("尊敬的QQ用户", ((TextView) view(bind, "xysdk_third_login_type")).getText().toString());
        ((TextView) view(bind, "xysdk_set_pwd_se")).setText("qqpass01");
        bindOnScreen(bind, NEW_PHONE);

        // The account is looked up by phone because the new user's name is only known after it is
        // created.
        assertTrue(SdkTestSupport.waitFor(() -> sdk.server.findAccount(NEW_PHONE) != null
                && sdk.events.contains("login 200 " + sdk.server.findAccount(NEW_PHONE).username)));
        PlatformServer.Account a = sdk.server.findAccount(NEW_PHONE);
        assertTrue(XYSDK.checkLoginStatus());
        assertEquals(NEW_PHONE, XYSDK.getPhoneNumber());
        assertEquals(a, AccountEndpoints.linkedAccount(sdk.server, "qq", "oq-1"));
        // The server stores the MD5 of the password typed on the bind screen.
        assertEquals(PlatformServer.md5("qqpass01"), a.password);
    }

    @Test
    public void userNameRegistrationBindsPhoneThenLogsIn() throws Exception {
        start(0);
        // Opens the bind screen the way username registration does, with the account details as
        // extras.
        NavigationUtils.showBindPhoneDialog(sdk.activity, "Register", "register-username", "", "newuser1", "abc12345");
        Activity bind = build(started(BindPhoneActivity.class));
        assertEquals("newuser1", ((TextView) view(bind, "tv_user_name")).getText().toString());
        bindOnScreen(bind, NEW_PHONE);

        Intent next = started(LoginDialog.class);
        // After binding, the screen goes to the login dialog with parent "bindingphone" rather
        // than reporting a login itself.
        assertEquals("bindingphone", next.getStringExtra("parent"));
        PlatformServer.Account a = sdk.server.findAccount("newuser1");
        assertEquals(NEW_PHONE, a.phone);
        assertEquals(PlatformServer.md5("abc12345"), a.password);
        build(next);   // saved with auto-login: the login screen logs the new account in
        assertTrue(SdkTestSupport.waitFor(() -> sdk.events.contains("login 200 newuser1")));
    }

    @Test
    public void quickPlayBindReportsLoginOnce() throws Exception {
        start(0);
        // A saved account with auto-login makes the login dialog log in without input, which leads
        // to the quick play prompt.
        AccountStorage.setAccountOrder(SdkTestSupport.USER, PlatformServer.md5(SdkTestSupport.PASSWORD));
        AccountStorage.setAccountAutoLogin();
        XYSDK.showLoginView(sdk.activity, "game", 0);
        build(started(LoginDialog.class));
        Activity quick = build(started(QuickPlayActivity.class));
        view(quick, "xysdk_bind_phone_ll").performClick();

        Intent i = started(BindPhoneActivity.class);
        assertEquals("Demo", i.getStringExtra("action"));
        bindOnScreen(build(i), NEW_PHONE);

        assertTrue(SdkTestSupport.waitFor(() -> sdk.events.contains("login 200 player01")));
        // Waits a further 500 ms so that a second, late login report would appear before the count
        // is checked.
        SdkTestSupport.idleFor(500);
        // Exactly one login event is expected: the bind flow reports the login and the quick play
        // prompt does not add another.
        assertEquals(1, sdk.events.stream().filter(e -> e.startsWith("login")).count());
        assertEquals(NEW_PHONE, XYSDK.getPhoneNumber());
        assertEquals(NEW_PHONE, sdk.account.phone);
    }

    @Test
    public void userCenterDialogBindsPhone() throws Exception {
        start(0);
        sdk.login();
        BindPhoneDialog dialog = new BindPhoneDialog(sdk.activity);
        dialog.show();
        ((TextView) view(dialog, "et_phone")).setText(NEW_PHONE);
        view(dialog, "btn_auth").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("短信发送成功")));
        ((TextView) view(dialog, "et_auth")).setText(sdk.server.lastSmsCode(NEW_PHONE));
        view(dialog, "btn_finish").performClick();

        assertTrue(SdkTestSupport.waitFor(() -> NEW_PHONE.equals(XYSDK.getPhoneNumber())));
        assertTrue(tips().contains("绑定成功"));
        assertEquals(NEW_PHONE, sdk.account.phone);
        // The dialog closes by itself after a successful bind.
        assertTrue(SdkTestSupport.waitFor(() -> !dialog.isShowing()));
    }

    @Test
    public void bindScreenTipsOnBadPhoneMissingCodeAndResendTooSoon() throws Exception {
        start(0);
        sdk.login();
        NavigationUtils.showBindPhoneDialog(sdk.activity, "Demo", "quickplay", "", false);
        Activity bind = build(started(BindPhoneActivity.class));
        ((TextView) view(bind, "xysdk_user_register_phone")).setText("1391234");
        view(bind, "xysdk_resend_btn").performClick();
        view(bind, "xysdk_user_next").performClick();
        assertEquals("[手机号格式输入错误, 验证码不能为空]", tips().toString());

        ((TextView) view(bind, "xysdk_user_register_phone")).setText(NEW_PHONE);
        view(bind, "xysdk_resend_btn").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("短信发送成功")));
        assertFalse(view(bind, "xysdk_resend_btn").isClickable());
        // After a successful send the button is disabled and counts down, showing "已发送(Ns)".
        assertTrue(((TextView) view(bind, "xysdk_resend_btn")).getText().toString().matches("已发送\\(\\d+s\\)"));
        ((TextView) view(bind, "xysdk_user_register_code")).setText("000000".equals(sdk.server.lastSmsCode(NEW_PHONE)) ? "111111" : "000000");
        view(bind, "xysdk_user_next").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("短信验证错误")));

        // performClick still runs the listener on a button that is not clickable, so this sends a
        // second request inside the countdown.
        view(bind, "xysdk_resend_btn").performClick();
        assertTrue(SdkTestSupport.waitFor(() -> tips().contains("短信发送频繁，请稍后再试")));
        // None of the failed attempts may bind a phone to the account.
        assertEquals("", sdk.account.phone);
    }

    @Test
    public void userCenterDialogTipsOnBadPhoneAndShortCode() throws Exception {
        start(0);
        sdk.login();
        BindPhoneDialog dialog = new BindPhoneDialog(sdk.activity);
        dialog.show();
        ((TextView) view(dialog, "et_phone")).setText("12345");
        view(dialog, "btn_auth").performClick();
        view(dialog, "btn_finish").performClick();
        ((TextView) view(dialog, "et_phone")).setText(NEW_PHONE);
        ((TextView) view(dialog, "et_auth")).setText("123");
        view(dialog, "btn_finish").performClick();
        // Three tips in order: the phone format error from the send button, the 11-digit message
        // from finish, then the 6-digit code message.
        assertEquals("[手机号格式输入错误, 请输入正确的11位手机号, 请输入6位手机验证码]", tips().toString());
        // No SMS request for the bad number ever reached the server.
        assertEquals(null, sdk.server.lastSmsCode("12345"));
    }
}
