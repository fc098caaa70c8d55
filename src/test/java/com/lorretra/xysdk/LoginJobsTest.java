/*
 * Drives the login screens end to end: form login and its refusals, saved accounts from the
 * drop-down list, the quick-play and ID-check steps, automatic login from saved credentials,
 * logout and account switch, and third-party login through a web page redirect. Each test starts a
 * fresh platform server and SDK through SdkTestSupport. sdk.events records the reports the game
 * receives, beginning with the init report, so a size of 1 means no login was reported. Most
 * checks go through waitFor because the server's replies arrive asynchronously.
 */
package com.lorretra.xysdk;

import static com.lorretra.xysdk.SdkTestSupport.started;
import static com.lorretra.xysdk.SdkTestSupport.startedController;
import static com.lorretra.xysdk.SdkTestSupport.tips;
import static com.lorretra.xysdk.SdkTestSupport.view;
import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.QuickPlayActivity;
import com.lorretra.xysdk.view.XYWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import platform.AccountEndpoints;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginJobsTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private LoginDialog openLogin() {
        // started() takes the LoginDialog that this call launched from the started-activity queue.
        XYSDK.showLoginView(sdk.activity, "game", 7);
        return started(LoginDialog.class);
    }

    private static void submit(LoginDialog d, String name, String password, boolean agree) {
        ((EditText) view(d, "et_user_name")).setText(name);
        ((EditText) view(d, "et_password")).setText(password);
        ((CheckBox) view(d, "chk_agree")).setChecked(agree);
        view(d, "btn_login").performClick();
    }

    private boolean loggedIn(String user) {
        // Matches the whole report line, so a login reported for another user does not count.
        return waitFor(() -> sdk.events.contains("login 200 " + user));
    }

    @Test
    public void loginFormLogsInAndReportsUser() {
        submit(openLogin(), SdkTestSupport.USER, SdkTestSupport.PASSWORD, true);

        assertTrue(loggedIn("player01"));
        assertTrue(XYSDK.checkLoginStatus());
        assertEquals("player01", XYSDK.getUserName());
        assertEquals(SdkTestSupport.PHONE, XYSDK.getPhoneNumber());
        assertEquals("player01", sdk.lastUser.getUsername());
        assertEquals("player01", AccountStorage.getFirstName());
        assertTrue(AccountStorage.isAutoLogin());
        // the saved account list is kept in the app's private files
        assertTrue(new File(sdk.activity.getFilesDir(), "back.xml").isFile());
        assertEquals("player01", AccountStorage.getGlobalAccount().get(0).getName());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndNoLogin() {
        submit(openLogin(), SdkTestSupport.USER, "wrong-pass", true);

        assertTrue(waitFor(() -> tips().contains("用户名或密码错误")));
        assertFalse(XYSDK.checkLoginStatus());
        // Only the init report is present; the refused password produced no login report.
        assertEquals(1, sdk.events.size());
    }

    @Test
    public void loginNeedsAgreementAndBothFields() {
        LoginDialog d = openLogin();
        submit(d, SdkTestSupport.USER, SdkTestSupport.PASSWORD, false);
        // Submitted on the same dialog with the box checked but an empty password, so both
        // messages must appear.
        submit(d, SdkTestSupport.USER, "", true);

        assertTrue(waitFor(() -> tips().contains("请阅读并同意《示例平台服务协议》")
                && tips().contains("用户名和密码不能为空")));
        // Neither submit reached the server.
        assertFalse(sdk.server.calls.toString().contains("action=login"));
    }

    @Test
    public void savedAccountPickedFromDropDownLogsIn() {
        sdk.server.addAccount("player02", "13900139000", "other567");
        AccountStorage.setAccountOrder("player02", PlatformServer.md5("other567"));
        // Saved last, player01 is the account prefilled in the form, which leaves player02 at
        // position 1 of the drop-down list.
        AccountStorage.setAccountOrder(SdkTestSupport.USER, PlatformServer.md5(SdkTestSupport.PASSWORD));
        LoginDialog d = openLogin();
        assertEquals("player01", ((EditText) view(d, "et_user_name")).getText().toString());

        view(d, "btn_drop").performClick();
        ListView list = (ListView) shadowOf(d.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 1, 1);
        ((CheckBox) view(d, "chk_agree")).setChecked(true);
        view(d, "btn_login").performClick();

        assertTrue(loggedIn("player02"));
        assertEquals("player02", XYSDK.getUserName());
    }

    @Test
    public void accountWithoutPhoneGoesThroughQuickPlayToLogin() {
        sdk.server.addAccount("guest01", "", "pass1234");
        submit(openLogin(), "guest01", "pass1234", true);

        // peek leaves the start in the queue, so started() below can still take it.
        assertTrue(waitFor(() -> shadowOf(sdk.activity.getApplication()).peekNextStartedActivity() != null));
        QuickPlayActivity quick = started(QuickPlayActivity.class);
        assertFalse(sdk.events.contains("login 200 guest01"));
        // The login is reported only after this click.
        view(quick, "xysdk_enter_game_btn").performClick();

        assertTrue(loggedIn("guest01"));
    }

    @Test
    public void accountNeedingIdCheckOpensIdScreenAndLogsInWhenItCloses() {
        sdk.account.verifyid = 1;
        submit(openLogin(), SdkTestSupport.USER, SdkTestSupport.PASSWORD, true);

        assertTrue(waitFor(() -> shadowOf(sdk.activity.getApplication()).peekNextStartedActivity() != null));
        ActivityController<IDActivity> id = startedController(IDActivity.class);
        // The ID screen is opened with type 3 for this step.
        assertEquals(3, id.getIntent().getIntExtra("type", 0));
        assertFalse(sdk.events.contains("login 200 player01"));
        // Closing the screen through its lifecycle is what triggers the deferred login.
        id.pause().stop().destroy();

        assertTrue(loggedIn("player01"));
    }

    @Test
    public void autoLoginLogsInWithoutForm() {
        sdk.login();
        // Index 0 is the init report; index 1 is this login.
        assertEquals("login 200 player01", sdk.events.get(1));

        LoginDialog again = openLogin();

        // With no login button the form is skipped, and the saved account logs in by itself,
        // adding the third report.
        assertNull(view(again, "btn_login"));
        assertTrue(waitFor(() -> sdk.events.size() == 3));
        assertEquals("login 200 player01", sdk.events.get(2));
    }

    @Test
    public void autoLoginWithRefusedPasswordReportsNoLogin() {
        // Saves the hash of a password the server does not accept and turns auto login on, so
        // checkLoginToken tries it.
        AccountStorage.setAccountOrder(SdkTestSupport.USER, PlatformServer.md5("old-pass"));
        AccountStorage.setAccountAutoLogin();
        XYSDK.checkLoginToken(sdk.activity);

        assertTrue(waitFor(() -> sdk.server.calls.toString().contains("action=login")));
        // Extra time for the refused reply to be handled before checking that nothing was
        // reported.
        SdkTestSupport.idleFor(500);
        assertFalse(XYSDK.checkLoginStatus());
        assertEquals(1, sdk.events.size());
    }

    @Test
    public void logoutAndSwitchAccountTellServerAndGame() {
        sdk.login();
        XYSDK.logoutAccount(sdk.activity, XYSDK.SDK_LOGOUT_ACCOUNT);

        assertTrue(waitFor(() -> sdk.events.contains("logout 200 SDK_LOGOUT_ACCOUNT")));
        assertFalse(XYSDK.checkLoginStatus());
        assertFalse(AccountStorage.isAutoLogin());
        // Logging out cleared auto login and also sent a logout request to the server.
        assertTrue(sdk.server.calls.toString().contains("action=logout"));

        sdk.login();
        AtomicBoolean done = new AtomicBoolean();
        // The inner variant takes a runnable, which the test uses to see the switch finish.
        XYSDK.logoutAccountInner(sdk.activity, XYSDK.SDK_SWITCH_ACCOUNT, () -> done.set(true));

        assertTrue(waitFor(() -> done.get() && sdk.events.contains("logout 200 SDK_SWITCH_ACCOUNT")));
        assertFalse(XYSDK.checkLoginStatus());
        assertFalse(AccountStorage.isAutoLogin());
    }

    /** Opens the QQ/WeChat page from the login form and does the page's part: the OAuth redirect with a code. */
    private void thirdPartyLogin(LoginDialog d, String button, String type, String openid) {
        view(d, button).performClick();
        ActivityController<XYWebActivity> web = startedController(XYWebActivity.class);
        // The web page must be opened for the requested login type.
        assertTrue(web.getIntent().getStringExtra("url").startsWith(LoginDialog.thirdPartyLoginUrl + "?type=" + type));
        WebView page = view(web.get(), "xysdk_common_webview");
        // Gets an authorization code for this openid from the server, as the provider's page would
        // after the user agrees.
        String code = AccountEndpoints.authorize(sdk.server, type, openid);
        // Passing the redirect to the page's WebViewClient makes the web activity take the code
        // and finish with a result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://localhost/cb?code=" + code + "&state=xyaz");
        assertTrue(web.get().isFinishing());
        // Hands that result back to the dialog, as onActivityResult would on a device.
        shadowOf(d).receiveResult(web.getIntent(), shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());
    }

    @Test
    public void newWechatUserGoesToBindPhoneStep() {
        thirdPartyLogin(openLogin(), "btn_wechat_login", "wx", "wx-openid-1");

        assertTrue(waitFor(() -> shadowOf(sdk.activity.getApplication()).peekNextStartedActivity() != null));
        // An openid linked to no account leads to the bind-phone screen for a login, with the
        // login type passed along.
        Intent bind = shadowOf(sdk.activity.getApplication()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("login", bind.getStringExtra("action"));
        assertEquals("wx", bind.getStringExtra("login_type"));
        assertFalse(XYSDK.checkLoginStatus());
    }

    @Test
    public void qqUserLogsInAndLaterAutoLogsInWithSavedToken() {
        // Linking the openid to the test account first makes the same flow end in a login.
        AccountEndpoints.link(sdk.server, "qq", "qq-openid-1", sdk.account);
        thirdPartyLogin(openLogin(), "btn_qq_login", "qq", "qq-openid-1");

        assertTrue(loggedIn("player01"));
        // This login saves auto-login type 1, and the next login view then logs in without a form.
        assertEquals(1, AccountStorage.getAutoLoginType());
        LoginDialog again = openLogin();

        assertNull(view(again, "btn_login"));
        assertTrue(waitFor(() -> sdk.events.size() == 3));
        assertEquals("login 200 player01", sdk.events.get(2));
    }
}
