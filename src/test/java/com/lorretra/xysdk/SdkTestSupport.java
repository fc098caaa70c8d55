package com.lorretra.xysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;
import platform.PlatformStarter;

/**
 * Shared test set-up: the server stand-in with one app and one account, the SDK initialised
 * through XYSDK.initSDK with recording callbacks, and a user logged in through the SDK's own
 * auto-login (AccountStorage + XYSDK.checkLoginToken). Call from a Robolectric test; stop() in @After.
 */
public final class SdkTestSupport {

    public static final String APPID = "900001";
    public static final String SECRET = "s3cret";
    public static final String USER = "player01";
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "pass1234";

    public final PlatformServer server;
    public final PlatformServer.App app;
    public final PlatformServer.Account account;
    /** The game's Activity the SDK was initialised with. */
    public Activity activity;
    /** "init 200 msg", "login 200 player01", "logout 200 SDK_LOGOUT_ACCOUNT", in order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The GameUserInfo of the last onLogin. */
    public volatile GameUserInfo lastUser;

    private SdkTestSupport(PlatformServer server, PlatformServer.App app, PlatformServer.Account account) {
        this.server = server;
        this.app = app;
        this.account = account;
    }

    /** Stand-in with app APPID (ft 0: recharge on, no bind-phone popup; no heartbeat) and account USER/PHONE/PASSWORD, SDK initialised. */
    public static SdkTestSupport start() throws Exception {
        return start(new PlatformServer.App(APPID, SECRET, "测试游戏", 0, 0, "android"));
    }

    /** As start(), with this app (change ft / durationctrl / pay channels before calling). */
    public static SdkTestSupport start(PlatformServer.App app) throws Exception {
        PlatformServer server = PlatformStarter.start(app);
        // The account exists before init, so any login the SDK tries finds it.
        SdkTestSupport t = new SdkTestSupport(server, app, server.addAccount(USER, PHONE, PASSWORD));
        t.init();
        return t;
    }

    /** XYSDK.initSDK on a new Activity; waits for the init callback. */
    public void init() {
        // A new Activity on every init, so the SDK never holds one from an earlier test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameParamInfo params = new GameParamInfo();
        params.setAppid(app.appid);
        params.setAppsecret(app.appsecret);
        XYSDK.initSDK(activity, params, new InitCallbackListener() {
            @Override
            public void onSDKInitFinished(int code, String msg) {
                events.add("init " + code + " " + msg);
            }
        }, new LoginCallbackListener() {
            @Override
            public void onLogin(int code, GameUserInfo userInfo) {
                lastUser = userInfo;
                events.add("login " + code + " " + (userInfo == null ? null : userInfo.getUsername()));
            }

            @Override
            public void onLogout(int code, String action) {
                events.add("logout " + code + " " + action);
            }
        });
        // Only checks that some event arrived; the init code itself is left for tests to read from
        // events.
        if (!waitFor(() -> !events.isEmpty())) {
            throw new AssertionError("no init callback");
        }
    }

    /** Logs USER in: saves the account with auto-login as LoginDialog does, then XYSDK.checkLoginToken. */
    public SdkTestSupport login() {
        return login(USER, PASSWORD);
    }

    public SdkTestSupport login(String name, String plainPassword) {
        // Saves the md5 hash, matching what the server keeps in Account.password.
        AccountStorage.setAccountOrder(name, PlatformServer.md5(plainPassword));
        AccountStorage.setAccountAutoLogin();
        XYSDK.checkLoginToken(activity);
        // The events go into the message so a failed login shows the callback codes.
        if (!waitFor(XYSDK::checkLoginStatus)) {
            throw new AssertionError("login failed: " + events);
        }
        return this;
    }

    /** The view with this id name (looked up as the SDK does) in a. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity a, String idName) {
        // Uses the same name-to-id lookup as the SDK. The cast is unchecked, so a wrong type fails
        // where the caller uses the view.
        return (T) a.findViewById(ResourceUtils.getIdByName(a, "id", idName));
    }

    /** Does the system's part: builds (up to resumed) the next Activity started, which must be cls. */
    public static <T extends Activity> ActivityController<T> startedController(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once and a second call for it fails.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + i);
        }
        // Built from the real intent so its extras reach the Activity.
        return Robolectric.buildActivity(cls, i).setup();
    }

    public static <T extends Activity> T started(Class<T> cls) {
        return startedController(cls).get();
    }

    /** The texts of every HintDialog tip shown so far in this test. */
    public static List<String> tips() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs with the tip text view count. Dismissed dialogs stay in the list, so a
            // tip counts once it has been shown.
            View v = d.findViewById(ResourceUtils.getIdByName(d.getContext(), "id", "xysdk_tipTextView"));
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on 20 ms a step (so timed tips and timers run), until
     * cond holds, at most 15 s of real time; returns cond's last value.
     */
    public static boolean waitFor(BooleanSupplier cond) {
        return waitFor(cond, 15_000);
    }

    public static boolean waitFor(BooleanSupplier cond, long maxMs) {
        // The deadline is wall-clock time, while the looper clock moves 20 ms on each pass.
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is tested after idling and before the deadline check, so it always
            // runs at least once.
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Real sleep lets background request threads reach the server between looper
                // steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Idles the main looper for ms (lets timed tips and posted work run). */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Ends on real time, not looper time; the extra 1000 ms keeps waitFor's own limit from
        // ending it first.
        waitFor(() -> System.currentTimeMillis() > end, ms + 1000);
    }
}
