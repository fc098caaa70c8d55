/*
 * Real-name form activity. On create it loads the user's stored name and ID number through
 * ServerApi, fills the fields with part of the ID masked, and submits edits after local checks.
 * Server replies arrive on one Handler keyed by message code: it closes the loading dialog, shows
 * HintDialog results, locks the fields once verified and records verification in SdkState. The int
 * "type" extra, kept in entryType, picks the side effects. Type 1 reports pay result 203 on back
 * and opens SdkCenterActivity after success. Type 2 opens RechargeActivity after success. Type 3
 * hides the close button while forced verification is pending, and onDestroy then either clears
 * auto-login or reports login success.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.IdCardValidator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name (ID card) form. Loads the existing info, masks the ID number, and submits changes. The
 * "type" extra (entryType) decides navigation and callbacks on close.
 */
public class IDActivity extends Activity {
    private LinearLayout saveLayout;
    private TextView matchErrorView;
    private TextView formatErrorView;

    /**
     * Transparent-style dialog shown while a request is pending; the handler dismisses it before
     * handling any reply.
     */
    private HintDialog loadingDialog;
    /**
     * Reused for every timed result message.
     */
    private HintDialog hintDialog;
    private Intent intent;
    /**
     * Caller chain from the "parent" extra; used for statistics and extended with "-ID" when
     * RechargeActivity is opened.
     */
    private String parentName;
    private SDKEditView nameEdit;
    private SDKEditView idCardEdit;
    private ImageView closeImage;
    private int entryType;

    /**
     * Hold the values from the last load reply and stay empty until one arrives; saveIdInfo uses
     * them to restore a masked ID and to detect an unchanged submission.
     */
    private String idNumber = "";
    private String realName = "";

    /**
     * Shared by the close button and the back key; for entryType 1 it reports 203 to the pay
     * callback before finishing.
     */
    private void back() {
        if (entryType == 1) {
            SdkState.payCallback.onPayFinished(203);
        }
        finish();
    }

