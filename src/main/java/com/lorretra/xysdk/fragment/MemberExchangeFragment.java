/*
 * Lets the user turn account points into coins at the cached ratio. loadData starts up to two
 * server fetches, for account data and for conversion info, each only when UserDataCache reports
 * it stale. The two callbacks share the loadingAccount and loadingConvert flags, so whichever
 * finishes last closes the loading view and then either fills the page through updateData or shows
 * an error tip. As the user types, a watcher previews the coin amount and enables the confirm
 * button. That button opens a dialog which, once accepted, sends the exchange request and maps the
 * server's result code to a tip.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.lorretra.xysdk.ui.view.LoadingView;

public class MemberExchangeFragment extends PagedFragment {
    //views
    private TextView backBtn;// 返回按钮
    private TextView titleText;// 标题文本
    private TextView ownValueText;// 我的积分文本
    private EditText input;// 输入框
    private TextView xybValueText;// 逍遥币文本
    private TextView infoText;// 有效期文本
    private TextView ensureBtn;// 确定按钮
    private LoadingView loadingView;

    /**
     * Each flag is true while its request is in flight. Each callback clears its own flag and acts
     * only if the other is clear, so when both requests run, only the last to finish closes the
     * loading view.
     */
    private boolean loadingAccount = false;
    private boolean loadingConvert = false;


    public static MemberExchangeFragment newInstance() {
        Bundle arguments = new Bundle();
        MemberExchangeFragment fragment = new MemberExchangeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_member_exchange");
    }

    @Override
    protected void loadData() {
        // The flag is set before the request is sent, so it is already true when the convert
        // branch and the final check below read it, even if the reply comes later.
        if (UserDataCache.needUpdateAccount()) {
            loadingAccount = true;
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onFailure(int errorCode, String data) {
                    // The callback's work is posted to the UI thread through SdkState.activity, so
                    // the views and both flags are changed on that one thread and the cross-checks
                    // between the two callbacks see each other's updates.
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingAccount = false;
                            // If the convert request is still pending, its callback closes the
                            // loading view instead. Only the last reply decides the outcome: a
                            // failure here followed by a successful convert reply still ends in
                            // updateData with no tip.
                            if (!loadingConvert) {
                                loadingView.dismiss();
                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(AccountResultBean accountResultBean) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingAccount = false;
                            if (!loadingConvert) {
                                loadingView.dismiss();
                                updateData();
                            }
                        }
                    });
                }
            });
        }
        // Same pattern as the account request, with the roles of the two flags swapped.
        if (UserDataCache.needUpdateConvertInfo()) {
            loadingConvert = true;
            ServerApi.getConvertInfo(new ResultCallback<PointsConvertResultBean>() {
                @Override
                public void onFailure(int errorCode, String data) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingConvert = false;
                            if (!loadingAccount) {
                                loadingView.dismiss();
                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(PointsConvertResultBean pointsConvertResultBean) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingConvert = false;
                            if (!loadingAccount) {
                                loadingView.dismiss();
                                updateData();
                            }
                        }
                    });
                }
            });
        }
        // Loading shows only when at least one request started; with a fresh cache the page is
        // filled at once.
        if (loadingAccount || loadingConvert) {
            loadingView.showLoading();
        } else {
            updateData();
        }
    }


    @Override
    protected void initView(View view) {
        backBtn = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        ownValueText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_own_value"));
        input = (EditText) view.findViewById(ResourceUtils.getWidgetId(context, "et_input"));
        xybValueText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_value"));
        infoText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_info"));
        ensureBtn = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_ensure"));
        loadingView = (LoadingView) view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberExchangeFragment.this);
                }
            }
        });
        titleText.setText(TextFormatter.getString(getContext(), "xy_title_member_exchange"));
        // Sets a smaller hint before the watcher is attached; see setEditHint.
        setEditHint();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // Read as a double, so a digit string beyond int range (no max filter is set
                    // until updateData runs) does not throw.
                    double points = Double.parseDouble(s.toString());
                    // convertRatio points (one coin) is the smallest exchange, and the preview is
                    // points / convertRatio. For example, 150 at 100 gives 1.5 before formatting.
                    if (UserDataCache.convertRatio > 0 && points >= UserDataCache.convertRatio) {
                        double xyb = points / UserDataCache.convertRatio;
                        xybValueText.setText(TextFormatter.getUnsignedAmount(xyb));
                        ensureBtn.setEnabled(true);
                    } else {
                        // Below the ratio, or while no ratio is loaded, the preview resets and
                        // confirming is blocked; for example 99 points at ratio 100 shows 0.00.
                        xybValueText.setText("0.00");
                        ensureBtn.setEnabled(false);
                    }
                } else {
                    xybValueText.setText("0.00");
                    ensureBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the same start state the watcher gives to empty input, because the watcher fires
        // only on a change.
        xybValueText.setText("0.00");
        ensureBtn.setEnabled(false);
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point text and the formatted preview are passed on exactly as displayed, so
                // the dialog repeats what the user sees.
                onShowEnsureDialog(input.getText().toString(), xybValueText.getText().toString());
            }
        });
    }

    /**
     * Created on the first confirm and kept for reuse; its ensure listener is replaced each time
     * it is shown.
     */
    private CommonEnsureDialog ensureDialog;

    @SuppressLint("SetTextI18n")
    private void onShowEnsureDialog(final String point, String xyb) {
        // An empty amount or preview opens no dialog.
        if (TextUtils.isEmpty(point) || TextUtils.isEmpty(xyb)) return;
        if (ensureDialog == null) {
            ensureDialog = new CommonEnsureDialog(getContext());
        }
        // A tap while the dialog is already open does nothing, so its text and listener are not
        // reset under the user.
        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            // The text asks whether to spend the given points for the given coins, and is set
            // after show().
            ensureDialog.getContentView().setText("是否消费" + point + "积分兑换" + xyb + "个逍遥币？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View dialogEnsureBtn) {
                    ensureDialog.dismiss();
                    // The view passed in is the dialog's own ensure button. It stays disabled
                    // until a reply arrives, and both callbacks enable it again.
                    dialogEnsureBtn.setEnabled(false);
                    ServerApi.doExchangePoints(point, new ResultCallback<AccountResultBean>() {
                        @Override
                        public void onFailure(final int errorCode, String s) {
                            SdkState.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Error code 1 gets the network tip; any other code gets the
                                    // generic retry tip.
                                    if (1 == errorCode) {
                                        TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_network_connect_error");
                                    } else {
                                        TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_error_pls_try_again");
                                    }
                                    dialogEnsureBtn.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final AccountResultBean accountResultBean) {
                            SdkState.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Result codes follow the inline labels. Only 0 refreshes the
                                    // page, through updateData re-reading the cache; any code not
                                    // listed falls to the unknown-error tip.
                                    switch (accountResultBean.getRc()) {
                                        case 0://success
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_success");
                                            updateData();
                                            break;
                                        case 2://not bind phone
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_no_bind_phone");
                                            break;
                                        case 3://points over limit
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_points_over_limit");
                                            break;
                                        case 5://account error
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_error_pls_contact_admin");
                                            break;
                                        default://unknown error
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                                            break;
                                    }
                                    dialogEnsureBtn.setEnabled(true);
                                }
                            });

                        }
                    });
                }
            });
        }

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updateData() {
        // Fills the page from UserDataCache. setFilters replaces any earlier filter list, so each
        // call swaps in a cap built from the current cached points, and after an exchange the cap
        // follows the cached balance.
        ownValueText.setText(String.valueOf(UserDataCache.points));
        input.setFilters(new InputFilter[]{InputUtils.getMaxNumFilter(UserDataCache.points, 0)});
        // For example, ratio 100 and validity 6 read as 100 积分 = 1 逍遥币 followed by a validity of
        // 6个月.
        infoText.setText(UserDataCache.convertRatio + " 积分 = 1 逍遥币，积分兑换所得逍遥币有效期" + UserDataCache.convertValidityTime + "个月");
    }


    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected String logTag() {
        return MemberExchangeFragment.class.getName();
    }

    private void setEditHint() {
        SpannableString spannableString = new SpannableString(TextFormatter.getString(getContext(), "xy_input_hint_integral"));
        // AbsoluteSizeSpan with true sizes in dp. It covers the whole string, so the hint alone is
        // drawn at 9dp without touching the size of typed text.
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.setHint(new SpannedString(spannableString));
    }
}
