/*
 * Shows the user's coupons in a vertical list. initView finds the RecyclerView, and initData
 * attaches a CouponAdapter2 with a linear layout and item spacing. loadData fetches the first page
 * for the status in SdkState.validStatus and hands the tickets to the adapter on the UI thread.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.BaseRecyclerAdapter;
import com.lorretra.xysdk.adapter.CouponAdapter2;
import com.lorretra.xysdk.adapter.SpaceItemDecoration;

import java.util.List;

/**
 * 优惠券列表界面
 */
public class CouponListFragment extends PagedFragment {
    RecyclerView recyclerView;
    CouponAdapter2 adapter;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_coupons");
    }

    @Override
    protected void loadData() {
        // Only page 0 is requested; this class fetches no further pages.
        int pageNo = 0;
        ServerApi.getCoupons(pageNo, SdkState.validStatus, new ResultCallback<CouponOwnedInfo>() {
            // A failed request leaves the list as it is, with no tip.
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(final CouponOwnedInfo result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<CouponBaseBean> list = result.getTickets();
                        // A null or empty ticket list leaves the adapter untouched, so earlier
                        // items stay visible.
                        if(list == null || list.isEmpty()){
                            return;
                        }
                        adapter.addAll(list, true);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new CouponAdapter2(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The spacing between items is the new1600_common_padding_10 dimension, converted to whole
        // pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "new1600_common_padding_10")), RecyclerView.VERTICAL));
        
        // Item taps are received but trigger no action.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CouponBaseBean>() {
            @Override
            public void onItemClick(View view, int position, CouponBaseBean item) {
            }
        });
        
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(ResourceUtils.getWidgetId(context, "rcv_coupons"));
    }

    @Override
    protected String logTag() {
        return CouponListFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }

    @Override
    protected void getParameter(Bundle bundle) {
        
    }
}