    /**
     * Needs loadingDialog from initView; the reply comes back to handler as 3034 on success or as
     * an error code.
     */
    private void getIdInfo() {
        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_CENTER, "");
        ServerApi.getIdInfo(handler);
    }

    private void initView() {
        loadingDialog = new HintDialog(this, "XYSDKHintDialogTransparent");
        hintDialog = new HintDialog(this, "XYSDKHintDialog");
        closeImage = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_close_image"));
        matchErrorView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_match_error"));
        formatErrorView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_format_error"));
        nameEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_id_name"));
        idCardEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_id_card"));
        saveLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_info_save"));

        matchErrorView.setVisibility(View.INVISIBLE);
        formatErrorView.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.VISIBLE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // In the type-3 flow with forced verification still pending the close button is hidden,
        // but the back key still reaches back().
        if (entryType == 3 && SdkState.verifyForce() && !SdkState.isVerified()) {
            closeImage.setVisibility(View.INVISIBLE);
        }
        saveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveIdInfo();
            }
        });
        // After loading, the ID field holds a masked value. A delete key press on a value
        // containing "*" clears the whole field and consumes the event; once the field is cleared,
        // delete behaves normally.
        idCardEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (idCardEdit.getText().toString().contains("*")) {
                        idCardEdit.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Validates and submits. Each failed check returns after a one-second error hint or a visible
     * format error, so only a changed, valid pair reaches ServerApi.saveIdInfo.
     */
    private void saveIdInfo() {
        // 不可编辑时直接返回
        if (!nameEdit.isEnabled() && !idCardEdit.isEnabled()) {
            // Both fields are disabled only after a load reply with rc 0, so the save button then
            // just closes the form.
            back();
            return;
        }
        // 获取姓名
        String name = nameEdit.getText().toString().trim();
        // Two characters is the minimum after trimming, so blank or one-character names stop here.
        if (name.length() < 2) {
            hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请输入真实姓名", 1000, new TipsFinishedListener() {
                @Override
                public void onTipsFinished() {

                }
            });
            return;
        }
        // 获取身份证号
        String idCard = idCardEdit.getText().toString().trim();
        // A 15- or 18-character value containing the mask means the user kept the loaded ID, so
        // the real number is put back before validation and comparison.
        if ((idCard.length() == 15 || idCard.length() == 18) && idCard.contains("****")) {
            idCard = idNumber;
        }
        if (IdCardValidator.isIDCard(idCard)) {
            if (formatErrorView.getVisibility() != View.INVISIBLE) {
                formatErrorView.setVisibility(View.INVISIBLE);
            }
        } else {
            formatErrorView.setVisibility(View.VISIBLE);
            return;
        }
        // 信息没有改动
        if (name.equals(realName) && idCard.equals(idNumber)) {
            // Compared against the unmasked stored values, so an untouched form is rejected here
            // rather than sent again.
            hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "与原信息相同", 1000, new TipsFinishedListener() {
                @Override
                public void onTipsFinished() {

                }
            });
            return;
        }
        // This top-positioned loading hint stays until the handler dismisses it when the reply
        // arrives.
        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
        ServerApi.saveIdInfo(handler, name, idCard);
    }

    /**
     * Handles every server reply for this form: 3001 network failure, 3033 and 3035 load and
     * submit failures, 3034 load result and 3036 submit result.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // 界面已关闭时不再弹框；提交成功仍记下认证状态
            if (isFinishing() && msg.what != 3036) {
                return;
            }
            switch (msg.what) {
                case 3001:
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "网络连接失败", 1000, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case 3033:
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "身份信息获取失败，未知错误", 1000, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case 3034:
                    try {
                        // msg.obj is a JSON string whose "idcard" member is itself a JSON-encoded
                        // string, hence the second parse.
                        JSONObject dataObj = new JSONObject((String) msg.obj);
                        JSONObject idCardObj = new JSONObject(dataObj.optString("idcard"));
                        idNumber = idCardObj.optString("idnumber");
                        realName = idCardObj.optString("name");
                        // An empty or literal "null" value leaves the form empty, but idNumber and
                        // realName keep those values for the later comparison.
                        if ("".equals(idNumber) || "".equals(realName) || "null".equals(idNumber) || "null".equals(realName)) {
                            return;
                        }
                        // Masks four characters in the middle: indexes 8 to 11 for a 15-character
                        // ID, otherwise 10 to 13, so an 18-character ID keeps its first ten and
                        // last four characters.
                        StringBuilder idStr = new StringBuilder(idNumber);
                        int startIndex = 0;
                        if (idStr.length() == 15) {
                            startIndex = 8;
                        } else {
                            startIndex = 10;
                        }
                        idStr.replace(startIndex, startIndex + 4, "****");
                        nameEdit.setText(realName);
                        nameEdit.setSelection(nameEdit.getText().length());
                        idCardEdit.setText(idStr.toString());

                        // rc 3 flags a mismatch with backend records; any other code shows the
                        // mismatch notice only while SdkState reports the user unverified.
                        int replyCode = dataObj.optInt("rc");
                        // 身份信息与后台不匹配
                        if (replyCode == 3) {
                            matchErrorView.setVisibility(View.VISIBLE);
                        } else if (SdkState.isVerified()) {

                        } else {
                            matchErrorView.setVisibility(View.VISIBLE);
                        }

                        // 已实名认证，禁止修改
                        if (replyCode == 0) {
                            // rc 0 locks both fields, which makes saveIdInfo just close the form.
                            nameEdit.setEnabled(false);
                            nameEdit.setClearIconVisible(false);
                            idCardEdit.setEnabled(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3035:
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "身份信息提交失败，未知错误", 1000, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case 3036:
                    try {
                        JSONObject dataObj = new JSONObject((String) msg.obj);
                        int replyCode = dataObj.optInt("rc");
                        if (replyCode == 0) {
                            // Verification state is recorded even when the activity is finishing,
                            // which is why 3036 passes the early return above.
                            SdkState.gameUserInfo.setUserflag(1);
                            if (SdkState.needVerifyId()) {
                                // Bit value 4 is added to verifyFlags only when SdkState still
                                // requires ID verification.
                                SdkState.verifyFlags |= 4;
                            }
                            if (matchErrorView.getVisibility() != View.INVISIBLE) {
                                matchErrorView.setVisibility(View.INVISIBLE);
                            }
                            if (isFinishing()) {
                                break;
                            }
                            // Navigation waits until the one-second success hint ends.
                            hintDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "身份信息提交成功", 1000, new TipsFinishedListener() {
                                @Override
                                public void onTipsFinished() {
                                    if(entryType== 2){
                                        AccountData.isInitialized=false;
                                        // Reads the extra from the field before the local Intent
                                        // declared below shadows it.
                                        String category= intent.getStringExtra("Category");
                                        Intent intent= new Intent(IDActivity.this, RechargeActivity.class);
                                        intent.putExtra("parent", parentName+"-"+"ID");
                                        intent.putExtra("Category", category);
                                        startActivity(intent);
                                    }
                                    else if(entryType==1){
                                        Intent intent= new Intent(IDActivity.this, SdkCenterActivity.class);
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                    }
                                    // Runs for every entryType, after any navigation above.
                                    finish();
                                }
                            });
                        } else if (replyCode == 3) {
                            // 身份信息与后台信息不匹配
                            if (matchErrorView.getVisibility() != View.VISIBLE) {
                                matchErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A touch outside the activity window never finishes it; closing always goes through
        // back() or a success path.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        intent= getIntent();
        parentName = intent.getStringExtra("parent");
        entryType = intent.getIntExtra("type", 0);
        StatisticsReporter.detailStatistics(this, "ID", parentName);
        // The content must be set before initView looks up views, and initView must create
        // loadingDialog before getIdInfo shows it.
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_id_activity"));
        initView();
        getIdInfo();
    }

    @Override
    public void onDestroy() {
        // Dismissing both dialogs keeps their windows from outliving the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        // Runs on every destruction, whether it comes from back(), the success path or the system.
        if (entryType == 3) {
            //强制认证且仍未认证时清除自动登录，否则回调登录成功
            if (SdkState.verifyForce() && !SdkState.isVerified()) {
                AccountStorage.clearAutoLogin();
            } else {
                SdkState.onLoginCallback(200);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; it goes through back() and is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
