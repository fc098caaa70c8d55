/*
 * Dialog-style screen shown after login when the account has no phone. It shows the user name and
 * the password, which comes from the "password" extra or from the login JSON. Binding passes that
 * JSON on to BindPhoneActivity and closes this screen. Entering the game, either from the button
 * or with the back key, goes to ID verification when the SDK requires it and otherwise reports a
 * login result of 200. Both paths first save the "no more tips" choice.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后账号未绑定手机时的提示：显示账号和密码，可去绑定手机（BindPhoneActivity "Demo"，
 * 绑定成功由它回调登录）或直接进入游戏（在这里回调登录，或先实名认证）。
 * 勾选"不再提示"后登录时不再弹出。
 */
public class QuickPlayActivity extends Activity {
    /**
     * Password shown on screen; it is empty when neither the extra nor the JSON holds one.
     */
    private String password;
    /**
     * Login JSON received from the caller and handed on unchanged to the bind screen.
     */
    private String jsonData;
    private CheckBox noTipsCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; a touch outside the dialog cannot close it, so the user
        // must bind or enter the game.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xysdk_quickplay_dialog"));
        Intent intent = getIntent();
        password = intent.getStringExtra("password");
        jsonData = intent.getStringExtra("json");
        // The JSON is read only when the extra is empty; optString returns "" when the key is
        // missing, and unreadable JSON also gives "".
        if (TextUtils.isEmpty(password) && jsonData != null) {
            // 从绑定页返回时密码只在登录信息里
            try {
                password = new JSONObject(jsonData).optString("password");
            } catch (JSONException e) {
                password = "";
            }
        }

        TextView userNameView = (TextView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_demo_username"));
        TextView passwordView = (TextView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_demo_password"));
        noTipsCheck = (CheckBox) findViewById(ResourceUtils.getWidgetId(this, "xysdk_notips_again"));
        // The user name comes from the SDK's shared state, not from the intent.
        userNameView.setText(SdkState.username);
        passwordView.setText(password);

        findViewById(ResourceUtils.getWidgetId(this, "xysdk_bind_phone_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no more tips" choice is saved before leaving, whichever button is used.
                saveNoTips();
                Intent bindIntent = new Intent(QuickPlayActivity.this, BindPhoneActivity.class);
                bindIntent.putExtra("action", "Demo");
                bindIntent.putExtra("parent", "quickplay");
                // The same JSON goes to the bind screen, so that screen can read the password and
                // report the login.
                bindIntent.putExtra("json", jsonData);
                startActivity(bindIntent);
                // Closing here means a successful bind does not come back to this dialog.
                finish();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "xysdk_enter_game_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
    }

    private void saveNoTips() {
        // An unchecked box leaves the stored setting as it was; only a checked box turns the tips
        // off.
        if (noTipsCheck.isChecked()) {
            PreferenceHelper.setBindTips(this, false);
        }
    }

    /**
     * 不绑定直接进入游戏：需要实名认证时先去认证（认证页关闭时回调登录），否则回调登录成功。
     */
    private void enterGame() {
        saveNoTips();
        // When verification is required, no login result is reported here; the ID screen is left
        // to do it.
        if (SdkState.needVerifyId()) {
            Intent intent = new Intent(this, IDActivity.class);
            intent.putExtra("parent", "quickplay-ID");
            // Type 3 and parent "quickplay-ID" tell the ID screen which flow opened it.
            intent.putExtra("type", 3);
            startActivity(intent);
        } else {
            SdkState.onLoginCallback(200);
        }
        // Finishes in both branches, so the dialog never stays open after the user enters the
        // game.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not start the game several
        // times; back never simply closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            enterGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
