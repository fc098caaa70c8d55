/*
 * Shows the about dialog from the xy_dialog_about_xyb layout, whose only behaviour is a close
 * button that dismisses it. BaseAlertDialog.onCreate calls initView before initListener, so
 * closeBtn is found before its click listener is attached. initData has nothing to load.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

public class AboutXybDialog extends BaseAlertDialog {

    private TextView closeBtn;

    public AboutXybDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_about_xyb";
    }

    @Override
    public void initData() { }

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
        closeBtn = (TextView)window.findViewById(
                ResourceUtils.getWidgetId(getContext(), "btn_close"));
    }

}
