/*
 * Base for the SDK's dialog fragments: it builds an untitled, transparent dialog and leaves
 * content, size and data to subclass hooks. Arguments reach getParameter before the layout is
 * inflated, and the inflated view is cached and reused. After the activity is created, the window
 * is sized from initWindowWidth and initWindowHeight, then initView and initData run.
 */
package com.lorretra.xysdk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 继承于DialogFragment
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Inflated only once and kept across view recreations, so subclasses can look up their views
     * from it.
     */
    protected View rootView;

    /**
     * Looks up a dimension resource by name and returns its size in whole pixels; it needs an
     * attached fragment because it uses getContext().
     */
    public int getPx(String name) {
        int id = ResourceUtils.getDimenId(getContext(), name);
        return getContext().getResources().getDimensionPixelSize(id);
    }
    
    protected abstract View initView();
    
    protected abstract void initData();
    
    protected abstract int layoutId();
    
    protected abstract void getParameter(Bundle bundle);
    
    protected abstract String initModule();
    
    @Override
    public void setStyle(int style, @StyleRes int theme) {
        // Whatever theme is passed, the style named XYSDKDialogTheme is applied instead; only the
        // style argument is forwarded.
        super.setStyle(style, ResourceUtils.getStyleId(getContext(), "XYSDKDialogTheme"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            getParameter(bundle);
        }
        initModule();
        //避重复调用onCreateView
        if(null == rootView){
            rootView = inflater.inflate(layoutId(), container, false);
        }
        // A reused view may still sit in the container of an earlier creation, and Android refuses
        // to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(null != parent){
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 配置Dialog的宽度与高度
     */
    protected abstract int initWindowWidth();
    protected abstract int initWindowHeight();

    protected void initWindow() {
        int id = ResourceUtils.getDimenId(getContext(), "xy_frg_pay_qr_code_width");
        getContext().getResources().getDimensionPixelSize(id);

        Window window = getDialog().getWindow();
        window.getAttributes().width = initWindowWidth();
        window.getAttributes().height = initWindowHeight();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //去掉标题展示
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击Dialog以外区域不关闭
        dialog.setCanceledOnTouchOutside(false);
        //Dialog背景位透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Dialog展示沉浸度
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now the dialog and its window exist, so initWindow can set the width and height
        // before the subclass sets up its views.
        initWindow();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    
}
