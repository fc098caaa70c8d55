/*
 * Shows VIP level cards in a horizontal RecyclerView. initData builds the adapter only once
 * UserDataCache.level is set. While no adapter exists, loadData fetches account info and, on
 * success, runs initData again on the UI thread, where it now finds the level.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretra.xysdk.adapter.VipAdapter;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.constant.VIP_INFO;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal list with one card per VIP_INFO value, built around the user's current
 * level.
 */
public class VipInfoFragment extends PagedFragment {
    /**
     * Set by initView and required by initData.
     */
    RecyclerView recyclerView;
    /**
     * Null until initData has built it; loadData reads that as the sign that the cards are not
     * shown yet.
     */
    VipAdapter adapter;


    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_vip");
    }

    @Override
    protected void loadData() {
        // 等级未加载时先取账户信息，再显示卡片
        if (adapter == null) {
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv"));
    }

    @Override
    protected void initData() {
        // UserDataCache.level is stored as a string and parsed here; until the account is loaded
        // it is null and loadData fetches it.
        if (UserDataCache.level == null) {
            return;
        }
        // Integer.parseInt throws on a non-numeric string, so the cached level must hold digits;
        // for example "3" gives level 3 to the adapter.
        adapter = new VipAdapter(getContext(), Integer.parseInt(UserDataCache.level));
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The layout manager is attached after the adapter; the list lays out once both are set.
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every enum constant is copied in declaration order, so the card count equals the number
        // of VIP_INFO values.
        List<VIP_INFO> infoList = new LinkedList<>();
        for (VIP_INFO info : VIP_INFO.values()
                ) {
            infoList.add(info);
        }
        adapter.addAll(infoList);
    }

    @Override
    public void updateData() {

    }


    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected String logTag() {
        return VipInfoFragment.class.getSimpleName();
    }
}
