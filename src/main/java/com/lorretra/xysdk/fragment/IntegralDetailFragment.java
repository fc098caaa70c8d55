/*
 * Shows the point bill one page at a time. initData attaches the adapter, the row spacing and a
 * load-more listener that calls loadData. loadData asks the server for rows starting at the count
 * already held and adds the returned page through the adapter on the UI thread. The loading flag
 * allows one request at a time. allLoaded stops further requests once a response marks the end.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.adapter.PointBillAdapter;
import com.lorretra.xysdk.adapter.SpaceItemDecoration;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.LoadRecyclerView;

public class IntegralDetailFragment extends PagedFragment {
    PointBillAdapter adapter;

    LoadRecyclerView recyclerView;
    private boolean loading;
    private TextView titleText;

    @Override
    protected void initData() {
        adapter = new PointBillAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加分割线
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(getContext(),
                        getResources().getDimensionPixelSize(ResourceUtils
                                .getDimenId(getContext(), "new1600_common_padding_10")),
                        RecyclerView.VERTICAL));
        titleText.setText(getResources().getString(ResourceUtils.getStringID(getContext(), "xy_integral_detail")));
        recyclerView.setLoadMoreListener(new LoadRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    @Override
    protected void initView(View view) {
        // The list and title are found by resource name in a layout shared by name with the coupon
        // screen ("rcv_coupons", "xy_fragment_sdk_coupons").
        recyclerView = view.findViewById(ResourceUtils.getWidgetId(context, "rcv_coupons"));
        titleText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_coupons");
    }

    /**
     * totalCount is -1 until the first successful response; allLoaded is only ever set in that
     * same response handler.
     */
    private int totalCount = -1;
    private boolean allLoaded = false;

    @Override
    protected void loadData() {
        // One page at a time: load-more fires again while a page is on its way.
        if (loading) {
            return;
        }
        // allLoaded can only be true once totalCount is set, so in practice allLoaded alone
        // decides whether to stop.
        if (totalCount != -1) {
            if (allLoaded)
                return;
        }

        // The offset is the number of rows already held; for example, 20 rows in the adapter
        // requests from "20".
        String start = String.valueOf(adapter.getLstData().size());
        loading = true;
        ServerApi.getPointBill(start, new ResultCallback<PointBillResultBean>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // A failed request frees the flag without touching allLoaded, so the next
                // load-more retries the same offset.
                loading = false;
            }

            @Override
            public void onSuccess(final PointBillResultBean result) {
                super.onSuccess(result);
                if (result.getRc() == 0) {
                    totalCount = result.getCount();
                    // For example, with count 10, a page of 10 rows leaves remainder 0 and loading
                    // continues, while a page of 4 leaves remainder 4 and marks the end; an empty
                    // page always ends it.
                    if (result.getData().isEmpty() ||
                            result.getData().size() % totalCount != 0) {
                        allLoaded = true;
                    }
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(result.getData());
                            // cleared once the rows are in, as the next offset is their count
                            loading = false;
                        }
                    });
                } else {
                    // A non-zero rc frees the flag and adds no rows, so the next attempt asks for
                    // the same offset.
                    loading = false;
                }
            }
        });
    }

    @Override
    protected String logTag() {
        return IntegralDetailFragment.class.getSimpleName();
    }

    @Override
    protected void getParameter(Bundle arg) {

    }

    @Override
    public void updateData() {
    }
}
