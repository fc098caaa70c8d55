/*
 * Confirmation dialog with content text, an optional tip line, and ensure and cancel buttons,
 * built on BaseAlertDialog with the XYSDKDialogTheme style. Cancel dismisses the dialog. The
 * ensure button and content view get no behaviour here; callers reach them through the getters to
 * set text and click handling.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/********************************************************************
** 描述 ：选择类
 *********************************************************************/
public class CommonEnsureDialog extends BaseAlertDialog {

    private TextView contentView;
    private TextView tips;
    private TextView ensureBtn;
    private TextView cancelBtn;
    private String strTips;
    private CommonEnsureDialog commonEnsureDialog;

    public CommonEnsureDialog(Context context) {
        super(context, "XYSDKDialogTheme");
    }

    /**
     * Returns the view found in initView, so it is null before that method runs.
     */
    public TextView getContentView() {
        return contentView;
    }

    public TextView getEnsureBtn() {
        return ensureBtn;
    }

    @Override
    public String getLayout() {
        return "xy_dialog_common_ensure";
    }

    @Override
    public void initData() {
        // strTips is read only here, so setTips must be called before initData to have any effect.
        // A null or empty value hides the tip line.
        if (TextUtils.isEmpty(strTips)) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(strTips);
            tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initView(Window window) {
        contentView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        tips = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_tips"));
        ensureBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_ensure"));
        cancelBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel"));
    }

    public void setTips(String strTips){
        this.strTips = strTips;
    }
}
