/*
 * Real-name verification dialog: the user enters a name and an ID number, which are checked
 * locally and then sent through ServerApi.saveIdInfo. When the dialog starts, initData asks the
 * server for stored ID info. If both fields come back filled, they are shown masked and the form
 * is locked; otherwise focus highlighting and the submit handler are attached. A successful save
 * reaches setSuccessStatus through IdVerifyCallback and VerifySuccessTask, which also use the
 * package-visible listener field. Server callbacks switch to the UI thread through
 * SdkState.activity before touching any view.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.IdInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.IdCardValidator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

public class AuthDialog extends BaseAlertDialog {

    private RelativeLayout nameContainer;
    private SDKEditView nameEdit;
    private RelativeLayout idContainer;
    private SDKEditView idEdit;
    private TextView text;
    private TextView closeBtn;
    private TextView submitBtn;

    /**
     * srcName keeps the unmasked name, while srcId keeps the masked ID text. Once both are set, a
     * later onStart skips the server query and only locks the form.
     */
    private String srcName;
    private String srcId;

    /**
     * Package-visible so that VerifySuccessTask can notify it; it may stay null if setListener is
     * never called.
     */
    AuthListener listener;

    public AuthDialog(Context context) {
        super(context);
    }

    /**
     * Checks run in this order and stop at the first failure, each showing a centred tip for 2
     * seconds: both fields non-empty, a name of at least two characters, and an ID accepted by
     * IdCardValidator.isIDCard. Only input that passes all three is sent to the server.
     */
    private void saveIdInfo() {
        String name = nameEdit.getText().toString();
        String id = idEdit.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_1");
            new TipsDialog(getContext(), "XYTipsDialog")
                    .setDimAmount(0.25f)
                    .setAutoCloseTime(2000)
                    .setShowInCenter(true)
                    .showDialog(message);
            return;
        } else if (name.length() < 2) {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_3");
            new TipsDialog(getContext(), "XYTipsDialog")
                    .setDimAmount(0.25f)
                    .setAutoCloseTime(2000)
                    .setShowInCenter(true)
                    .showDialog(message);
            return;
        }
        if (!IdCardValidator.isIDCard(id)) {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_2");
            new TipsDialog(getContext(), "XYTipsDialog")
                    .setDimAmount(0.25f)
                    .setAutoCloseTime(2000)
                    .setShowInCenter(true)
                    .showDialog(message);
            return;
        }
        ServerApi.saveIdInfo(name, id, new IdVerifyCallback(this, name, id));
    }

    /**
     * Called on the UI thread, both for stored info found by initData and by VerifySuccessTask
     * after a save. It masks the fields and then disables the inputs and the submit button.
     */
    final void setSuccessStatus(String name, String id) {
        if (!TextUtils.isEmpty(name)) {
            // Mask all but the last character of the name
            StringBuilder sbName = new StringBuilder();
            // Example: the name Wang becomes ***g; a one-character name is shown unchanged.
            for (int i = 0; i < name.length() - 1; ++i) {
                sbName.append("*");
            }
            sbName.append(name.substring(name.length() - 1));
            nameEdit.setText(sbName);
            srcName = name;
        }
        if (!TextUtils.isEmpty(id)) {
            // Mask all but the first and last characters of the id number
            StringBuilder sbId = new StringBuilder();
            // Example: an 18-character ID keeps its first and last characters with 16 asterisks
            // between them.
            sbId.append(id.substring(0, 1));
            for (int i = 1; i < id.length() - 1; ++i) {
                sbId.append("*");
            }
            sbId.append(id.substring(id.length() - 1));
            idEdit.setText(sbId);
            srcId = sbId.toString();
        }
        nameEdit.setEnabled(false);
        nameEdit.setClearIconVisible(false);
        idEdit.setEnabled(false);
        submitBtn.setEnabled(false);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_auth";
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(srcId)) {
            nameEdit.setEnabled(false);
            idEdit.setEnabled(false);
            submitBtn.setEnabled(false);
        } else {
            ServerApi.getIdInfo(new ResultCallback<IdInfoBean>() {
                @Override
                public void onSuccess(final IdInfoBean data) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = data.getIdcard().getName();
                            String id = data.getIdcard().getIdnumber();
                            // The form counts as already verified only when both the name and the
                            // ID are present. The focus and submit listeners are attached only in
                            // the other case, so a verified form has no submit handler at all.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                                setSuccessStatus(name, id);
                                return;
                            }

                            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    nameContainer.setHovered(hasFocus);
                                }
                            });
                            idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    idContainer.setHovered(hasFocus);
                                }
                            });
                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveIdInfo();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the form gets no submit handler, so the user cannot
                            // submit until initData runs again on the next start.
                            TipsHelper.showNetworkConnectError(getContext());
                        }
                    });
                }
            });
        }

        // Colours the tv_content text: characters 0 to 5 gray, 5 to 17 green, and 17 up to but not
        // including the last character gray. Because these offsets are fixed, the text must be at
        // least 18 characters long or setSpan throws.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text.getText().toString());
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(
                getContext().getResources()
                .getColor(ResourceUtils.getColorId(getContext(), "xy_theme_green")));
        ForegroundColorSpan graySpan = new ForegroundColorSpan(
                getContext().getResources()
                        .getColor(ResourceUtils.getColorId(getContext(), "xy_gray")));
        stringBuilder.setSpan(graySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(greenSpan, 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span object is needed here because setting the same span instance a second time
        // would move it instead of adding a second coloured range.
        stringBuilder.setSpan(new ForegroundColorSpan(graySpan.getForegroundColor()), 17, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(stringBuilder);
    }

    @Override
    protected void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initView(Window window) {
        nameContainer = (RelativeLayout) window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "container_name"));
        nameEdit = (SDKEditView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "et_name"));
        idContainer = (RelativeLayout) window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "container_id"));
        idEdit = (SDKEditView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "et_id"));
        text = (TextView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "tv_content"));
        closeBtn = (TextView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "btn_close"));
        submitBtn = (TextView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "btn_submit"));
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

}
