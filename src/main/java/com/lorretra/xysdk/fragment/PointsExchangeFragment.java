/*
 * Shows the user's points, the cached conversion ratio and the validity period, lets the user
 * exchange points for coins, and offers a button that opens a points detail page. Account data and
 * conversion info are fetched only when UserDataCache reports them stale. Each successful fetch
 * calls update(), which copies the cached values into the labels and caps the input; the two
 * fetches run independently, so update() can run twice. A text watcher previews the coin amount
 * and enables confirming. Each confirm opens a new dialog that sends the request and maps the
 * result code to a tip.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.PointsConvertResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.util.InputUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

public class PointsExchangeFragment extends PagedFragment {
    //fragment
    private IntegralDetailFragment billFragment;
    //views
    private TextView pointsText;// 积分文本
    private TextView ratioText;// 兑换比例文本
    private EditText pointInput;// 消费积分输入框
    private TextView xybText;// 逍遥币文本
    private TextView validDateText;// 有效期文本
    private TextView billBtn;// 账单按钮
    private TextView ensureBtn;// 确定按钮



    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_points");
    }

    @Override
    protected void loadData() {
        // 积分来自账户信息，未加载时先取
        if (UserDataCache.needUpdateAccount()) {
            // Only the success path is handled here. update() then shows the new points and
            // rebuilds the input cap from them.
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initView(View view) {
        pointsText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_point"));
        TextView ruleText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_rule"));
        TextView detailText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_detail"));
        ensureBtn = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_ensure"));
        ratioText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_ratio"));
        xybText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_xyb"));
        pointInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_point"));
        validDateText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_valid_date"));
        billBtn = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_bill"));
    }

    @Override
    protected void initData() {
        pointInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // Read as a double, so a digit string beyond int range (no filter is set
                    // until update() runs) does not throw.
                    double points = Double.parseDouble(s.toString());
                    // convertRatio points (one coin) is the smallest amount the page accepts. From
                    // there the preview is points / convertRatio, so 250 points at 100 shows 2.5
                    // before formatting. While the ratio is not loaded nothing is accepted.
                    if (UserDataCache.convertRatio > 0 && points >= UserDataCache.convertRatio) {
                        double xyb = points / UserDataCache.convertRatio;
                        xybText.setText(TextFormatter.getUnsignedAmount(xyb));
                        ensureBtn.setEnabled(true);
                    } else {
                        // Anything under the ratio previews 0 with confirm disabled; for example
                        // 99 points at ratio 100. This page shows 0 where the member exchange page
                        // shows 0.00.
                        xybText.setText("0");
                        ensureBtn.setEnabled(false);
                    }
                } else {
                    xybText.setText("0");
                    ensureBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        billBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily so repeated taps show the same detail page instead of a new one
                // each time.
                if(billFragment == null) {
                    billFragment = new IntegralDetailFragment();
                    billFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(billFragment);
            }
        });
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so nothing from an earlier one carries over.
                // Its text uses the input and the preview as displayed.
                CommonEnsureDialog dialog = new CommonEnsureDialog(getContext());
                dialog.show();
                dialog.getContentView().setText("是否消费" + pointInput.getText().toString() + "积分兑换" + xybText.getText().toString() + "个逍遥币？");
                dialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View param) {
                        dialog.dismiss();
                        // The amount is sent as the raw input text.
                        ServerApi.doExchangePoints(pointInput.getText().toString(), new ResultCallback<AccountResultBean>() {
                            @Override
                            public void onFailure(final int errorCode, String data) {
                                SdkState.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Error code 1 gets the network tip; any other code gets
                                        // the generic retry tip.
                                        if (1 == errorCode) {
                                            TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_network_connect_error");
                                        } else {
                                            TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_error_pls_try_again");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final AccountResultBean result) {
                                SdkState.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Result codes follow the inline labels. Only 0 calls
                                        // update() to re-read the cache; codes not listed get the
                                        // unknown-error tip.
                                        switch (result.getRc()) {
                                            case 0://success
                                                TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_success");
                                                update();
                                                break;
                                            case 2://not bind phone
                                                TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_no_bind_phone");
                                                break;
                                            case 3://points over limit
                                                TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_points_over_limit");
                                                break;
                                            case 5://account error
                                                TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_error_pls_contact_admin");
                                                break;
                                            default://unknown error
                                                TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_unknown_error");
                                                break;
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
        // The conversion info is fetched only when the cache reports it stale. Either way,
        // update() runs once the data is ready. On fetch failure it does not run: the error tip
        // shows, and the labels and the input limit stay unset.
        if (UserDataCache.needUpdateConvertInfo()) {
            ServerApi.getConvertInfo(new ResultCallback<PointsConvertResultBean>() {
                @Override
                public void onFailure(int errorCode, String data) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_unknown_error");
                        }
                    });
                }

                @Override
                public void onSuccess(PointsConvertResultBean result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });

                }
            });
        } else {
            // With fresh cached info the labels and input cap are filled at once, during initData.
            update();
        }

    }

    @Override
    public void updateData() {

    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    /**
     * Sets the points, validity and ratio text from UserDataCache; with ratio 100 the ratio label
     * reads 100 积分 = 1逍遥币. setFilters replaces the filter list, so each call swaps in a cap built
     * from the latest cached points.
     */
    private void update() {
        pointsText.setText(String.valueOf(UserDataCache.points));
        validDateText.setText("积分兑换所得逍遥币有效期" + UserDataCache.convertValidityTime + "个月");
        ratioText.setText(UserDataCache.convertRatio + " 积分 = 1逍遥币");
        pointInput.setFilters(new InputFilter[]{InputUtils.getMaxNumFilter(UserDataCache.points, 0)});
    }

    @Override
    protected String logTag() {
        // getSimpleName drops the package, so the tag is just PointsExchangeFragment.
        return PointsExchangeFragment.class.getSimpleName();
    }

}
