/*
 * Lists welfare activities for the host app under a "hot" title. It reuses the coupon screen's
 * layout and its rcv_coupons list, and initData attaches a WelfareAdapter with vertical spacing.
 * loadData asks the server for activities matching the application's package name and adds them to
 * the adapter on the UI thread.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.SpaceItemDecoration;
import com.lorretra.xysdk.adapter.WelfareAdapter;
import com.lorretra.xysdk.view.LoadRecyclerView;

public class WelfareFragment extends PagedFragment{
    LoadRecyclerView recyclerView;
    WelfareAdapter adapter;
    private TextView titleView;

    @Override
    protected int layoutId() {
        // This is the same layout as the coupon list, so both screens share ids such as
        // rcv_coupons and tv_title.
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_coupons");
    }

    @Override
    protected void loadData() {
        // The application context's package name identifies the host app to the server.
        ServerApi.getWelfareActivity(context.getApplicationContext().getPackageName(), new ResultCallback<WelfareActivityBean>() {
            // Failures are ignored: the list keeps what it has and no tip is shown.
            @Override
            public void onFailure(int resultCode, String resultMsg) {

            }

            @Override
            public void onSuccess(final WelfareActivityBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(result.getList());
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new WelfareAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "new1600_common_padding_10")), RecyclerView.VERTICAL));

        // The title text comes from the string resource named xy_hot, looked up by name.
        titleView.setText(getResources().getString(ResourceUtils.getStringID(getContext(), "xy_hot")));
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(ResourceUtils.getWidgetId(context, "rcv_coupons"));
        titleView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
    }

    @Override
    protected String logTag() {
        return WelfareFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }

    @Override
    protected void getParameter(Bundle bundle) {
        
    }
}
