/*
 * Lists the user's coupons. When the fragment is built with a ticket id and product price, it also
 * lets the user pick one coupon and returns it through CouponSelectListener. The arguments set
 * canSelect, which initView applies to the adapter and the confirm button, so the arguments must
 * be read before initView runs. loadData fetches once per view: requestData takes the list from
 * UserDataCache when it is cached and asks the server otherwise, then checkSelect marks the
 * preselected ticket. The setters and syncData let the host push a new price, selection or list
 * into an adapter that already exists.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.adapter.CouponAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

public class CouponFragment extends PagedFragment {

    private TextView backButton;
    private TextView titleView;
    private ListView couponListView;
    private TextView confirmButton;
    private LinearLayout emptyContainer;
    private LoadingView loadingView;

    private CouponAdapter couponAdapter;
    private CouponSelectListener selectListener;

    private boolean canSelect = false;
    /**
     * Preselected ticket. A bundle from the no-argument factory has no ticketId key, so
     * getParameter's Bundle.getInt turns this field into 0.
     */
    private int ticketId = -1;
    private int productPrice = 0;

    /**
     * Pushes the preselected ticket and product price to the adapter and redraws. It runs after
     * rows are added so the marks apply to them, and does nothing in browse mode.
     */
    private void checkSelect() {
        if (!canSelect) {
            return;
        }
        couponAdapter.setSelectTicketId(ticketId);
        couponAdapter.setProductPrice(productPrice);
        couponAdapter.notifyDataSetChanged();
    }

    /**
     * Browse-only mode: no ticket or price is stored, and the confirm button stays hidden.
     */
    public static CouponFragment newInstance() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("canSelect", false);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Selection mode, carrying the ticket to preselect and the price handed to the adapter.
     */
    public static CouponFragment newInstance(int ticketId, int productPrice) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("canSelect", true);
        arguments.putInt("ticketId", ticketId);
        arguments.putInt("productPrice", productPrice);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void requestData() {
        // A null cache means no list has been cached, so the server is asked; an empty cached list
        // shows the no-data view without a request.
        List<CouponBaseBean> couponsList = UserDataCache.getCouponsList();
        if (couponsList == null) {
            loadingView.showLoading();
            // Requests offset 0 with SdkState.validStatus; only this one page is ever fetched
            // here.
            ServerApi.getCoupons(0, SdkState.validStatus, new ResultCallback<CouponOwnedInfo>() {
                @Override
                public void onSuccess(final CouponOwnedInfo response) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<CouponBaseBean> tickets = response.getTickets();
                            if (tickets == null || tickets.isEmpty()) {
                                showNoDataView();
                                return;
                            }
                            loadingView.dismiss();
                            couponAdapter.addAll(tickets, true);
                            checkSelect();
                        }
                    });
                }

                @Override
                public void onFailure(final int code, String msg) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure code 1 shows the error view, and any other code shows the
                            // no-coupons view.
                            if (1 == code) {
                                showNetworkError();
                            } else {
                                showNoDataView();
                            }
                        }
                    });
                }
            });
            return;
        }
        if (couponsList.isEmpty()) {
            showNoDataView();
        } else {
            // The cached path never shows the loading view, so nothing has to be dismissed.
            couponAdapter.addAll(couponsList, true);
            checkSelect();
        }
    }

    /**
     * Both this helper and showNoDataView hide emptyContainer so that only the LoadingView state
     * remains.
     */
    private void showNetworkError() {
        emptyContainer.setVisibility(View.GONE);
        loadingView.showError();
    }

    private void showNoDataView() {
        emptyContainer.setVisibility(View.GONE);
        loadingView.showNoData("xy_tips_no_coupons", "xy_no_coupons");
    }

    @Override
    protected void getParameter(Bundle arguments) {
        // Keys absent from the bundle read as false and 0.
        canSelect = arguments.getBoolean("canSelect");
        ticketId = arguments.getInt("ticketId");
        productPrice = arguments.getInt("productPrice");
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(CouponFragment.this);
                }
            }
        });

        titleView.setText(TextFormatter.getString(getContext(), "xy_title_coupons"));
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the tapped row, and confirm reads it back.
                couponAdapter.setPosition(position);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    // A negative position means no row was tapped, and the listener then gets
                    // null.
                    int position = couponAdapter.getPosition();
                    CouponBaseBean coupon = null;
                    if (position >= 0) {
                        coupon = couponAdapter.getLstData().get(position);
                    }
                    selectListener.onCouponSelect(coupon);
                }
                // Confirm always closes the fragment through the back button's handler, with or
                // without a listener.
                backButton.performClick();
            }
        });
    }

    @Override
    protected void initView(View baseView) {
        backButton = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        couponListView = (ListView) baseView.findViewById(ResourceUtils.getWidgetId(context, "lv_coupons"));
        confirmButton = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "btn_ensure"));
        emptyContainer = (LinearLayout) baseView.findViewById(ResourceUtils.getWidgetId(context, "view"));
        loadingView = (LoadingView) baseView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));

        // The adapter is created here rather than in initData, so canSelect must already be set
        // when initView runs. The setters below check for null because they may be called before
        // this.
        couponAdapter = new CouponAdapter(context);
        couponListView.setAdapter(couponAdapter);
        couponAdapter.setCanSelect(canSelect);
        confirmButton.setVisibility(canSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_coupons");
    }

    @Override
    protected void loadData() {
        if (!viewInitialized) {
            return;
        }
        // Fetches only once per view lifecycle. firstLoad is cleared after the request, so
        // repeated loadData calls on the same view do nothing.
        if (!firstLoad) {
            return;
        }
        requestData();
        firstLoad = false;
    }

    @Override
    protected String logTag() {
        return CouponFragment.class.getName();
    }

    /**
     * Stores the price for a later checkSelect and passes it on at once if the adapter exists;
     * rows redraw on the next notifyDataSetChanged.
     */
    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
        if (couponAdapter != null) {
            couponAdapter.setProductPrice(productPrice);
        }
    }

    public void setSelectListener(CouponSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
        if (couponAdapter != null) {
            couponAdapter.setSelectTicketId(ticketId);
        }
    }

    /**
     * Hands a new list to the adapter and redraws. It does nothing before initView has built the
     * adapter, and the list is not kept for later.
     */
    public void syncData(List<CouponBaseBean> data) {
        if (couponAdapter != null) {
            couponAdapter.addAll(data, true);
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateData() {
        if (couponAdapter != null) {
            couponAdapter.notifyDataSetChanged();
        }
    }

    public interface CouponSelectListener {
        void onCouponSelect(CouponBaseBean coupon);
    }
}
