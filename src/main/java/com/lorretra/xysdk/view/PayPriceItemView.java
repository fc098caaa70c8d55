/*
 * Shows one selectable price row: the amount, the coins it buys plus any bonus, and a percentage
 * tag. The amount is either fixed text set through setPrice or typed into an EditText, and a click
 * checks the row only when that amount is above zero, telling PriceCheckListener the row's
 * position. The bonus comes from exactly one source in priority order: festival stages from
 * UserDataCache when rebateMode is 0 and the festival is valid, then first-payment doubling when
 * firstPaid is set, then the rebate percentage from setRebate. Views are found by their tags after
 * inflation, and setPrice, setRebate, setRebateMode and typing each re-run updateShownPrice.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.util.InputUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.math.BigDecimal;
import java.util.List;

public class PayPriceItemView extends RelativeLayout {
    /**
     * priceText and priceInput share one tag; which of them is filled depends on whether the
     * tagged view is an EditText.
     */
    private TextView priceText, coinText, rebateText, firstPaidText, rateText;
    private RelativeLayout rebateTagLayout;
    private EditText priceInput;

    private PriceCheckListener listener;
    private int rebateMode = 1;//1是绿色，0是橙色
    /**
     * Read only by updateShownPrice; setFirstPaid does not refresh, so the display changes at the
     * next updateShownPrice call.
     */
    private boolean firstPaid = false;

    private int position = -1;
    private ImageView checkIcon;
    /**
     * A percentage: 10 means a bonus of a tenth of the price.
     */
    float rebate = 0;
    private boolean checked = false;

    public interface PriceCheckListener {
        void onChecked(int position);
    }

    private void findTaggedViews(ViewGroup parent) {
        // Unlike PayActionItemView, a ViewGroup's own tag is also compared after its children are
        // searched, so a tagged layout such as the rebate tag container can be found.
        for (int index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) instanceof ViewGroup) {
                findTaggedViews((ViewGroup) parent.getChildAt(index));
            }
            String tag = (String) parent.getChildAt(index).getTag();
            if (tag != null) {
                if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_show_checked")))) {
                    checkIcon = (ImageView) parent.getChildAt(index);
                } else {
                    if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_rl_tag")))) {
                        rebateTagLayout = (RelativeLayout) parent.getChildAt(index);
                    } else if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_rl_tv")))) {
                        rateText = (TextView) parent.getChildAt(index);
                    } else if (tag.equals(
                            getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_show_coin")))) {
                        coinText = (TextView) parent.getChildAt(index);
                    } else if (tag
                            .equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_price")))) {
                        if (parent.getChildAt(index) instanceof EditText) {
                            priceInput = (EditText) parent.getChildAt(index);
                        } else {
                            priceText = (TextView) parent.getChildAt(index);
                        }
                    } else if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_show_rebate")))) {
                        rebateText = (TextView) parent.getChildAt(index);
                    }
                }
            }

        }
        // Runs at the end of every recursive call but always searches from this view, so each call
        // stores the same result; it is null when the layout lacks that id, which updateShownPrice
        // tolerates.
        firstPaidText = findViewById(ResourceUtils.getWidgetId(getContext(), "tv_tag_first_paid"));
    }

    private void initView() {
        findTaggedViews(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checked) {
                    setChecked(true);
                }
            }
        });
        if (priceInput != null) {
            priceInput.setFilters(new InputFilter[]{InputUtils.getMaxNumFilter(20000d, 0)});
            priceInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Refreshes on every edit, and emptying the field (getPrice then 0) unchecks
                    // the row so a zero-amount row does not stay selected.
                    updateShownPrice();
                    if (getPrice() == 0) {
                        setChecked(false);
                    }
                }
            });
        }
        // Needs rebateText, rateText and coinText to have been found, or updateShownPrice throws.
        updateShownPrice();
    }

    public PayPriceItemView(Context context) {
        super(context);
    }

    public PayPriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayPriceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getPrice() {
        // Non-empty fixed text wins over typed text, and "0" is used when both are absent or
        // empty: priceText "30" gives 30.0, while a null priceText with an empty input gives 0.0.
        return Float.parseFloat(
                priceText != null && !priceText.getText().toString().isEmpty()
                        ? priceText.getText().toString()
                        : priceInput != null && !priceInput.getText().toString().isEmpty() ?
                        priceInput.getText().toString() : "0");
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFirstPaid() {
        return firstPaid;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setChecked(boolean checked) {
        int rebateGreenBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_green_bg_shape");
        int rebateOrangeBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_orange_bg_shape");
        int normalBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_bg_shape");
        // Checking is refused for a non-positive amount before the equality test, while unchecking
        // is always allowed.
        if (checked && getPrice() <= 0) {
            return;
        }
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        if (checked) {
            checkIcon.setVisibility(VISIBLE);
            setBackgroundResource(rebateMode == 0 ? rebateOrangeBg : rebateGreenBg);
            if (listener != null) {
                // Only a check notifies the listener; unchecking is silent.
                listener.onChecked(position);
            }
        } else {
            checkIcon.setVisibility(GONE);
            setBackgroundResource(normalBg);
        }
    }

    public void setFirstPaid(boolean firstPaid) {
        this.firstPaid = firstPaid;
    }

    public void setListener(PriceCheckListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrice(int price) {
        // Rows with a typed amount ignore setPrice, since they have no priceText.
        if (priceText == null) {
            return;
        }
        // The int becomes plain text, so 30 is written as "30" and read back by getPrice as 30.0.
        priceText.setText(price + "");
        updateShownPrice();
    }

    /*
     * 设置涨幅比例并刷新显示
     * */
    public void setRebate(float rebate) {
        this.rebate = rebate;
        updateShownPrice();
    }

    public void setRebateMode(int rebateMode) {
        // Stored before updateShownPrice runs, so the text colour and the festival-branch test
        // already use the new mode; every value other than 0 means green.
        this.rebateMode = rebateMode;
        int rebateGreenBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_green_bg_shape");
        int rebateOrangeBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_orange_bg_shape");
        int normalBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_bg_shape");
        int greenChoice = ResourceUtils.getDrawableId(getContext(), "ic_tag_green_choice");
        int orangeChoice = ResourceUtils.getDrawableId(getContext(), "ic_tag_orange_choice");
        updateShownPrice();
        if (rebateMode == 0) {
            checkIcon.setImageDrawable(getResources().getDrawable(orangeChoice));
        } else {
            checkIcon.setImageDrawable(getResources().getDrawable(greenChoice));
        }
        if (checked) {
            setBackgroundResource(rebateMode == 0 ? rebateOrangeBg : rebateGreenBg);
        } else {
            setBackgroundResource(normalBg);
        }
    }

    /*
     * 转为去掉末尾0的字符串
     * */
    public static String convertRate2Decimal(float rate) {
        // Zero returns "0" directly without formatting. stripTrailingZeros with toPlainString
        // turns a value such as 3.50 into 3.5 and 300.00 into 300 instead of 3E+2.
        if (rate == 0) {
            return "0";
        }
        BigDecimal decimal = new BigDecimal(TextFormatter.getUnsignedAmount(rate));
        return decimal.stripTrailingZeros().toPlainString();
    }

    private float getRealRebate() {
        // With no stage list there is no festival bonus.
        if (UserDataCache.festivalRebateStages == null) {
            return 0;
        }
        int maxMoney = 0;
        float rate = 0;
        // Example: stages [0, 10000) at 5 and [10000, 50000) at 10; price 30 gives 3000, which
        // falls in the first stage, so 5 is returned.
        for (RebateResultBean.Stage stage : UserDataCache.festivalRebateStages) {
            maxMoney = Math.max(maxMoney, stage.getMaxmoney());
            rate = Math.max(rate, stage.getRebateratio());
            // Stage bounds are compared against the price times 100; the lower bound is inclusive
            // and the upper exclusive.
            if (getPrice() * 100 >= stage.getMinmoney()
                    && getPrice() * 100 < stage.getMaxmoney()) {
                return stage.getRebateratio();
            }
        }
        // Reached only when no stage matched, so maxMoney and rate hold the largest values over
        // all stages: in the example above, price 600 gives 60000, which is at least 50000, so 10
        // is returned. An empty list leaves both at 0 and returns 0.
        if (getPrice() * 100 >= maxMoney) {
            return rate;
        }
        return 0;
    }

    public void updateShownPrice() {
        if (firstPaidText!= null) {
            firstPaidText.setVisibility(INVISIBLE);
        }
        // The label is reset on each refresh.
        rebateText.setText("逍遥币");
        int orangeColor = getResources().getColor(ResourceUtils.getColorId(getContext(), "xy_pay_item_orange"));
        int greenColor = getResources().getColor(ResourceUtils.getColorId(getContext(), "xy_pay_item_green"));
        // The tag colour follows rebateMode in every branch.
        rateText.setTextColor(rebateMode == 0 ? orangeColor : greenColor);
        rateText.setVisibility(VISIBLE);
        // The festival branch outranks firstPaid and the rebate field, both of which are ignored
        // here.
        if (rebateMode == 0 && !UserDataCache.isFestivalRebateInvalid()) {
            float realRebate = getRealRebate();
            // Example: price 200 with a stage ratio of 8 gives a bonus of 200 × 0.08 = 16 and the
            // tag "+8%".
            if (realRebate > 0 && getPrice() > 0) {
                coinText.setText(convertRate2Decimal(getPrice()) + " + " +
                        convertRate2Decimal(getPrice() * (realRebate / 100)));
                rateText.setText("+" + convertRate2Decimal(realRebate) + "%");
                rebateTagLayout.setVisibility(VISIBLE);
            } else {
                coinText.setText(convertRate2Decimal(getPrice()));
                rebateTagLayout.setVisibility(GONE);
            }
        } else if (firstPaid) {
            // The first-payment bonus equals the price, so 50 is shown as 50 + 50.
            coinText.setText(convertRate2Decimal(getPrice()) + " + "
                    + convertRate2Decimal(getPrice()));
            // When the dedicated first-paid label exists it replaces the rebate tag; otherwise the
            // rebate tag is shown instead.
            if (firstPaidText != null) {
                firstPaidText.setVisibility(VISIBLE);
                rebateTagLayout.setVisibility(GONE);
            } else {
                rebateTagLayout.setVisibility(VISIBLE);
            }
        } else {
            // Example: price 30 with rebate 10 gives a bonus of 30 × 0.1 = 3 and the tag "+10%"; a
            // zero rebate or zero price shows only the amount and hides the tag.
            if (rebate > 0 && getPrice() > 0) {
                coinText.setText(convertRate2Decimal(getPrice()) + " + "
                        + convertRate2Decimal(getPrice() * (rebate / 100)));
                rateText.setText("+" + convertRate2Decimal(rebate) + "%");
                rebateTagLayout.setVisibility(VISIBLE);
            } else {
                coinText.setText(convertRate2Decimal(getPrice()));
                rebateTagLayout.setVisibility(GONE);
            }
        }
    }
}
