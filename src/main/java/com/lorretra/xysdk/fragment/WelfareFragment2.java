/*
 * Builds one combined welfare list from three sources: activities and gifts requested from the
 * server, and coupons read from UserDataCache or requested when the cache holds null. Each source
 * has a loading flag. Each callback clears its flag on the UI thread and calls checkData, which
 * waits until all three flags are clear, converts the lists with DataConverter and gives the
 * merged result to the adapter. Row actions come back through WelfareListener: showing a
 * CouponFragment through the fragment-change listener, copying a gift id to the clipboard, and
 * opening a GiftCodeDialog whose returned code marks the gift as received.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.listener.RequestCallback;
import com.lorretra.xysdk.adapter.WelfareAdapter2;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.util.DataConverter;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WelfareFragment2 extends PagedFragment implements WelfareAdapter2.WelfareListener {
    private ListView listView;
    private WelfareAdapter2 adapter;
    private LoadingView loadingView;

    /**
     * This fragment is created on the first coupon click and reused on later clicks.
     */
    private CouponFragment couponFragment;

    /**
     * Each flag is true while its source is outstanding. Failures clear their flag too, so one
     * failed source cannot stop the other two from showing.
     */
    private boolean activityLoading = false;
    private boolean couponLoading = false;
    private boolean giftLoading = false;

    /**
     * The lists start empty, so a source that fails adds no rows to checkData's result unless an
     * earlier success had filled it.
     */
    private List<WelfareActivityBean.Info> activityList = new ArrayList<>();
    private List<CouponBaseBean> couponList = new ArrayList<>();
    private List<WelfareGiftBean.Info> giftList = new ArrayList<>();

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_welfare");
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_welfare"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        adapter = new WelfareAdapter2(context);
        // The listener is set before the adapter is attached, so row clicks reach this fragment
        // from the first layout.
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        // The load runs only once the view exists and firstLoad is still set. firstLoad is
        // cleared at the end of this method, so later calls do nothing until the flag is set
        // again.
        if (!viewInitialized || !firstLoad) {
            return;
        }

        loadingView.showLoading();

        // All three flags are set before any request goes out. When the coupon cache is used
        // below, its synchronous checkData call finds the other two flags still set and returns.
        activityLoading = true;
        couponLoading = true;
        giftLoading = true;

        ServerApi.getWelfareActivity(context.getApplicationContext().getPackageName(), new RequestCallback<WelfareActivityBean>() {
            @Override
            public void onSuccess(final WelfareActivityBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityLoading = false;
                        // On success the list is replaced; onFailure leaves the previous contents
                        // in place.
                        activityList = result.getList();
                        checkData();
                    }
                });
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityLoading = false;
                        checkData();
                    }
                });
            }
        });

        // Coupons come from UserDataCache when a cached list exists. Only a null cache triggers a
        // request.
        if (UserDataCache.getCouponsList() == null) {
            ServerApi.getCoupons(0, SdkState.validStatus, new RequestCallback<CouponOwnedInfo>() {
                @Override
                public void onSuccess(final CouponOwnedInfo result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            couponLoading = false;
                            couponList = result.getTickets();
                            checkData();
                        }
                    });
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            couponLoading = false;
                            checkData();
                        }
                    });
                }
            });
        } else {
            // The cached path clears its flag without a request and calls checkData now; the call
            // returns early while the activity and gift requests are pending.
            couponLoading = false;
            couponList = UserDataCache.getCouponsList();
            checkData();
        }

        ServerApi.getWelfareGift(new RequestCallback<WelfareGiftBean>() {
            @Override
            public void onSuccess(final WelfareGiftBean giftBean) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        giftLoading = false;
                        giftList = giftBean.getData();
                        checkData();
                    }
                });
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        giftLoading = false;
                        checkData();
                    }
                });
            }
        });

        // firstLoad is cleared once all requests are sent, before any answer arrives.
        firstLoad = false;
    }

    @Override
    protected String logTag() {
        return WelfareFragment2.class.getName();
    }

    public static WelfareFragment2 newInstance() {
        Bundle bundle = new Bundle();
        WelfareFragment2 fragment = new WelfareFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void checkData() {
        // Whichever callback arrives last builds the list. If gifts answer first, giftLoading is
        // false but activityLoading is still true, so that call returns.
        if (activityLoading || couponLoading || giftLoading) {
            return;
        }

        // The rows are ordered activities first, then coupons, then gifts.
        List<WelfareInfoBean> welfareBeanList = new LinkedList<WelfareInfoBean>();
        welfareBeanList.addAll(DataConverter.WelfareActivity2WelfareBeanInfo(activityList));
        welfareBeanList.addAll(DataConverter.CouponsInfo2WelfareBeanInfo(couponList));
        welfareBeanList.addAll(DataConverter.WelfareGift2WelfareBeanInfo(giftList));

        // If all three sources failed on a first load, all lists are empty and the no-data view
        // shows.
        if (adapter == null || welfareBeanList.isEmpty()) {
            showNoDataView();
            return;
        }

        // The loading view is dismissed only when there are rows to show.
        loadingView.dismiss();
        adapter.addAll(welfareBeanList, true);
    }

    private void showNoDataView() {
        listView.setVisibility(View.GONE);
        loadingView.showNoData("xy_no_welfare", "xy_no_welfare");
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onCouponClick() {
        // Without a listener the click is ignored and no coupon fragment is created.
        if (fragmentChangeListener == null) {
            return;
        }

        // The fragment is configured only when it is created; later clicks show the same instance
        // with its first index and listener.
        if (couponFragment == null) {
            couponFragment = CouponFragment.newInstance();
            couponFragment.setIndex(getIndex() + 1);
            couponFragment.setFragmentChangeListener(fragmentChangeListener);
        }

        fragmentChangeListener.onFragmentShow(couponFragment);
    }

    @Override
    public void onCopyGiftClick(String giftId) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The giftId argument is placed on the system clipboard as plain text, and a side tip then
        // confirms the copy.
        clipboard.setText(giftId);

        context.getSystemService(Context.CLIPBOARD_SERVICE);
        TipsHelper.showSideTipsWithNoDim(context, "xy_tips_copy_success");
    }

    @Override
    public void onReceiveGiftClick(final String giftId) {
        // A gift id not found in giftList makes the click do nothing.
        WelfareGiftBean.Info info = searchGiftBean(giftId);
        if (info == null) {
            return;
        }

        // The validity text reads "start — end", with both dates formatted by
        // TextFormatter.getDate.
        String strTime = TextFormatter.getDate(info.getStart_date()) + " \u2014 "
                + TextFormatter.getDate(info.getDate());

        final GiftCodeDialog dialog = GiftCodeDialog.newInstance(
                getActivity(),
                info.getName(),
                giftId,
                info.getGame_name(),
                strTime,
                info.getContent(),
                info.getMethod(),
                "sdkwelfare"
        );

        dialog.setOnBtnClickListener(new GiftCodeDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(String code) {
                // An empty code leaves the list unchanged.
                if (TextUtils.isEmpty(code)) {
                    return;
                }

                // Mark the matching gift as received and show its code
                for (WelfareInfoBean b : adapter.getLstData()) {
                    if (giftId.equals(b.getId())) {
                        // Only the first row whose id matches is updated; the loop returns right
                        // after refreshing the adapter.
                        b.setStatus("1");
                        b.setCode(code);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });
    }

    private WelfareGiftBean.Info searchGiftBean(String giftId) {
        // A null or empty giftList, or an empty id, gives null. With duplicate ids the first match
        // wins.
        if (giftList == null || giftList.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(giftId)) {
            return null;
        }

        for (WelfareGiftBean.Info info : giftList) {
            if (giftId.equals(info.getGiftId())) {
                return info;
            }
        }

        return null;
    }

    private void showNetworkError() {
        listView.setVisibility(View.GONE);
        loadingView.showError();
    }
}
