/*
 * Runs a real-name identity form: the user enters a name and an id number, the input is validated
 * and sent to the server, and afterwards both values are shown masked and the form is locked.
 * initData decides the starting state. If no values are cached, it asks the server; the server
 * either already holds an identity, which is shown masked, or holds none, which enables the submit
 * button. If values are cached, the form is simply locked. SaveIdCallback carries the submitted
 * values through the save request, and every result is handled on the UI thread via
 * SdkState.activity.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.IdInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.tools.IdCardValidator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.ui.view.TipsDialog;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

public class IdAuthFragment extends PagedFragment {
    private TextView submitButton;
    private SDKEditView idInput;
    /**
     * Empty until setSuccessStatus runs; initData treats an empty savedName or savedIdNumber as
     * not yet verified.
     */
    private String savedName;
    /**
     * Package-private and assigned outside this class; when it is null, a successful save skips
     * both the user flag update and the success notification.
     */
    AuthListener authListener;
    private SDKEditView nameInput;
    private String savedIdNumber;

    /**
     * Keeps the fragment and the submitted name and id, so the success path can show those exact
     * values masked without reading the inputs again.
     */
    class SaveIdCallback extends ResultCallback<BaseResultBean> {
        class SaveFailTask implements Runnable {
            final SaveIdCallback callback;

            SaveFailTask(SaveIdCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // A failed save shows the same message as the empty-input check in saveIdInfo.
                String message = TextFormatter.getString(callback.fragment.getContext(), "xy_tips_id_error_1");
                new TipsDialog(callback.fragment.getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(message);
            }
        }

        class SaveSuccessTask implements Runnable {
            final SaveIdCallback callback;

            SaveSuccessTask(SaveIdCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Sets the bit with value 4 in verifyFlags only when SdkState reports that
                // verification is needed, and leaves the other bits as they were.
                if (SdkState.needVerifyId()) {
                    SdkState.verifyFlags = SdkState.verifyFlags | 4;
                }
                // The form is masked and locked before the listener is told, and the success
                // dialog closes sooner than the error dialogs.
                callback.fragment.setSuccessStatus(callback.name, callback.idNumber);
                if (callback.fragment.authListener != null) {
                    SdkState.gameUserInfo.setUserflag(1);
                    callback.fragment.authListener.onAuthSuccess();
                }

                String message = TextFormatter.getString(callback.fragment.getContext(), "xy_tips_id_success");
                new TipsDialog(callback.fragment.getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(1000).setShowInCenter(true).showDialog(message);
            }
        }

        final IdAuthFragment fragment;
        final String name;
        final String idNumber;

        SaveIdCallback(IdAuthFragment fragment, String name, String idNumber) {
            this.fragment = fragment;
            this.name = name;
            this.idNumber = idNumber;
        }

        @Override
        public void onSuccess(BaseResultBean result) {
            SdkState.activity.runOnUiThread(new SaveSuccessTask(this));
        }

        @Override
        public void onFailure(int code, String message) {
            SdkState.activity.runOnUiThread(new SaveFailTask(this));
        }
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }

    @Override
    protected void initData() {
        // The server is queried only when either cached value is missing; otherwise the form was
        // already filled by setSuccessStatus and is just locked below.
        if (TextUtils.isEmpty(savedName) || TextUtils.isEmpty(savedIdNumber)) {
            ServerApi.getIdInfo(new ResultCallback<IdInfoBean>() {
                @Override
                public void onSuccess(final IdInfoBean info) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = info.getIdcard().getName();
                            String idNumber = info.getIdcard().getIdnumber();
                            // The server holds no identity yet, so this is the only place where
                            // the submit button gets a click listener.
                            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveIdInfo();
                                    }
                                });
                            } else {
                                setSuccessStatus(name, idNumber);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed lookup the button stays without a listener, so the form
                            // cannot be submitted.
                            TipsHelper.showNetworkConnectError(IdAuthFragment.this.getContext());
                        }
                    });
                }
            });
            return;
        }
        // These calls use fields set in initView, so initView must have run before this point or
        // they would be null.
        nameInput.setEnabled(false);
        idInput.setEnabled(false);
        submitButton.setVisibility(View.GONE);
    }

    @Override
    protected void initView(View root) {
        RelativeLayout nameContainer = (RelativeLayout) root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_name"));
        nameInput = (SDKEditView) root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_name"));
        RelativeLayout idContainer = (RelativeLayout) root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_id"));
        idInput = (SDKEditView) root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_id"));
        TextView contentView = (TextView) root.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        submitButton = (TextView) root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_submit"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_id_auth");
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected String logTag() {
        return IdAuthFragment.class.getSimpleName();
    }

    /**
     * The checks run in order: an empty field gives error_1, a name shorter than two characters
     * gives error_3, and an id rejected by IdCardValidator gives error_2. Only input that passes
     * all three is sent. For example, "Li" with a valid id is submitted, while "L" stops at the
     * length check.
     */
    private void saveIdInfo() {
        String name = nameInput.getText().toString();
        String idNumber = idInput.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_1");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(message);
        } else if (name.length() < 2) {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_3");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(message);
        } else if (IdCardValidator.isIDCard(idNumber)) {
            ServerApi.saveIdInfo(name, idNumber, new SaveIdCallback(this, name, idNumber));
        } else {
            String message = TextFormatter.getString(getContext(), "xy_tips_id_error_2");
            new TipsDialog(getContext(), "XYTipsDialog").setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true).showDialog(message);
        }
    }

    /**
     * Called both for identities that already exist on the server and after a successful save; it
     * leaves the form read-only either way.
     */
    final void setSuccessStatus(String name, String idNumber) {
        if (!TextUtils.isEmpty(name)) {
            // Mask every character of the name except the last one
            StringBuilder nameBuilder = new StringBuilder();
            // For "Alice" the loop adds four stars and then the last letter, giving "****e"; a
            // one-letter name has no stars and is shown as it is.
            for (int i = 0; i < name.length() - 1; i++) {
                nameBuilder.append("*");
            }
            nameBuilder.append(name.substring(name.length() - 1));
            nameInput.setText(nameBuilder);
            savedName = name;
        }
        if (!TextUtils.isEmpty(idNumber)) {
            // Keep only the first and last characters of the id number visible
            StringBuilder idNumberBuilder = new StringBuilder();
            // For "12345" this gives "1***5": the first character, a star for each of positions 1
            // to 3, then the last character.
            idNumberBuilder.append(idNumber.substring(0, 1));
            for (int i = 1; i < idNumber.length() - 1; i++) {
                idNumberBuilder.append("*");
            }
            idNumberBuilder.append(idNumber.substring(idNumber.length() - 1));
            idInput.setText(idNumberBuilder);
            // savedIdNumber stores the masked id, while savedName above stores the unmasked name;
            // either one being non-empty is what initData checks.
            savedIdNumber = idNumberBuilder.toString();
        }
        nameInput.setEnabled(false);
        // The clear icon is hidden as well, so the masked values cannot be wiped once the form is
        // locked.
        nameInput.setClearIconVisible(false);
        idInput.setEnabled(false);
        submitButton.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
    }
}
