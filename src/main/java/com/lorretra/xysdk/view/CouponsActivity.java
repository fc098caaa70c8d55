package com.lorretra.xysdk.view;

import android.os.Bundle;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.fragment.CouponFragment;
import com.lorretra.xysdk.fragment.PagedFragment;

/**
 * 优惠券：在用户中心的页面容器中显示可用优惠券（CouponFragment），返回即关闭并恢复悬浮球。
 */
public class CouponsActivity extends SdkCenterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不带 "type" 时 SdkCenterActivity 不显示页面，这里放入本页作为第 0 页
        super.onCreate(savedInstanceState);
        PagedFragment fragment = CouponFragment.newInstance();
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }
}
