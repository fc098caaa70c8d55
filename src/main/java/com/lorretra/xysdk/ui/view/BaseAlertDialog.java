/*
 * Base class for the SDK's dialogs; each subclass names a layout and fills in initView,
 * initListener and initData. onCreate inflates the layout found through ResourceUtils, then calls
 * initView and initListener once. onStart calls initData each time the dialog starts, so views and
 * listeners exist before data is loaded. The Back key is ignored, and show with a gravity and size
 * positions the window before showing it.
 */
package com.lorretra.xysdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lorretra.xysdk.tools.ResourceUtils;

public abstract class BaseAlertDialog extends AlertDialog {

    public BaseAlertDialog(Context context) {
        // The default style is the one named AlertDialog, found by name through
        // ResourceUtils.getStyleId.
        this(context, "AlertDialog");
    }

    public BaseAlertDialog(Context context, String name) {
        super(context, ResourceUtils.getStyleId(context, name));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected abstract String getLayout();
    protected abstract void initData();
    protected abstract void initListener();
    protected abstract void initView(Window window);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing this flag lets input fields in the custom layout bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(ResourceUtils.getLayoutId(getContext(), getLayout()));
        initView(window);
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the dialog's default key handling, so pressing it does not close the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * x and y are offsets from the position chosen by gravity, and width and height are stored in
     * the window's layout parameters before the dialog is shown.
     */
    protected void show(int gravity, int x, int y, int width, int height) {
        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        super.show();
    }

}
