/*
 * Collects the startup popups: level-up, recharge activity, activity image and gift coupons.
 * initData, guarded to run once, sends four server requests. Every success or failure callback
 * marks its request done and calls checkAllRequestStatus. When the last of the four finishes, that
 * method builds the fragment list in a fixed order and starts PopupManageActivity if the list is
 * non-empty. The list is exposed through getLstFragments.
 */
package com.lorretra.xysdk.tools;

import android.content.Intent;
import android.text.TextUtils;

import com.lorretra.xysdk.activity.PopupManageActivity;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.ActivityDescBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponPresenterInfo;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.fragment.ActivityPopupFragment;
import com.lorretra.xysdk.fragment.CouponReceiveFragment;
import com.lorretra.xysdk.fragment.LevelUpDialog;
import com.lorretra.xysdk.fragment.PagedFragment;
import com.lorretra.xysdk.fragment.RechargePopupFragment;
import com.lorretra.xysdk.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PopupManage {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PopupManage instance;
    private final ArrayList<PagedFragment> fragments = new ArrayList<>();
    private LevelUpBaseBean.Info levelUpInfo;
    private ActivityDescBean.Info rechargeInfo;
    private ActivityDescBean.Info shotInfo;
    private final List<CouponBaseBean> coupons = new ArrayList<>();
    /**
     * Set on the first initData call and never cleared, so the requests run at most once per
     * process.
     */
    private boolean dataRequested = false;

    /**
     * A failed request still sets its flag. This way one failure does not stop the other popups
     * from being shown.
     */
    private boolean levelUpDone = false;
    private boolean rechargeDone = false;
    private boolean shotDone = false;
    private boolean couponsDone = false;

    private PopupManage() {

    }

    private void checkAllRequestStatus() {
        // Only the callback that completes the fourth request passes this check; earlier callbacks
        // do nothing.
        if (levelUpDone && rechargeDone && shotDone && couponsDone) {
            // Cleared first so that a rebuild never keeps stale entries.
            fragments.clear();
            if (levelUpInfo != null) {
                fragments.add(LevelUpDialog.newInstance(levelUpInfo));
            }
            if (SdkState.isRechargeModeEnable() && rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.getUrl())) {
                // Shown only when recharge mode is on, a URL exists, and the preference helper
                // allows another display today under the server's display count, keyed by the URL.
                if (PreferenceHelper.needShowPopupWindowToday(SdkState.activity, rechargeInfo.getUrl(), rechargeInfo.getDisplaycount())) {
                    fragments.add(RechargePopupFragment.newInstance(rechargeInfo.getUrl()));
                }
            }
            if (shotInfo != null && !TextUtils.isEmpty(shotInfo.getImageurl()) && !TextUtils.isEmpty(shotInfo.getLink())) {
                // The limit is fixed at 9999 and keyed by the image URL.
                if (PreferenceHelper.needShowPopupWindowToday(SdkState.activity, shotInfo.getImageurl(), 9999)) {
                    fragments.add(ActivityPopupFragment.newInstance(shotInfo.getImageurl(), shotInfo.getLink(), shotInfo.getDisplaytime()));
                }
            }
            if (coupons.size() > 0) {
                fragments.add(CouponReceiveFragment.newInstance(coupons));
            }
            // The activity is started only when there is at least one popup to show.
            if (!fragments.isEmpty()) {
                Intent intent = new Intent(SdkState.activity, PopupManageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SdkState.activity.startActivity(intent);
            }
        }
    }

    public static PopupManage getInstance() {
        if (instance == null) {
            instance = new PopupManage();
        }
        return instance;
    }

    private void requestActivityRechargeInfo() {
        ServerApi.getActivityRecharge(new ResultCallback<ActivityDescBean>() {

            @Override
            public void onFailure(int code, String reason) {
                rechargeDone = true;
                checkAllRequestStatus();
            }


            @Override
            public void onSuccess(ActivityDescBean activityDescBean) {
                rechargeInfo = activityDescBean.getActivity();
                rechargeDone = true;
                checkAllRequestStatus();
            }
        });

    }

    private void requestActivityShotInfo() {
        ServerApi.getActivityShotInfo(new ResultCallback<ActivityDescBean>() {
            @Override
            public void onFailure(int code, String reason) {
                shotDone = true;
                checkAllRequestStatus();
            }


            @Override
            public void onSuccess(ActivityDescBean activityDescBean) {
                shotInfo = activityDescBean.getActivity();
                shotDone = true;
                checkAllRequestStatus();
            }
        });
    }

    private void requestCouponsInfo() {
        ServerApi.getPresenterCouponsInfo(new ResultCallback<CouponPresenterInfo>() {
            @Override
            public void onFailure(int code, String reason) {
                couponsDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(CouponPresenterInfo data) {
                // Each ticket is added count times. For example, A with count 2 and B with count 1
                // gives [A, A, B], and a count of 0 adds nothing.
                coupons.clear();
                if (data != null && data.getPresenttickets() != null) {
                    List<CouponPresenterInfo.Info> presentTickets = data.getPresenttickets();
                    for (int i = 0 ; i < presentTickets.size(); i ++) {
                        CouponPresenterInfo.Info info =  presentTickets.get(i);
                        for(int j = 0; j < info.getCount(); j++) {
                            coupons.add(info.getTicket());
                        }
                    }
                }
                couponsDone = true;
                checkAllRequestStatus();
            }
        });
    }

    private void requestLevelUpInfo() {
        ServerApi.getLevelUp(new ResultCallback<LevelUpBaseBean>() {
            @Override
            public void onFailure(int code, String reason) {
                levelUpDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(LevelUpBaseBean levelUpBaseBean) {
                // A null bean leaves levelUpInfo as it was, so no level-up popup is added unless
                // it was already set.
                if (levelUpBaseBean != null) {
                    levelUpInfo = levelUpBaseBean.getLevelup();
                }
                levelUpDone = true;
                checkAllRequestStatus();
            }
        });
    }

    /**
     * Returns the live list, not a copy, as built by checkAllRequestStatus.
     */
    public ArrayList<PagedFragment> getLstFragments() {
        return fragments;
    }

    public void initData() {
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        // The order in which requests are sent does not affect the popup order, which is fixed in
        // checkAllRequestStatus.
        requestLevelUpInfo();
        requestActivityRechargeInfo();
        requestActivityShotInfo();
        requestCouponsInfo();
    }

}
