/*
 * Shows the user's gift bags in a LoadRecyclerView that asks for more rows when scrolled, fetching
 * 12 at a time from an offset equal to the rows already shown. The loading flag keeps load-more
 * from starting a second request while one is in flight. pageIndex set to -1 after an empty page
 * stops paging for the life of the fragment.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.adapter.GiftAdapter;
import com.lorretra.xysdk.adapter.SpaceItemDecoration;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.LoadRecyclerView;

public class GiftBagFragment extends PagedFragment {
    LoadRecyclerView recyclerView;
    GiftAdapter giftAdapter;
    private boolean loading = false;//是否加载中
    /**
     * Not a page count: it stays 0 until an empty page arrives, then -1 blocks further load-more.
     */
    private int pageIndex = 0;//目前页数
    private TextView titleView;


    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_coupons");
    }

    @Override
    protected void initData() {
        giftAdapter = new GiftAdapter(getContext());
        recyclerView.setAdapter(giftAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "new1600_common_padding_10")), RecyclerView.VERTICAL));
        titleView.setText(getResources().getString(ResourceUtils.getStringID(getContext(),"xy_gift_title")));
        // Load-more fetches only while more pages may exist and no request is running; loadData
        // itself checks neither condition.
        recyclerView.setLoadMoreListener(new LoadRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pageIndex != -1 && !loading) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void initView(View baseView) {
        recyclerView = (LoadRecyclerView) baseView.findViewById(ResourceUtils.getWidgetId(context, "rcv_coupons"));
        titleView = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));

    }

    @Override
    protected String logTag() {
        return GiftBagFragment.class.getSimpleName();
    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected void loadData() {
        // The rows already shown are the position of the next page.
        loading = true;
        // Requests 12 gifts per page; with 24 rows shown, for example, the next request starts at
        // 24.
        ServerApi.getMyGiftbag(giftAdapter.getItemCount(), 12, new ResultCallback<GiftbagEntity>() {
            @Override
            public void onSuccess(final GiftbagEntity response) {
                super.onSuccess(response);
                // An empty page marks the end of the list. The flags are set straight in the
                // callback because no view is touched.
                if (!response.getUsergifts().isEmpty()) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            giftAdapter.addAll(response.getUsergifts());
                            // cleared once the rows are in, as the next offset is their count
                            loading = false;
                        }
                    });
                } else {
                    pageIndex = -1;
                    loading = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Clearing loading lets the next load-more retry the same offset.
                super.onFailure(code, msg);
                loading = false;
            }
        });
    }

    /**
     * Nothing is refreshed here; the list changes only through load-more.
     */
    @Override
    public void updateData() {

    }
}
