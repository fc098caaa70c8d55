/*
 * Builds the recharge page: the current balance, two rebate tabs, a grid of preset amounts, a
 * custom amount entry, level and monthly rebate tips, and a recharge button that opens a
 * confirmation RechargeFragment. Shared state is tabIndex and the adapter's selected position,
 * where a position equal to the adapter count means the custom entry. The adapter is created in
 * initData, and every rebate, tab and custom-mode helper reads it, so none of them may run before
 * initData. loadData fetches rebate, level and account data and repaints on the UI thread through
 * SdkState.activity. updateData repaints from UserDataCache alone.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.RechargeAdapter;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.callback.Refreshable;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.AboutXybDialog;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.lorretra.xysdk.util.InputUtils;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.Arrays;

public class RechargeFragment2 extends PagedFragment {

    private RelativeLayout titleContainer;
    private TextView backButton;
    private TextView titleText;
    private LinearLayout aboutButton;
    private TextView amountText;
    private LinearLayout tabContainer;
    private RelativeLayout xybTab;
    private ImageView xybTabIcon;
    private TextView xybTabText;
    private View xybIndicator;
    private RelativeLayout monthTab;
    private ImageView monthTabIcon;
    private TextView monthTabText;
    private View monthIndicator;
    private MyGridView amountGrid;
    private LinearLayout customContainer;
    private EditText customAmountInput;
    private LinearLayout customHint;
    private TextView customXybText;
    private TextView rebateText;
    private TextView tipsText;
    private LinearLayout tipsInfoLayout;
    private TextView levelText;
    private TextView monthRebateText;
    private TextView monthRebateStatusText;
    private TextView rechargeButton;

    private Refreshable listener;
    private RechargeAdapter amountAdapter;
    private RechargeFragment confirmFragment;
    private AboutXybDialog aboutDialog;
    private boolean showTitle;

    /**
     * 0 is the xyb tab (orange), 1 is the monthly tab (blue); the value goes to the adapter as its
     * rebate mode and to the confirmation fragment.
     */
    private int tabIndex = 0;

    /**
     * Preset grid items in display order; the custom entry sits at the position just after the
     * last one.
     */
    private static final Integer[] PRESET_AMOUNTS = {20, 100, 300, 500, 1000, 2000};

    /**
     * UserDataCache.xyMoney counts hundredths, so 2550 becomes 25.5 before formatting; zero or a
     * negative value is shown as 0.
     */
    private String getAmount() {
        int value = UserDataCache.xyMoney;
        double amount = 0;
        if (value > 0) {
            amount = (double) value / 100;
        }
        return TextFormatter.getUnsignedAmount(amount);
    }

    @SuppressLint("SetTextI18n")
    private void updateTipsUI() {
        // performClick runs the month tab listener, which sets tabIndex to 1 and repaints, before
        // the tab bar is hidden, so the user stays on the monthly tab with no way back. This only
        // works after initData has set the listeners.
        if (UserDataCache.isFestivalRebateInvalid()) {
            monthTab.performClick();
            tabContainer.setVisibility(View.GONE);
            tipsText.setVisibility(View.INVISIBLE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
        }
        // The tips row appears only when a level is cached, both counters are non-negative and
        // SdkState enables it. privilegeUsed of 0 hides the status text but keeps its space
        // (INVISIBLE).
        if (UserDataCache.level != null && UserDataCache.monthRechargeRebate >= 0
                && UserDataCache.privilegeUsed >= 0 && SdkState.levelTipsEnabled) {
            tipsInfoLayout.setVisibility(View.VISIBLE);
            levelText.setText("V" + UserDataCache.level);
            monthRebateText.setText("+" + UserDataCache.monthRechargeRebate + "%");
            monthRebateStatusText.setVisibility(UserDataCache.privilegeUsed == 0
                    ? View.INVISIBLE : View.VISIBLE);
        } else {
            tipsInfoLayout.setVisibility(View.GONE);
        }
    }

    public static RechargeFragment2 newInstance(boolean showTitle) {
        Bundle args = new Bundle();
        args.putBoolean("showTitle", showTitle);
        RechargeFragment2 fragment = new RechargeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog is built on first use and reused; the isShowing check stops repeated taps from
     * reshowing an open dialog.
     */
    private void onShowAboutDialog() {
        if (aboutDialog == null) {
            aboutDialog = new AboutXybDialog(getContext());
        }
        if (!aboutDialog.isShowing()) {
            aboutDialog.show();
        }
    }

    /**
     * Selecting the entry recomputes from the current input text. Deselecting passes null, which
     * updateCustomUI turns into "0", so the xyb and rebate labels fall back to their zero-amount
     * values. On a grid click the selected position has already moved to a preset, so
     * updateBtnStatus leaves the button enabled.
     */
    private void selectCustomContainer(boolean select) {
        if (select) {
            customContainer.setBackgroundResource(
                    ResourceUtils.getDrawableId(context, "xy_common_item_selected_shape"));
            customHint.setVisibility(View.INVISIBLE);
            updateCustomUI(customAmountInput.getText().toString());
            customAmountInput.setVisibility(View.VISIBLE);
            customAmountInput.requestFocus();
        } else {
            customContainer.setBackgroundResource(
                    ResourceUtils.getDrawableId(context, "xy_common_item_normal_shape"));
            customHint.setVisibility(View.VISIBLE);
            updateCustomUI(null);
            customAmountInput.setVisibility(View.INVISIBLE);
            customAmountInput.clearFocus();
        }
    }

    private void updateAccountUI() {
        amountText.setText(getAmount());
    }

    /**
     * customAmount must be a digit string; an empty or non-numeric value makes parseInt throw, so
     * callers change empty to "0" first.
     */
    private void updateAmountAndRebate(String customAmount) {
        updateCustomXyb(customAmount);
        // The string has already been through updateCustomXyb, so the rebate rate here is looked
        // up for the same amount.
        int amount = Integer.parseInt(customAmount);
        updateRebateUI(amountAdapter.getRebateRate(amount));
    }

    private void updateBtnStatus(String amount) {
        // Only the custom entry decides the button state from text; a preset selection is enabled
        // by the grid click itself.
        if (isCustomMode()) {
            rechargeButton.setEnabled(!TextUtils.isEmpty(amount) && !"0".equals(amount));
        }
    }

    private void updateCustomUI(String customAmount) {
        // Null or empty input is treated as "0", which disables the button in custom mode and
        // shows rebate and xyb for zero.
        if (TextUtils.isEmpty(customAmount)) {
            customAmount = "0";
        }
        updateBtnStatus(customAmount);
        updateAmountAndRebate(customAmount);
    }

    @SuppressLint("SetTextI18n")
    private void updateCustomXyb(String customAmount) {
        // The adapter looks up the rate for the amount, then turns rate and amount into the coin
        // text shown after the "xy_xyb" label.
        int amount = "".equals(customAmount) ? 0 : Integer.parseInt(customAmount);
        float rebateRate = amountAdapter.getRebateRate(amount);
        String cashback = amountAdapter.getAvailableCoin(rebateRate, amount);
        customXybText.setText(TextFormatter.getString(context, "xy_xyb") + "：" + cashback);
    }

    @SuppressLint("SetTextI18n")
    private void updateRebateUI(float rebate) {
        // A zero rate hides the label entirely. Otherwise it is tinted for the current tab; for
        // example, rate 5.0 is shown as " 5.0 %".
        if (rebate == 0) {
            rebateText.setVisibility(View.GONE);
            return;
        }
        int xyb = ResourceUtils.getColorID(context, "xy_common_orange");
        int month = ResourceUtils.getColorID(context, "xy_common_blue");
        rebateText.setTextColor(context.getResources().getColor(tabIndex == 0 ? xyb : month));
        rebateText.setVisibility(View.VISIBLE);
        rebateText.setText(" " + rebate + " %");
    }

    /**
     * Repaints both tabs from tabIndex, switches the adapter's rebate mode and redraws the grid.
     * It then recomputes the rebate label for the custom text, or for 0 when a preset is selected.
     */
    private void updateTab() {
        boolean rechargeXyb = tabIndex == 0;
        int xyb = ResourceUtils.getColorID(context, "xy_common_orange");
        int month = ResourceUtils.getColorID(context, "xy_common_blue");
        int gray = ResourceUtils.getColorID(context, "xy_light_gray");
        xybTabIcon.setVisibility(rechargeXyb ? View.VISIBLE : View.INVISIBLE);
        monthTabIcon.setVisibility(rechargeXyb ? View.INVISIBLE : View.VISIBLE);
        xybTabText.setTextColor(getResources().getColor(rechargeXyb ? xyb : gray));
        monthTabText.setTextColor(getResources().getColor(rechargeXyb ? gray : month));
        xybIndicator.setVisibility(rechargeXyb ? View.VISIBLE : View.INVISIBLE);
        monthIndicator.setVisibility(rechargeXyb ? View.INVISIBLE : View.VISIBLE);
        amountAdapter.setRebateMode(tabIndex);
        amountAdapter.notifyDataSetChanged();
        String customAmount = isCustomMode()
                ? customAmountInput.getText().toString() : "0";
        customAmount = TextUtils.isEmpty(customAmount) ? "0" : customAmount;
        updateAmountAndRebate(customAmount);
    }

    @Override
    protected String logTag() {
        return RechargeFragment2.class.getName();
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_recharge");
    }

    @Override
    protected void getParameter(Bundle bundle) {
        showTitle = bundle.getBoolean("showTitle");
    }

    @Override
    protected void initView(View rootView) {
        titleContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "container_title"));
        backButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        aboutButton = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_about"));
        amountText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        tabContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "container_tab"));
        xybTab = (RelativeLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "tab_xyb_recharge"));
        xybTabIcon = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "iv_tab_xyb_recharge"));
        xybTabText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_recharge"));
        xybIndicator = rootView.findViewById(ResourceUtils.getWidgetId(context, "indicator_xyb_recharge"));
        monthTab = (RelativeLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "tab_month_recharge"));
        monthTabIcon = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "iv_tab_month_recharge"));
        monthTabText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_month_recharge"));
        monthIndicator = rootView.findViewById(ResourceUtils.getWidgetId(context, "indicator_month_recharge"));
        amountGrid = (MyGridView) rootView.findViewById(ResourceUtils.getWidgetId(context, "gv_recharge"));
        customContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "container_custom"));
        customAmountInput = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(context, "et_custom_amount"));
        customHint = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "view_custom"));
        customXybText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_custom_xyb"));
        rebateText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
        tipsText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tips"));
        tipsInfoLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "tips_info"));
        levelText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_level"));
        monthRebateText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_month_rebate"));
        monthRebateStatusText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_month_rebate_status"));
        rechargeButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_recharge"));
    }

    @Override
    protected void initData() {
        // The back button is only wired when the title bar is shown.
        titleContainer.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentChangeListener != null) {
                        fragmentChangeListener.onFragmentHide(RechargeFragment2.this);
                    }
                }
            });
            titleText.setText(TextFormatter.getString(getContext(), "xy_title_xyb_recharge"));
        }
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAboutDialog();
            }
        });
        updateAccountUI();
        xybTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != 0) {
                    tabIndex = 0;
                    updateTab();
                }
            }
        });
        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 != tabIndex) {
                    tabIndex = 1;
                    updateTab();
                }
            }
        });
        // From this point the helpers that read amountAdapter become callable, which is why
        // updateTab and the other listeners are set after it.
        amountAdapter = new RechargeAdapter(Arrays.asList(PRESET_AMOUNTS), context);
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amountAdapter.setSelectedPosition(position);
                rechargeButton.setEnabled(true);
                selectCustomContainer(false);
            }
        });
        // Sets the initial tab colours and the rebate label for amount 0; the next call fills the
        // custom xyb text for 0.
        updateTab();
        updateCustomXyb("0");

        customContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCustomMode();
                selectCustomContainer(true);
            }
        });
        customAmountInput.setFilters(new InputFilter[]{InputUtils.getMaxNumFilter(20000.0, 0)});
        customAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped here because afterTextChanged handles every change,
                // including the empty case (as "0"). A non-empty edit is therefore recomputed
                // twice.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                updateCustomUI(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCustomUI(s.toString());
            }

        });
        customAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only restyles the entry and marks custom mode; it does not
                // recompute. Leaving custom mode is handled by the grid click.
                if (hasFocus) {
                    customContainer.setBackgroundResource(ResourceUtils.getDrawableId(
                            context, "xy_common_item_selected_shape"));
                    customHint.setVisibility(View.INVISIBLE);
                    setCustomMode();
                }
            }
        });

        // Stays disabled until a preset is tapped or a non-empty custom amount other than "0" is
        // typed.
        rechargeButton.setEnabled(false);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    String level = UserDataCache.level;
                    // In custom mode the raw input text is parsed. This relies on the button being
                    // enabled only when updateBtnStatus saw non-empty text.
                    int amount = isCustomMode() ? Integer.parseInt(
                            customAmountInput.getText().toString()) : amountAdapter.getSelectAmount();
                    float rebate = amountAdapter.getRebateRate(amount);
                    boolean isVipInvalid = UserDataCache.privilegeUsed == 0;
                    // The confirmation page is created once, one page index deeper and sharing
                    // this fragment's listener. Later taps reuse it by resetting its config and
                    // refreshing it.
                    if (confirmFragment == null) {
                        confirmFragment = RechargeFragment.newInstance(
                                level, tabIndex, amount, rebate);
                        confirmFragment.setIndex(getIndex() + 1);
                        confirmFragment.setFragmentChangeListener(fragmentChangeListener);
                    } else {
                        confirmFragment.setCfg(level, tabIndex, amount, rebate, isVipInvalid);
                        confirmFragment.updateData();
                    }
                    fragmentChangeListener.onFragmentShow(confirmFragment);
                }
            }
        });
    }

    // The custom amount entry counts as the position right after the preset items
    boolean isCustomMode() {
        // setCustomMode writes this sentinel position; a grid click replaces it with a preset
        // position.
        return amountAdapter.getSelectedPosition() == amountAdapter.getCount();
    }

    @Override
    protected void loadData() {
        // Widget and adapter references are still null before the view is set up, so nothing is
        // fetched or repainted.
        if (!viewInitialized) {
            return;
        }
        // The callbacks post their UI work through SdkState.activity.runOnUiThread. On a rebate
        // fetch success the grid, the tips and the optional Refreshable are refreshed; on failure
        // the current UI is left unchanged.
        ServerApi.getRechargeRebate(new ResultCallback<RebateResultBean>() {
            @Override
            public void onSuccess(RebateResultBean data) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        amountAdapter.notifyDataSetChanged();
                        updateTipsUI();
                        if (listener != null) {
                            listener.onRefreshTag();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });

        // Level and account data are fetched only when UserDataCache reports them as stale.
        if (UserDataCache.needUpdateLevelInfo()) {
            ServerApi.getLevelInfo(new ResultCallback<LevelResultBean>() {
                @Override
                public void onSuccess(LevelResultBean data) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            amountAdapter.notifyDataSetChanged();
                            updateTipsUI();
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        }

        if (UserDataCache.needUpdateAccount()) {
            ServerApi.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean data) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAccountUI();
                            updateTipsUI();
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }
        // If the custom entry is still selected, focus goes back to its input, and the focus
        // listener re-highlights the container.
        if (amountAdapter != null && customAmountInput != null) {
            if (isCustomMode()) {
                customAmountInput.requestFocus();
            }
        }
    }

    void setCustomMode() {
        // The position one past the last preset marks the custom entry as selected.
        amountAdapter.setSelectedPosition(amountAdapter.getCount());
    }

    @Override
    public void updateData() {
        updateTipsUI();
        updateAccountUI();
        String amount = customAmountInput.getText().toString();
        updateAmountAndRebate(TextUtils.isEmpty(amount) ? "0" : amount);
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }
}
