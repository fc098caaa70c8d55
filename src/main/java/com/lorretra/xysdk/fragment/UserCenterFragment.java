/*
 * Shows the user centre menu: each row opens a sub-page, and one row logs the user out. initView
 * must find the row views before initData attaches the click handlers. A sub-page is created on
 * its row's first tap, wired to this fragment's fragmentChangeListener and kept in a field. Later
 * taps show the same instance through onFragmentShow, so a sub-page keeps its state between
 * visits.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 用户中心
 */
public class UserCenterFragment extends PagedFragment {
    /**
     * These row views are package-private and are set only in initView; initData fails if they are
     * still null.
     */
    LinearLayout changePwdLayout;
    LinearLayout authLayout;
    LinearLayout changePhoneLayout; // 修改绑定手机
    LinearLayout logoutLayout;
    LinearLayout couponsLayout; //优惠券
    LinearLayout giftLayout; // 礼包
    LinearLayout payLayout; // 支付方式
    LinearLayout pointsLayout;
    LinearLayout eventLayout; //活动入口
    LinearLayout vipLayout; // vip


    /**
     * Each sub-page is null until its row is first tapped.
     */
    private ChangePasswordFragment changePwdFragment;
    private IdAuthFragment authFragment;
    private ChangePhoneFragment changePhoneFragment;
    private CouponListFragment couponsFragment;
    private GiftBagFragment giftFragment;
    private UserPayFragment payFragment;

    private PointsExchangeFragment pointsFragment;

    private WelfareFragment welfareFragment;
    private VipInfoFragment vipFragment; // vip中心

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    public void updateData() {

    }

    @Override
    protected void initData() {



        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePwdFragment == null) {
                    changePwdFragment = new ChangePasswordFragment();
                    // A sub-page gets the same fragmentChangeListener as this page, so it can open
                    // or close further pages in the same container.
                    changePwdFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                // This assumes fragmentChangeListener was set on this fragment before the user can
                // tap a row.
                fragmentChangeListener.onFragmentShow(changePwdFragment);
            }
        });

        authLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authFragment == null) {
                    authFragment = new IdAuthFragment();
                    authFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(authFragment);
            }
        });

        changePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePhoneFragment == null) {
                    changePhoneFragment = new ChangePhoneFragment();
                    changePhoneFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(changePhoneFragment);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through XYSDK with the "SDK_LOGOUT_ACCOUNT" tag and, unlike the
                // other rows, opens no sub-page.
                XYSDK.logoutAccount(getContext(), "SDK_LOGOUT_ACCOUNT");
                // After logout this page asks its container to hide it instead of showing another
                // page.
                fragmentChangeListener.onFragmentHide(UserCenterFragment.this);
            }
        });

        couponsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponsFragment == null) {
                    couponsFragment = new CouponListFragment();
                    couponsFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(couponsFragment);
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftFragment == null) {
                    giftFragment = new GiftBagFragment();
                    giftFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(giftFragment);
            }
        });

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payFragment==null){
                    payFragment = new UserPayFragment();
                    payFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(payFragment);
            }
        });


        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pointsFragment==null){
                    pointsFragment = new PointsExchangeFragment();
                    pointsFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(pointsFragment);
            }
        });

        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (welfareFragment == null) {
                    // The event row opens WelfareFragment, while CenterFragment uses
                    // WelfareFragment2 for its own tab.
                    welfareFragment = new WelfareFragment();
                    welfareFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(welfareFragment);
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipFragment == null) {
                    vipFragment = new VipInfoFragment();
                    vipFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(vipFragment);
            }
        });

    }

    @Override
    protected void initView(View view) {
        // Every row id is resolved by name through ResourceUtils, so each name must exist in the
        // layout returned by layoutId.
        changePhoneLayout = (LinearLayout)view.findViewById(ResourceUtils.getWidgetId(context,"ll_change_phone"));
        changePwdLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_change_pwd"));
        authLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_auth"));
        giftLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_gift"));
        couponsLayout = (LinearLayout)view.findViewById(ResourceUtils.getWidgetId(context,"ll_coupons"));
        logoutLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_logout"));
        payLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_pay"));
        pointsLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_points"));
        eventLayout = (LinearLayout)view.findViewById(ResourceUtils.getWidgetId(context,"ll_event"));
        vipLayout = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context,"ll_vip"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_user_center");
    }

    @Override
    protected String logTag() {
        return UserCenterFragment.class.getSimpleName();
    }

    @Override
    protected void loadData() {

    }
}
