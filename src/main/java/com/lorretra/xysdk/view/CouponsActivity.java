/*
 * Runs inside the user center's page container and shows the available coupons. After creation it
 * finds widgets inside the fragment's view, so onPostCreate depends on the fragment having already
 * built its view. It shows the history entry and wires it to replace this screen with the history
 * screen. It also wires each list row to open a detail dialog, with the coupon's fields sent as
 * string extras.
 */
package com.lorretra.xysdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.fragment.CouponFragment;
import com.lorretra.xysdk.fragment.PagedFragment;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 优惠券：在用户中心的页面容器中显示可用优惠券（CouponFragment），返回即关闭并恢复悬浮球。
 * 标题栏的"历史优惠券"进入 CouponsHistoryActivity，点一张券打开它的详情（CouponsDetailDialog）。
 */
public class CouponsActivity extends SdkCenterActivity {

    /**
     * Kept after onCreate so that onPostCreate can reach the fragment's views.
     */
    private PagedFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不带 "type" 时 SdkCenterActivity 不显示页面，这里放入本页作为第 0 页
        super.onCreate(savedInstanceState);
        fragment = CouponFragment.newInstance();
        // This activity is registered as the fragment's change listener before the fragment is
        // shown.
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onStart 之后页面的视图已经建好
        final String parentId = getIntent().getStringExtra("parent");
        View history = fragment.getView().findViewById(ResourceUtils.getWidgetId(this, "xysdk_coupons_history"));
        // The history entry is made visible only by this screen.
        history.setVisibility(View.VISIBLE);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponsActivity.this, CouponsHistoryActivity.class);
                intent.putExtra("parent", parentId);
                startActivity(intent);
                // This screen closes after the history screen starts, so back from the history
                // screen does not return here.
                CouponsActivity.this.finish();
            }
        });
        ListView couponList = (ListView) fragment.getView().findViewById(ResourceUtils.getWidgetId(this, "lv_coupons"));
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are read as CouponBaseBean; getItemAtPosition returns what
                // the adapter holds at that row.
                CouponBaseBean coupon = (CouponBaseBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(CouponsActivity.this, CouponsDetailDialog.class);
                // Numeric fields go through String.valueOf, so the detail dialog receives every
                // value as text, and an absent end date arrives as "null".
                intent.putExtra("ticketId", String.valueOf(coupon.getId()));
                intent.putExtra("category", coupon.getCategory());
                intent.putExtra("name", coupon.getName());
                intent.putExtra("rate", String.valueOf(coupon.getRate()));
                intent.putExtra("reduceamount", String.valueOf(coupon.getReduceamount()));
                intent.putExtra("overamount", String.valueOf(coupon.getOveramount()));
                intent.putExtra("enddate", String.valueOf(coupon.getEnddate()));
                // The detail dialog always gets "coupons" as its parent, not the parent this
                // screen was opened with.
                intent.putExtra("parent", "coupons");
                startActivity(intent);
            }
        });
    }
}
