/*
 * Builds a scrolling column of buttons, each tied to one static XYSDK call, then calls initSDK
 * with an appid and appsecret taken from the launching Intent or from the constants. The init,
 * login, logout and pay listeners all go through report. report appends to the shared reports list
 * and prints the line, so a driver can poll reports to learn each outcome. initSDK is called only
 * after setContentView, at the end of onCreate.
 */
package com.lorretra.xysdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.GameUserInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.XYSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host example: a game that embeds the SDK. It does the game's part only: gives its appid and
 * appsecret to initSDK, has one button per SDK call a game makes, and records what the SDK
 * reports back through its callbacks.
 */
public class GameActivity extends Activity {

    /** Intent extras that override the game's appid / appsecret. */
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_APPSECRET = "appsecret";
    /**
     * These are the values used when the Intent has no extras; HostExampleRun registers this same
     * pair with its platform server, so the two must stay in step.
     */
    public static final String APPID = "100001";
    public static final String APPSECRET = "example-game-secret";

    /** What the SDK reported, in order, e.g. "init: 200 SDK初始化成功". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Public so a driver such as HostExampleRun can call performClick on them directly; each is
     * assigned in onCreate and is null before that runs.
     */
    public Button loginButton, userCenterButton, payButton, createFloatButton, showFloatButton,
            hideFloatButton, cancelFloatButton, logoutButton, switchAccountButton, exitButton;

    /**
     * One listener is shared by every pay click and only records the code; HostExampleRun waits
     * for "pay: 202" after a platform-coin purchase.
     */
    private final PayCallbackListener payCallback = new PayCallbackListener() {
        @Override
        public void onPayFinished(int code) {
            report("pay: " + code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        loginButton = addButton(panel, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.showLoginView(GameActivity.this, "game", 1);
            }
        });
        userCenterButton = addButton(panel, "用户中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.showUserView(GameActivity.this);
            }
        });
        payButton = addButton(panel, "购买 60 钻石（6 元）", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentInfo payment = new PaymentInfo();
                payment.setProductName("60钻石");
                payment.setProductBody("60钻石礼包");
                // Amount is in cents, as PaymentInfo declares, so 600 is 6.00, matching the price
                // on the button label.
                payment.setAmount(600);
                // Appending System.currentTimeMillis gives each click its own order number, of the
                // form game-order- followed by the milliseconds.
                payment.setTradeno("game-order-" + System.currentTimeMillis());
                payment.setCustomInfo("role=1001");
                payment.setRoleId("1001");
                payment.setRoleName("勇者");
                payment.setRoleLevel("10");
                payment.setServerId("1");
                payment.setServerName("一区");
                XYSDK.showPayView(GameActivity.this, payment, payCallback);
            }
        });
        createFloatButton = addButton(panel, "创建浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.createFloatWindow(GameActivity.this);
            }
        });
        showFloatButton = addButton(panel, "显示浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.showFloatWindow(GameActivity.this);
            }
        });
        hideFloatButton = addButton(panel, "隐藏浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.hideFloatWindow(GameActivity.this);
            }
        });
        cancelFloatButton = addButton(panel, "销毁浮窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.cancelFloatWindow(GameActivity.this);
            }
        });
        logoutButton = addButton(panel, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout and switch-account buttons both call logoutAccount and differ only in
                // the action constant; onLogout reports that action back, e.g. "logout: 200 " plus
                // SDK_LOGOUT_ACCOUNT.
                XYSDK.logoutAccount(GameActivity.this, XYSDK.SDK_LOGOUT_ACCOUNT);
            }
        });
        switchAccountButton = addButton(panel, "切换账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSDK.logoutAccount(GameActivity.this, XYSDK.SDK_SWITCH_ACCOUNT);
            }
        });
        exitButton = addButton(panel, "退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitSDK gets the activity before finish(), while the activity is still running;
                // finish only schedules its teardown.
                XYSDK.exitSDK(GameActivity.this);
                finish();
            }
        });
        // The column is wrapped in a ScrollView so all ten buttons stay reachable when they do not
        // fit on the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(panel);
        setContentView(scroll);

        GameParamInfo params = new GameParamInfo();
        // A missing extra gives null, which selects the constant; an extra holding an empty string
        // is not null and is passed on unchanged.
        String appid = getIntent().getStringExtra(EXTRA_APPID);
        String appsecret = getIntent().getStringExtra(EXTRA_APPSECRET);
        params.setAppid(appid != null ? appid : APPID);
        params.setAppsecret(appsecret != null ? appsecret : APPSECRET);
        // initSDK receives the login/logout listener together with the init listener, so results
        // of later login and logout clicks arrive here rather than at the buttons.
        XYSDK.initSDK(this, params, new InitCallbackListener() {
            @Override
            public void onSDKInitFinished(int code, String msg) {
                report("init: " + code + " " + msg);
            }
        }, new LoginCallbackListener() {
            @Override
            public void onLogin(int code, GameUserInfo userInfo) {
                // The name comes from XYSDK.getUserName, not from userInfo; HostExampleRun matches
                // on "login: 200 " followed by the player name.
                report("login: " + code + " " + XYSDK.getUserName());
            }

            @Override
            public void onLogout(int code, String action) {
                report("logout: " + code + " " + action);
            }
        });
    }

    /**
     * Appends the button to panel in call order, so the on-screen order follows the order of the
     * addButton calls in onCreate.
     */
    private Button addButton(LinearLayout panel, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        panel.addView(b);
        return b;
    }

    /**
     * reports is a synchronized list, so add may run on any callback thread; code that iterates it
     * must hold its lock, as awaitReport does.
     */
    private void report(String line) {
        reports.add(line);
        System.out.println(line);
    }
}
