/*
 * Fetches the message list for the host app's package and shows it in a ListView. A LoadingView
 * covers the loading, empty and error states. The request starts only from loadData while both
 * gate flags allow it. Both callbacks move their work onto the UI thread of SdkState.activity
 * before touching views. A null or empty list, or any failure except error number 1, shows the
 * no-data view; error 1 shows the network error view.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.listener.RequestCallback;
import com.lorretra.xysdk.adapter.MsgAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;

import java.util.List;

public class MessageFragment extends PagedFragment {
    private LoadingView loadingView;
    private ListView listView;
    private MsgAdapter adapter;
    public static MessageFragment newInstance() {
        Bundle bundle = new Bundle();
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_message");
    }

    @Override
    protected void initView(View contentView) {
        listView = contentView.findViewById(ResourceUtils.getWidgetId(context, "lv_msg"));
        loadingView = contentView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        // The adapter is attached here, before any request can start, so the response callback
        // always has a list to fill.
        adapter = new MsgAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        // Loads once per view lifetime, using the same viewInitialized and firstLoad gate as
        // the welfare page. The flag is cleared after the request is sent.
        if (!viewInitialized || !firstLoad) {
            return;
        }
        requestData();
        // The flag is cleared as soon as the asynchronous request starts, not when it answers, so
        // a second call while the request is pending also returns early.
        firstLoad = false;
    }

    private void requestData() {
        // The loading state shows until a callback replaces it with the list, the empty view or
        // the error view.
        loadingView.showLoading();
        // The host app's package name goes with the request; the result comes back through the
        // callback below.
        ServerApi.getMessage(context.getApplicationContext().getPackageName(), new RequestCallback<MsgInfoBean>() {
            @Override
            public void onSuccess(final MsgInfoBean result) {
                // runOnUiThread on SdkState.activity runs the block on that activity's UI thread,
                // whichever thread delivers the callback.
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<MsgInfoBean.Info> msgInfoList = result.getMsg();
                        // The loading view is not dismissed on this path; showNoData switches it
                        // to the empty state instead.
                        if (msgInfoList == null || msgInfoList.isEmpty()) {
                            showNoDataView();
                            return;
                        }

                        // The loading view is dismissed only when there are messages to list.
                        loadingView.dismiss();
                        adapter.addAll(msgInfoList, true);
                    }
                });
            }

            @Override
            public void onFailure(final int errorNo, String strMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only error number 1 counts as a network error; any other code, and the
                        // message text, lead to the same no-data view.
                        if (1 == errorNo) {
                            showNetworkError();
                            return;
                        }

                        showNoDataView();
                    }
                });
            }
        });
    }

    private void showNoDataView() {
        // The list is hidden so that only the LoadingView's state shows.
        listView.setVisibility(View.GONE);
        loadingView.showNoData("xy_no_message", "xy_no_msg");
    }

    @Override
    protected String logTag() {
        return MessageFragment.class.getName();
    }

    @Override
    public void updateData() {

    }

    private void showNetworkError() {
        // Like the empty view, this hides the list and leaves the LoadingView showing its error
        // state.
        listView.setVisibility(View.GONE);
        loadingView.showError();
    }
}
