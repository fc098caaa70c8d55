/*
 * Shows a timed popup listing coupons the user has just received, with a count line and a close
 * button. newInstance stores the list in the fragment arguments under "data", and getParameter
 * reads it back into coupons. initView looks up the widgets by resource name, and initData binds
 * them to a non-selectable CouponAdapter and sizes the content area. Both the close button and the
 * timer running out ask fragmentChangeListener to hide this fragment.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.adapter.CouponAdapter;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponReceiveFragment extends TimedPopupFragment {

    private List<CouponBaseBean> coupons;

    private TextView countText;
    private TextView closeButton;
    private ListView couponList;
    private LinearLayout contentLayout;

    @Override
    public void updateData() {
    }

    public static CouponReceiveFragment newInstance(List<CouponBaseBean> coupons) {
        Bundle args = new Bundle();
        // The cast needs the caller's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        args.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) coupons);
        CouponReceiveFragment fragment = new CouponReceiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String logTag() {
        return CouponReceiveFragment.class.getName();
    }

    @Override
    protected void getParameter(Bundle bundle) {
        this.coupons = bundle.getParcelableArrayList("data");
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_receive_coupons");
    }

    @Override
    protected void initView(View rootView) {
        countText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_count"));
        closeButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_close"));
        couponList = (ListView) rootView.findViewById(ResourceUtils.getWidgetId(context, "lv_coupons"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_content"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped first so that onTimerFinish cannot ask the listener to hide
                // this fragment a second time after the user has closed it.
                cancelTimer();
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(CouponReceiveFragment.this);
                }
            }
        });
        CouponAdapter adapter = new CouponAdapter(context);
        couponList.setAdapter(adapter);
        adapter.setCanSelect(false);
        adapter.addAll(coupons, true);
        // coupons must be non-null here; it is only set from the "data" argument that newInstance
        // writes.
        countText.setText("获得" + coupons.size() + "张优惠券");

        // With three or more coupons, the content height is set to the
        // xy_fra_receive_coupons_height dimension; with one or two it keeps its layout height.
        if (coupons.size() > 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.xy_fra_receive_coupons_height);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view goes away, so tick and finish callbacks do not
        // run against a destroyed view.
        cancelTimer();
        super.onDestroyView();
    }

    @Override
    protected void onTimerTick(long millisUntilFinished) {

    }

    @Override
    protected void onTimerFinish() {
        if (fragmentChangeListener != null) {
            fragmentChangeListener.onFragmentHide(CouponReceiveFragment.this);
        }
    }
}
