/*
 * Base for paged fragments that fetch their data through loadData. Arguments are passed to
 * getParameter in onCreate. onCreateView inflates the layout only once, then on every call runs
 * init, initView and initData, marks the view as initialized and loads data. Visibility hints from
 * a pager call onVisible, which loads again, or onInvisible, but only once the view has been
 * initialized.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Lazy loading Fragment
 */
public abstract class LazyLoadFragment extends Fragment {
    /**
     * Set on the first onCreateView and never cleared here; until then, a visible hint loads
     * nothing.
     */
    public boolean viewInitialized = false;
    public boolean firstLoad = true;
    
    /**
     * Set in onAttach, so subclasses may use it only after the fragment is attached.
     */
    public Context context;
    protected abstract int layoutId();
    
    protected abstract void loadData();//必须实现

    protected abstract void initData();

    protected abstract void getParameter(Bundle bundle);

    protected abstract String logTag();

    protected void init() {
        Log.d(logTag(), "init");
    }

    protected void onInvisible() {
        Log.d(logTag(), "onInvisible");
    }

    protected void onVisible() {
        Log.d(logTag(), "onVisible and load data");
        loadData();
    }

    /**
     * 可以在该函数中初始化View
     * @param rootView view
     */
    protected abstract void initView(View rootView);

    /**
     * The last visibility this fragment acted on, compared with the current hint to detect a
     * change.
     */
    protected boolean userVisible = false;
    private View rootView;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(logTag(), "onAttach");
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(logTag(), "onDetach");
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(logTag(), "setUserVisibleHint： " + isVisibleToUser);
        Log.d(logTag(), "getUserVisibleHint： " + getUserVisibleHint());
        // The flag is only updated when it flips, so hints that repeat the same value do not
        // trigger the callbacks twice. A hint that comes before the view exists loads nothing:
        // onCreateView loads the data.
        if(!userVisible && getUserVisibleHint() && viewInitialized){
            userVisible = true;
            onVisible();
        }else if(userVisible && !getUserVisibleHint()){
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId(), container, false);
        }
            init();
            initView(rootView);
            initData();
            viewInitialized = true;
            // Data is loaded on each view creation, so a page whose hint turns visible afterwards
            // loads a second time through onVisible.
            loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so values read here are in place for initView, initData and
        // loadData.
        Bundle bundle = getArguments();
        if(bundle != null){
            getParameter(bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag(), "onDestroyView");
        firstLoad = true;
    }
}
