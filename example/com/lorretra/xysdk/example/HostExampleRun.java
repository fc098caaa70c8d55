/*
 * Drives one scripted session end to end. It starts a platform server with the game's appid and an
 * account that holds coins, builds GameActivity, then steps through login, float window, user
 * center, a platform-coin purchase, logout and exit. Each step is confirmed by polling
 * GameActivity.reports or the visible SDK fragments through await, which fails the test after 20
 * seconds. Robolectric only records the Activities the SDK starts, so started takes the next
 * matching Intent and builds that activity itself. The server is stopped in finally whichever step
 * fails.
 */
package com.lorretra.xysdk.example;

import static com.lorretra.xysdk.SdkTestSupport.idleFor;
import static com.lorretra.xysdk.SdkTestSupport.view;
import static com.lorretra.xysdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.PayResultFragment;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.FloatWindowView;
import com.lorretra.xysdk.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;
import platform.PlatformStarter;

/**
 * Runs the host example under Robolectric: a player's session in GameActivity against the platform
 * server stand-in. The run clicks the game's buttons and the SDK screens as a player would, does the
 * system's part (building each Activity the SDK starts), and prints what the SDK reported to the game.
 * Run: mvn test -Dtest=HostExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostExampleRun {

    /**
     * These credentials are registered on the server and then typed into the login dialog;
     * awaitReport expects PLAYER back in the login report.
     */
    private static final String PLAYER = "player01";
    private static final String PASSWORD = "pass1234";

    /**
     * Set once the game activity is built; awaitReport and ballShown read it, so they work only
     * after that.
     */
    private GameActivity game;

    @Test
    public void run() throws Exception {
        // Registers GameActivity's default appid and appsecret, the pair the activity sends to
        // initSDK when it is launched without extras.
        PlatformServer server = PlatformStarter.start(new PlatformServer.App(
                GameActivity.APPID, GameActivity.APPSECRET, "示例游戏", 0, 0, ""));
        try {
            // the player's platform account, with 100.00 platform coins (balance in cents)
            PlatformServer.Account account = server.addAccount(PLAYER, "13800138000", PASSWORD);
            // Balance in cents: 10000 is 100.00, the text later awaited in the pay screen's
            // tv_amount.
            account.xymoney = 10000;

            // setup() runs onCreate through onResume, so initSDK has been called when it returns;
            // the init report is still awaited rather than checked at once.
            ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
            game = gameController.get();
            awaitReport("init: 200");

            // 登录: the login form, filled in and sent by the player
            game.loginButton.performClick();
            // The login button starts LoginDialog as an activity, so the run builds it from the
            // recorded Intent before it can fill in the fields.
            LoginDialog login = started(LoginDialog.class).get();
            ((EditText) view(login, "et_user_name")).setText(PLAYER);
            ((EditText) view(login, "et_password")).setText(PASSWORD);
            ((CheckBox) view(login, "chk_agree")).setChecked(true);
            // Every field is reached by its widget name through view; chk_agree is ticked before
            // the click.
            view(login, "btn_login").performClick();
            awaitReport("login: 200 " + PLAYER);

            // 创建浮窗 / 显示浮窗
            game.createFloatButton.performClick();
            // The window is created and then shown, in the same order as the game's buttons;
            // ballShown then looks for a FloatWindowView among the window manager's views.
            game.showFloatButton.performClick();
            System.out.println("float window: ball shown = " + ballShown());

            // 用户中心
            game.userCenterButton.performClick();
            // The user center opens as an SdkCenterActivity; the printed "type" extra reads -1 if
            // the Intent lacks it.
            ActivityController<SdkCenterActivity> center = started(SdkCenterActivity.class);
            System.out.println("user center: " + center.get().getClass().getSimpleName() + " opened (type "
                    + center.getIntent().getIntExtra("type", -1) + ")");
            center.get().finish();
            // Under Robolectric, finish() does not run the lifecycle, so the controller is driven
            // through pause, stop and destroy.
            center.pause().stop().destroy();

            // 购买: the pay screen, paid with platform coin (pay mode 0), then the result page closed
            game.payButton.performClick();
            // The pay screen is a second SdkCenterActivity; started prints and discards any other
            // Intents queued before it.
            ActivityController<SdkCenterActivity> pay = started(SdkCenterActivity.class);
            // The screen counts as loaded once the server has logged a getrebateactivity.php call
            // and the PayFragment's loading view is GONE.
            await("pay screen loaded", () -> server.calls.toString().contains("getrebateactivity.php")
                    && fragmentView(pay, PayFragment.class, R.id.loading_view).getVisibility() == View.GONE);
            await("balance on the pay screen", () -> "100.00".equals(
                    ((TextView) fragmentView(pay, PayFragment.class, R.id.tv_amount)).getText().toString()));
            // pickPayMode throws an AssertionError if no adapter row has mode id 0.
            pickPayMode(pay, 0);
            await("pay button enabled", () -> fragmentView(pay, PayFragment.class, R.id.btn_pay).isEnabled());
            // Clicking pay opens a CommonEnsureDialog; its ensure button, reached through the
            // latest dialog, confirms the payment.
            fragmentView(pay, PayFragment.class, R.id.btn_pay).performClick();
            ((CommonEnsureDialog) ShadowDialog.getLatestDialog()).getEnsureBtn().performClick();
            // fragmentView returns null until a visible PayResultFragment has a view, so a
            // non-null result means the result page is showing.
            await("pay result", () -> fragmentView(pay, PayResultFragment.class, R.id.tv_pay_result) != null);
            System.out.println("pay screen: " + ((TextView) fragmentView(pay, PayResultFragment.class,
                    R.id.tv_pay_result)).getText());
            fragmentView(pay, PayResultFragment.class, R.id.btn_close_page).performClick();
            await("pay screen closed", () -> pay.get().isFinishing());
            pay.pause().stop().destroy();
            // Awaited only after the pay screen has been closed and destroyed; 202 is the code
            // this run expects for the coin purchase.
            awaitReport("pay: 202");
            // The printed balance is 9400 if the server took the 600-cent item out of 10000.
            System.out.println("balance on the stand-in: " + account.xymoney + " (was 10000, item 600)");

            // 注销
            game.logoutButton.performClick();
            awaitReport("logout: 200 " + XYSDK.SDK_LOGOUT_ACCOUNT);

            // 退出游戏
            game.exitButton.performClick();
            // checkLoginStatus, read after logout and exit, shows whether the SDK still counts a
            // login.
            System.out.println("exit: game finishing = " + game.isFinishing()
                    + ", logged in = " + XYSDK.checkLoginStatus());
            gameController.pause().stop().destroy();
            idleFor(500); // lets the SDK's last statistics post reach the stand-in before it stops
        } finally {
            server.stop();
        }
    }

    /** Waits (bounded) until the game got a report starting with prefix. */
    private void awaitReport(final String prefix) {
        // Iterates while holding the list's own lock, which a synchronizedList requires for
        // iteration; matching a prefix lets the message after the code vary.
        await("report \"" + prefix + "\"", () -> {
            synchronized (game.reports) {
                for (String r : game.reports) {
                    if (r.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static void await(String what, BooleanSupplier cond) {
        // waitFor gets a 20000 ms bound; a false result becomes an AssertionError that names what
        // was awaited.
        if (!waitFor(cond, 20_000)) {
            throw new AssertionError("no " + what + " within 20 s");
        }
    }

    /** The system's part: builds the next Activity of class cls that was started. */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // A one-slot array lets the lambda pass the found Intent out, because captured locals must
        // be effectively final.
        final Intent[] found = new Intent[1];
        await(cls.getSimpleName() + " started", () -> {
            // Each poll takes one started Intent off the queue; a non-matching one is printed and
            // dropped, so it can no longer be built later.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            } else if (i != null) {
                System.out.println("(the SDK also started " + i.getComponent().getShortClassName() + ")");
            }
            return found[0] != null;
        });
        // Builds the activity with the SDK's own Intent, so its extras arrive, and setup brings it
        // to the resumed state.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /** Whether the float ball is among the windows the game's window manager shows. */
    private boolean ballShown() {
        // Robolectric's shadow of the window manager lists the views that have been added to it.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof FloatWindowView) {
                return true;
            }
        }
        return false;
    }

    /** A view of the shown page (fragment) of the SDK centre. */
    private static <T extends View> T fragmentView(ActivityController<SdkCenterActivity> center,
            Class<? extends Fragment> page, int id) {
        // Returns from the first fragment of the page class that has a view and is not hidden;
        // null means that page is not showing yet, which the await conditions rely on.
        for (Fragment f : center.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null && !f.isHidden()) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private static void pickPayMode(ActivityController<SdkCenterActivity> center, int mode) {
        GridView grid = fragmentView(center, PayFragment.class, R.id.gv_payment_mode);
        PayModeAdapter modes = (PayModeAdapter) grid.getAdapter();
        for (int i = 0; i < modes.getCount(); i++) {
            if (modes.getItem(i).getModeId() == mode) {
                // performItemClick calls the grid's item click listener with a newly built row
                // view, the way a tap does; the id passed is the position.
                grid.performItemClick(modes.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no pay mode " + mode);
    }
}
