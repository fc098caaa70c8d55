/*
 * Shows the platform coin recharge page as page 0 of the user center container; later pages open
 * in the same container.
 */
package com.lorretra.xysdk.view;

import android.os.Bundle;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.fragment.RechargeFragment2;
import com.lorretra.xysdk.fragment.PagedFragment;

/**
 * 平台币充值：在用户中心的页面容器中显示充值页（RechargeFragment2，带标题栏），
 * 后续下单、支付结果页在同一容器中逐页打开。
 */
public class RechargeActivity extends SdkCenterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不带 "type" 时 SdkCenterActivity 不显示页面，这里放入本页作为第 0 页
        super.onCreate(savedInstanceState);
        // The true argument is the one the class comment links to the page having its own title
        // bar.
        PagedFragment fragment = RechargeFragment2.newInstance(true);
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }
}
