/*
 * Shows one selectable payment-method row that highlights itself when checked and reports the
 * selection through ActionCheckListener. After XML inflation it walks its children to find the
 * check mark, label and icon by their string tags, then wires its own click to setChecked. A row
 * whose position is 2 does not check directly: it opens a drop-down PopupWindow listing pay types
 * 1 and 5 through PayActionAdapter. The row becomes checked, stores the chosen type in payMode and
 * tells the listener 2 only when one is picked. Every other position toggles its check mark and
 * background at once, and rebateMode chooses the orange (0) or green look.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.fragment.UserPayFragment;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

public class PayActionItemView extends RelativeLayout {
    /**
     * These are filled only by findTaggedViews from onFinishInflate, so a row built with a
     * constructor in code and never inflated has them null when setChecked or setRebateMode runs.
     */
    private ImageView payModeIcon, checkIcon;
    private TextView payModeText;
    /**
     * For the position-2 row this stays false while its popup is open and becomes true only in the
     * popup's click callback.
     */
    private boolean checked = false;

    private ActionCheckListener listener;
    /**
     * Stays -1 unless setPayMode is called, which here happens only when a type is picked in the
     * popup.
     */
    private int payMode = -1;

    /**
     * The value 2 switches click handling and setChecked to the popup path; the default -1 behaves
     * like any ordinary row.
     */
    private int position = -1;
    /**
     * Every value other than 0 is treated as green.
     */
    private int rebateMode = 1;//1是绿色，0是橙色

    public interface ActionCheckListener {
        /**
         * Receives this row's position for an ordinary row, or the constant 2 after a pick in the
         * popup.
         */
        void onActionChecked(int type);
    }

    public PayActionItemView(Context context) {
        super(context);
    }

    private void initView() {
        findTaggedViews(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 reopens the popup even when already checked, so another pay type can
                // be chosen; other rows ignore clicks once checked and are never unchecked by
                // their own click.
                if (!checked || position == 2) {
                    setChecked(true);
                }
            }
        });
    }

    public PayActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * 初始化view，寻找关心控件
     * */
    private void findTaggedViews(ViewGroup parent) {
        // Only leaf views are matched: a ViewGroup is descended into, but its own tag is never
        // compared. Each child's tag is cast to String, so any non-String tag throws a
        // ClassCastException.
        for (int index = 0; index < parent.getChildCount(); index++) {
            String tag = (String) parent.getChildAt(index).getTag();
            if (parent.getChildAt(index) instanceof ViewGroup) {
                findTaggedViews((ViewGroup) parent.getChildAt(index));
            } else {
                if (tag != null) {
                    // When several leaves carry the same tag, the last one reached depth-first
                    // wins.
                    if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_show_checked")))) {
                        checkIcon = (ImageView) parent.getChildAt(index);
                    }
                    if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_pay_mode_str")))) {
                        payModeText = (TextView) parent.getChildAt(index);
                    }
                    if (tag.equals(getResources().getString(ResourceUtils.getStringID(getContext(), "view_tag_pay_mode_ic")))) {
                        payModeIcon = (ImageView) parent.getChildAt(index);
                    }
                }
            }

        }
    }

    /*
     * 根据type获取对应iconId
     * */
    public int getIconIDByPayType(int type) {
        // Every type other than 1 or 5 yields 0.
        switch (type) {
            case 1:
                return ResourceUtils.getDrawableId(getContext(), "ic_pay_ali");
            case 5:
                return ResourceUtils.getDrawableId(getContext(), "ic_pay_union");
            default:
                return 0;
        }
    }

    /*
     * 其他支付方式
     * */
    public List<Integer> getOtherPayAction() {
        // The order here is the popup's row order, type 1 first and then 5, and a new list is
        // built on each call.
        List<Integer> types = new LinkedList<>();
        types.add(1);//1.支付宝支付
        types.add(5);//5.银联支付
        return types;
    }

    public int getPayMode() {
        return payMode;
    }

    /*
     * 获取对应类型的支付主题
     * */
    public String getStrPayType(int type) {
        // Types other than 1 and 5 get the empty label.
        String label = "";
        switch (type) {
            case 5:
                label = "银联支付";
                break;
            case 1:
                label = "支付宝支付";
                break;
        }
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tagged children exist only once inflation has finished, so the lookup and click wiring
        // run here rather than in the constructors.
        initView();
    }

    /*
     * 设置其他view的非选中状态，如果点击了其他支付，弹出对应popWindows
     * */
    public void setChecked(boolean checked) {
        // For position 2, repeated calls with true do not stop here, so each one builds and shows
        // a fresh popup; for every other row a call matching the current state does nothing and
        // notifies no one.
        if (checked == this.checked && position != 2) {
            return;
        }
        int rebateGreenBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_green_bg_shape");
        int rebateOrangeBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_orange_bg_shape");
        int normalBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_bg_shape");
        // This path never sets this.checked itself, so if the popup closes without a pick, the row
        // keeps its earlier state and the listener is not called.
        if (position == 2 && checked) {

            View contentView = LayoutInflater.from(getContext())
                    .inflate(ResourceUtils.getLayoutId(getContext(), "popup_dialog_pay_action"), null);
            // Width comes from a dimension resource and height wraps the list.
            final PopupWindow popup = new PopupWindow(contentView,
                    getContext().getResources()
                            .getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "new1600_common_padding_90")),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RecyclerView list = contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "channel_list_rv"));

            list.setLayoutManager(new LinearLayoutManager(getContext()));
            // The callback's position argument is the popup list index and is ignored; only
            // payType is used.
            PayActionAdapter payActionAdapter = new PayActionAdapter(
                    getOtherPayAction(),
                    new UserPayFragment.ActionClickListener() {
                        @Override
                        public void actionClick(int position, int payType) {
                            // Sets the field directly to skip the early return and the popup in
                            // setChecked, and shows the checked look here.
                            PayActionItemView.this.checked = true;
                            setPayMode(payType);
                            checkIcon.setVisibility(VISIBLE);
                            // Uses the rebateMode current at pick time, matching the colours of
                            // the else branch below.
                            setBackgroundResource(rebateMode == 0 ? rebateOrangeBg : rebateGreenBg);
                            payModeIcon.setVisibility(VISIBLE);
                            payModeIcon.setImageDrawable(getResources().getDrawable(getIconIDByPayType(payType)));
                            payModeText.setText(getStrPayType(payType));
                            popup.dismiss();
                            if (listener != null) {
                                // Reports the constant 2, not the position field.
                                listener.onActionChecked(2);
                            }
                        }
                    });
            popup.setOutsideTouchable(true);
            popup.setTouchable(true);
            list.setAdapter(payActionAdapter);
            // Anchors the popup below this row, pushed down by a dimension-resource offset.
            popup.showAsDropDown(PayActionItemView.this, 0,
                    getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "new1600_common_padding_4")));
        } else {
            // Unchecking takes this branch for every row, position 2 included; the listener hears
            // only about checks, never unchecks.
            this.checked = checked;
            if (checked) {
                checkIcon.setVisibility(VISIBLE);
                setBackgroundResource(rebateMode == 0 ? rebateOrangeBg : rebateGreenBg);
                if (listener != null) {
                    listener.onActionChecked(position);
                }
            } else {
                checkIcon.setVisibility(GONE);
                setBackgroundResource(normalBg);
            }
        }
    }

    public void setListener(ActionCheckListener listener) {
        this.listener = listener;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /*
     * 根据返利模式切换选中图标和背景
     * */
    public void setRebateMode(int rebateMode) {
        // Any mode other than 0 selects the green icon and background. The check icon image is
        // swapped even while it is hidden, and the background follows the current checked state,
        // so the change shows without re-checking.
        int rebateGreenBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_green_bg_shape");
        int rebateOrangeBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_orange_bg_shape");
        int normalBg = ResourceUtils.getDrawableId(getContext(), "xy_pay_item_bg_shape");
        int greenChoice = ResourceUtils.getDrawableId(getContext(), "ic_tag_green_choice");
        int orangeChoice = ResourceUtils.getDrawableId(getContext(), "ic_tag_orange_choice");
        this.rebateMode = rebateMode;
        checkIcon.setImageDrawable(getResources().getDrawable(rebateMode == 0 ? orangeChoice : greenChoice));
        if (checked) {
            setBackgroundResource(rebateMode == 0 ? rebateOrangeBg : rebateGreenBg);
        } else {
            setBackgroundResource(normalBg);
        }
    }

    /*
     * 适配器
     * */
    public class PayActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the list passed to the constructor; getItemCount and the bindings read it
         * directly.
         */
        List<Integer> payActions;
        private final UserPayFragment.ActionClickListener clickListener;

        @Override
        public int getItemCount() {
            return payActions.size();
        }

        public PayActionAdapter(List<Integer> payActions,
                                UserPayFragment.ActionClickListener clickListener) {
            this.payActions = payActions;
            this.clickListener = clickListener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter position is read once at bind time and captured, so the click reports
            // the index the row had when it was bound.
            final int adapterPosition = holder.getAdapterPosition();
            VendorViewHolder vendorViewHolder = (VendorViewHolder) holder;

            // Icon and label both come from the enclosing view's type lookups, so a type other
            // than 1 or 5 gets icon id 0 and an empty name.
            vendorViewHolder.icon.setImageDrawable(getResources().getDrawable(getIconIDByPayType(payActions.get(adapterPosition))));
            vendorViewHolder.icon.setVisibility(VISIBLE);
            vendorViewHolder.name.setText(getStrPayType(payActions.get(adapterPosition)));

            vendorViewHolder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.actionClick(adapterPosition, payActions.get(adapterPosition));
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Resolves the layout id through the outer view's context but inflates with the
            // parent's context, attaching later rather than at once.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceUtils.getLayoutId(PayActionItemView.this.getContext(),
                            "item_pay_action"), parent, false);
            return new VendorViewHolder(view);
        }
    }

    /**
     * Looks up its container, icon and name by resource-name ids once per holder, so binding only
     * sets content.
     */
    public static class VendorViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        LinearLayout container;

        public VendorViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(
                    view.getContext(), "container_vendor"));
            icon = (ImageView) view.findViewById(ResourceUtils.getWidgetId(view.getContext(), "iv_vendor"));
            name = (TextView) view.findViewById(ResourceUtils.getWidgetId(view.getContext(), "tv_vendor"));
        }
    }
}
