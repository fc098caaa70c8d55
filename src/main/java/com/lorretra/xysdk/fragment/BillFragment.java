/*
 * Shows the user's spending bills in two tabs (XYB and RMB), each with its own ListView, adapter
 * and loading, first-load and all-loaded flags, while both tabs share one full-area LoadingView
 * and one footer LoadingView. A tab click switches the visible list through updateTab and fetches
 * that tab's first page. Scrolling to the last row fetches the next page, using the adapter's row
 * count as the offset. Server callbacks move onto the UI thread through SdkState.activity before
 * they touch flags or adapters. updateData empties both adapters and restarts paging when
 * UserDataCache asks for a bill reload.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.BillBean;
import com.lorretra.xysdk.bean.RMBBillItem;
import com.lorretra.xysdk.bean.RMBBillResultBean;
import com.lorretra.xysdk.bean.XYBBillResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.adapter.RmbBillAdapter;
import com.lorretra.xysdk.adapter.XybBillAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.util.DataConverter;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.List;

public class BillFragment extends PagedFragment {

    private TextView backButton;
    private TextView titleView;

    private LinearLayout xybTab;
    private LinearLayout rmbTab;
    private TextView xybBillText;
    private TextView rmbBillText;
    private View xybIndicator;
    private View rmbIndicator;
    private ListView xybListView;
    private ListView rmbListView;
    /**
     * Covers the list area while a page loads, on an empty first page and on errors, and updateTab
     * dismisses it on every tab switch.
     */
    private LoadingView loadingView;
    /**
     * Footer at the end of a list that carries the "no more data" text; it is hidden whenever the
     * last row scrolls out of view, on failure and on tab switches.
     */
    private LoadingView footLoadingView;

    private XybBillAdapter xybAdapter;
    private RmbBillAdapter rmbAdapter;

    /**
     * Per-tab guards against overlapping requests. Each is set before the call and cleared in both
     * callbacks, so onScroll, which fires repeatedly while the list end is on screen, starts at
     * most one fetch at a time.
     */
    private boolean xybLoading = false;
    private boolean rmbLoading = false;
    /**
     * These stay true until a tab's first successful response, and a tab click only fetches while
     * its flag is true.
     */
    private boolean xybFirstLoad = true;
    private boolean rmbFirstLoad = true;
    // true once a page came back smaller than the server's count: the "no more data" footer is shown instead of loading
    private boolean xybAllLoaded = false;
    private boolean rmbAllLoaded = false;
    /*0 : xyb, 1:rmb，默认0*/
    private int selectedTab = 0;

    /**
     * Hides both the full and the footer loading views, when rows arrive and on every tab switch.
     */
    private void dismissAllLoadingView() {
        loadingView.dismiss();
        footLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the next page of RMB bill records, passing the current row count as the offset: with
     * 20 rows shown the request starts at 20, and with none it starts at 0.
     */
    private void loadRMBBill() {
        if (rmbLoading) {
            return;
        }
        rmbLoading = true;
        loadingView.showLoading();
        ServerApi.getRMBBill(rmbAdapter.getCount(), new ResultCallback<RMBBillResultBean>() {
            @Override
            public void onSuccess(final RMBBillResultBean response) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rmbLoading = false;
                        // Cleared once a page came back, so a tab click after a failed first load
                        // tries it again.
                        rmbFirstLoad = false;
                        List<RMBBillResultBean.Record> records = response.getRecord();
                        // Only an empty first page shows the no-data view; an empty later page
                        // does not replace the rows already shown.
                        if ((records == null || records.isEmpty())
                                && rmbAdapter.getCount() == 0) {
                            loadingView.showNoData("xy_tips_no_bill_records", "");
                            return;
                        }
                        dismissAllLoadingView();
                        List<RMBBillItem> rmbBillItems = DataConverter.RMBillRecord2ListRMBUIData(records);
                        rmbAdapter.addAll(rmbBillItems);
                        // Worked example: with maxcount 20, a page of 20 converted items keeps
                        // paging open and the next offset is 20, while a page of 7 sets
                        // rmbAllLoaded, so the next scroll to the end shows the footer text
                        // instead of fetching.
                        rmbAllLoaded = rmbBillItems.size() < response.getMaxcount();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first-load flag stays true on failure, so clicking the tab again
                        // retries the first page.
                        rmbLoading = false;
                        loadingView.showError();
                        footLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Same flow as loadRMBBill for the XYB tab, except that records come from getRecorders and the
     * page end is judged against getCount.
     */
    private void loadXYBBill() {
        if (xybLoading) {
            return;
        }
        xybLoading = true;
        loadingView.showLoading();
        ServerApi.getXYBBill(xybAdapter.getCount(), new ResultCallback<XYBBillResultBean>() {
            @Override
            public void onSuccess(final XYBBillResultBean response) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xybLoading = false;
                        xybFirstLoad = false;
                        List<XYBBillResultBean.Record> records = response.getRecorders();
                        if ((records == null || records.isEmpty())
                                && xybAdapter.getCount() == 0) {
                            loadingView.showNoData("xy_tips_no_bill_records", "");
                            return;
                        }
                        dismissAllLoadingView();
                        List<BillBean> billBeans = DataConverter.XYBillRecord2ListXYBUIData(records);
                        xybAdapter.addAll(billBeans);
                        xybAllLoaded = billBeans.size() < response.getCount();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xybLoading = false;
                        loadingView.showError();
                        footLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Creates the fragment with an empty arguments bundle, and getParameter reads nothing from it.
     */
    public static BillFragment newInstance() {
        Bundle arguments = new Bundle();
        BillFragment fragment = new BillFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Applies selectedTab to the tab texts, indicators and lists. The selected tab gets the theme
     * green and a visible indicator, the other gets gray, and the unselected list is GONE so only
     * one list takes space.
     */
    private void updateTab() {
        boolean xybSel = selectedTab == 0;
        int colorGreen = getResources()
                .getColor(ResourceUtils.getColorID(getContext(), "xy_theme_green"));
        int colorGray = getResources()
                .getColor(ResourceUtils.getColorID(getContext(), "xy_light_gray"));
        xybBillText.setTextColor(xybSel ? colorGreen : colorGray);
        rmbBillText.setTextColor(xybSel ? colorGray : colorGreen);
        xybIndicator.setVisibility(xybSel ? View.VISIBLE : View.INVISIBLE);
        rmbIndicator.setVisibility(xybSel ? View.INVISIBLE : View.VISIBLE);
        xybListView.setVisibility(xybSel ? View.VISIBLE : View.GONE);
        rmbListView.setVisibility(xybSel ? View.GONE : View.VISIBLE);

        dismissAllLoadingView();
    }

    @Override
    protected void getParameter(Bundle arguments) {
    }

    @Override
    protected void initData() {
        // Back only asks the listener to hide this fragment; without a listener the click does
        // nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(BillFragment.this);
                }
            }
        });

        titleView.setText(TextFormatter.getString(getContext(), "xy_title_spending_bill"));

        xybTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                updateTab();
                // The first-load flag makes each tab fetch through clicks only until its first
                // page has come back. Later pages come from scrolling.
                if (xybFirstLoad) {
                    loadXYBBill();
                }
            }
        });
        rmbTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                updateTab();
                if (rmbFirstLoad) {
                    loadRMBBill();
                }
            }
        });
        updateTab();

        // The adapters are created here, so loadXYBBill and loadRMBBill, which read their counts,
        // must not run before initData.
        xybAdapter = new XybBillAdapter(context);
        xybListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Checking lastVisible >= 0 rules out an empty list, where it is -1 and
                // getCount()-1 is also -1. The branch therefore runs only when a real final row is
                // on screen.
                if (view.getLastVisiblePosition() >= 0 &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    // When the server has no more pages the footer shows the end-of-list text.
                    // Otherwise the next page is requested, and the loading guard limits this to
                    // one request at a time.
                    if (xybAllLoaded) {
                        footLoadingView.removeNoDataViewBg();
                        footLoadingView.showNoData("xy_tips_no_more_data", "");
                    } else {
                        loadXYBBill();
                    }
                } else {
                    // Any scroll away from the last row hides the footer again.
                    footLoadingView.setVisibility(View.INVISIBLE);
                }
            }
        });
        xybListView.setAdapter(xybAdapter);

        rmbAdapter = new RmbBillAdapter(context);
        rmbListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (view.getLastVisiblePosition() >= 0 &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (rmbAllLoaded) {
                        footLoadingView.removeNoDataViewBg();
                        footLoadingView.showNoData("xy_tips_no_more_data", "");
                    } else {
                        loadRMBBill();
                    }
                } else {
                    footLoadingView.setVisibility(View.INVISIBLE);
                }
            }
        });
        rmbListView.setAdapter(rmbAdapter);
    }

    @Override
    protected void initView(View baseView) {
        backButton = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        xybTab = (LinearLayout) baseView.findViewById(ResourceUtils.getWidgetId(context, "tab_xyb"));
        rmbTab = (LinearLayout) baseView.findViewById(ResourceUtils.getWidgetId(context, "tab_rmb"));
        xybBillText = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_bill"));
        rmbBillText = (TextView) baseView.findViewById(ResourceUtils.getWidgetId(context, "tv_rmb_bill"));
        xybIndicator = baseView.findViewById(ResourceUtils.getWidgetId(context, "indicator_xyb_bill"));
        rmbIndicator = baseView.findViewById(ResourceUtils.getWidgetId(context, "indicator_rmb_bill"));
        xybListView = (ListView) baseView.findViewById(ResourceUtils.getWidgetId(context, "lv_xyb_bill"));
        rmbListView = (ListView) baseView.findViewById(ResourceUtils.getWidgetId(context, "lv_rmb_bill"));
        loadingView = (LoadingView) baseView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        footLoadingView = (LoadingView) baseView.findViewById(ResourceUtils.getWidgetId(context, "foot_loading_view"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_bill");
    }

    @Override
    protected void loadData() {
        // viewInitialized is inherited state; without it, a call made before the views exist would
        // reach null fields.
        if (!viewInitialized) {
            return;
        }
        if (selectedTab == 0) {
            loadXYBBill();
        } else {
            loadRMBBill();
        }
    }

    @Override
    protected String logTag() {
        return BillFragment.class.getName();
    }

    @Override
    public void updateData() {
        // Reloads only when UserDataCache's reload flag is set, and clears the flag first so a
        // second updateData call does not reload again.
        if (!UserDataCache.isReloadBill()) {
            return;
        }
        UserDataCache.setReloadBill(false);
        // Resetting the first-load flags and emptying both adapters puts both tabs back at offset
        // 0. Only the selected tab fetches now; the other refetches on its next click.
        xybFirstLoad = true;
        rmbFirstLoad = true;
        xybAdapter.removeAll();
        rmbAdapter.removeAll();
        loadData();
    }
}
