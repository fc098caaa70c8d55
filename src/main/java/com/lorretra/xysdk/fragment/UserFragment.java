/*
 * Account-centre page whose rows either push a child page (member, bill, coupons, lucky draw)
 * through fragmentChangeListener at getIndex() + 1, or open a dialog (bind or change phone,
 * real-name auth, change password). The dialogs are held in fields and created on first tap. The
 * fragment passes itself as the listener to most of those dialogs. Their callbacks refresh the
 * auth and phone labels here, or chain into the cancel-account, retrieve-password and logout
 * flows. loadData only refreshes the coupon count, taken from UserDataCache when cached and
 * otherwise from ServerApi. updateData does nothing, so labels change only in initData and in
 * those callbacks.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.AccountActionListener;
import com.lorretra.xysdk.callback.AccountExitListener;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.AuthDialog;
import com.lorretra.xysdk.ui.view.BaseAlertDialog;
import com.lorretra.xysdk.ui.view.BindPhoneDialog;
import com.lorretra.xysdk.ui.view.CancelAccountDialog;
import com.lorretra.xysdk.ui.view.ChangePasswordDialog;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;
import com.lorretra.xysdk.ui.view.RetrievePasswordDialog;
import com.lorretra.xysdk.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The three callback interfaces let this fragment hand itself to its dialogs through
 * setListener(this). Their methods below are how those dialogs report back.
 */
public class UserFragment extends PagedFragment implements AccountActionListener,
        AuthListener, AccountExitListener {

    private LinearLayout userContainer;
    private TextView userName;
    private LinearLayout memberContainer;
    private TextView luckDrawButton;
    private LinearLayout phoneContainer;
    private TextView phoneNumber;
    private LinearLayout billContainer;
    private LinearLayout authContainer;
    private TextView authStatus;
    private LinearLayout passwordContainer;
    private LinearLayout couponsContainer;
    private TextView couponsCount;
    private LinearLayout backContainer;
    private LinearLayout exitContainer;

    /**
     * Child pages are created on first tap and kept, so repeated taps reuse one instance at the
     * same index.
     */
    private LuckyDrawFragment luckDrawFragment;
    private BillFragment billFragment;
    private CouponFragment couponsFragment;
    private MemberFragment memberFragment;

    /**
     * Each dialog is built lazily and kept for the life of the fragment. Its isShowing check stops
     * a second tap from showing it twice.
     */
    private BindPhoneDialog bindPhoneDialog;
    private ChangePhoneDialog changePhoneDialog;
    private AuthDialog authDialog;
    private ChangePasswordDialog changePasswordDialog;
    private RetrievePasswordDialog retrievePasswordDialog;
    private CancelAccountDialog cancelAccountDialog;

    /**
     * The arguments bundle is left empty. Pending page names reach this fragment through the base
     * class's nextPages field, which onClickMember forwards.
     */
    public static UserFragment newInstance() {
        Bundle args = new Bundle();
        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle savedInstanceState) {
        super.getParameter(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // Ids are resolved by name through ResourceUtils, so every name must exist in the
        // xy_fragment_user layout.
        userContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_user"));
        userName = view.findViewById(ResourceUtils.getWidgetId(context, "tv_user_name"));
        memberContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_member"));
        luckDrawButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_luck_draw"));
        phoneContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_phone"));
        phoneNumber = view.findViewById(ResourceUtils.getWidgetId(context, "tv_phone_number"));
        billContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_bill"));
        authContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_auth"));
        authStatus = view.findViewById(ResourceUtils.getWidgetId(context, "tv_auth"));
        passwordContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_password"));
        couponsContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_coupons"));
        couponsCount = view.findViewById(ResourceUtils.getWidgetId(context, "tv_coupons_count"));
        backContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_back"));
        exitContainer = view.findViewById(ResourceUtils.getWidgetId(context, "container_exit"));
    }

    @Override
    protected void initData() {
        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUser();
            }
        });
        // The username is set once here. Neither updateData nor any callback refreshes it.
        userName.setText(SdkState.username);

        memberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMember();
            }
        });
        luckDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLuckDraw();
            }
        });
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhone();
            }
        });
        // Sets the phone label at start-up. onChangeSuccess sets it again after a bind or change
        // dialog succeeds.
        updatePhoneNumber();
        // The row and its value label both route to onClickPhone, so a tap on either opens the
        // same dialog.
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhone();
            }
        });
        billContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBill();
            }
        });
        authContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAuth();
            }
        });
        updateAuthStatus();
        authStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAuth();
            }
        });
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPassword();
            }
        });
        couponsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCoupons();
            }
        });
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the page through the activity's back handling rather than through
                // fragmentChangeListener.
                getActivity().onBackPressed();
            }
        });
        exitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickExit();
            }
        });
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_user");
    }

    @Override
    protected boolean showNextPage(String page, ArrayList<String> args) {
        // Handles a request to open the member page by name. It forwards nextPages so
        // MemberFragment can continue the chain, for example to a privilege page.
        if (page.equals(MemberFragment.class.getSimpleName())) {
            onClickMember();
            return true;
        }
        return false;
    }

    @Override
    protected void loadData() {
        // Skips the coupon request until the views exist, because the result is written into
        // couponsCount.
        if (!viewInitialized)
            return;

        requestCouponsCount();
    }

    @Override
    protected String logTag() {
        return UserFragment.class.getName();
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onAuthSuccess() {
        // Called by AuthDialog after real-name authentication. It re-reads SdkState.gameUserInfo
        // to update the label text and colour.
        updateAuthStatus();
    }

    @Override
    public void onChangeSuccess() {
        // Called after a bind or change phone dialog succeeds. It re-reads SdkState.phoneNumber.
        updatePhoneNumber();
    }

    @Override
    public void onCancelAccount() {
        // The cancel-account dialog is opened from another dialog's callback. It gets this
        // fragment as its listener, so its own callbacks also return here.
        if (cancelAccountDialog == null) {
            cancelAccountDialog = new CancelAccountDialog(getContext());
            cancelAccountDialog.setListener(this);
        }
        if (!cancelAccountDialog.isShowing()) {
            cancelAccountDialog.show();
        }
    }

    @Override
    public void onRetrievePassword() {
        // No listener is set on the retrieve-password dialog, so its outcome does not refresh
        // anything on this page.
        if (retrievePasswordDialog == null) {
            retrievePasswordDialog = new RetrievePasswordDialog(getContext());
        }
        if (!retrievePasswordDialog.isShowing()) {
            retrievePasswordDialog.show();
        }
    }

    @Override
    public void onExitAccount() {
        // An exit requested from a dialog follows the same path as the exit row.
        onClickExit();
    }

    private void onClickUser() {

    }

    private void onClickExit() {
        // Logs out through XYSDK first and then closes the page with the activity's back handling.
        XYSDK.logoutAccount(SdkState.activity, "SDK_LOGOUT_ACCOUNT");
        getActivity().onBackPressed();
    }

    /**
     * A new member page receives nextPages at creation. A reused one gets updateNextPage, so a
     * later request replaces the earlier list before the page is shown.
     */
    private void onClickMember() {
        if (fragmentChangeListener != null) {
            if (memberFragment == null) {
                memberFragment = MemberFragment.newInstance(nextPages);
                memberFragment.setIndex(getIndex() + 1);
                memberFragment.setFragmentChangeListener(fragmentChangeListener);
            } else {
                memberFragment.updateNextPage(nextPages);
            }
            fragmentChangeListener.onFragmentShow(memberFragment);
        }
    }

    private void onClickPhone() {
        BaseAlertDialog baseAlertDialog;
        // With no bound phone number the bind dialog is chosen, and otherwise the change dialog.
        // Either way, a dialog already on screen makes the tap a no-op.
        if (TextUtils.isEmpty(SdkState.phoneNumber)) {
            if (bindPhoneDialog == null) {
                bindPhoneDialog = new BindPhoneDialog(getContext());
                bindPhoneDialog.setListener(this);
            }
            if (bindPhoneDialog.isShowing())
                return;

            baseAlertDialog = bindPhoneDialog;
        } else {
            if (changePhoneDialog == null) {
                changePhoneDialog = new ChangePhoneDialog(getContext());
                changePhoneDialog.setListener(this);
            }
            if (changePhoneDialog.isShowing())
                return;

            baseAlertDialog = changePhoneDialog;
        }

        // Reached only when the chosen dialog is not already showing.
        baseAlertDialog.show();
    }

    private void onClickBill() {
        if (fragmentChangeListener != null) {
            if (billFragment == null) {
                billFragment = BillFragment.newInstance();
                billFragment.setIndex(getIndex() + 1);
                billFragment.setFragmentChangeListener(fragmentChangeListener);
            } else {
                // A reused bill page is refreshed with updateData before it is shown. The coupons
                // and lucky-draw pages are shown again without a refresh.
                billFragment.updateData();
            }
            fragmentChangeListener.onFragmentShow(billFragment);
        }
    }

    private void onClickAuth() {
        if (authDialog == null) {
            authDialog = new AuthDialog(getContext());
            authDialog.setListener(this);
        }
        if (!authDialog.isShowing())
            authDialog.show();
    }

    private void onClickPassword() {
        if (changePasswordDialog == null) {
            changePasswordDialog = new ChangePasswordDialog(getContext());
            changePasswordDialog.setListener(this);
        }
        if (!changePasswordDialog.isShowing())
            changePasswordDialog.show();
    }

    private void onClickCoupons() {
        if (fragmentChangeListener != null) {
            if (couponsFragment == null) {
                couponsFragment = CouponFragment.newInstance();
                couponsFragment.setIndex(getIndex() + 1);
                couponsFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(couponsFragment);
        }
    }

    private void onLuckDraw() {
        if (fragmentChangeListener != null) {
            if (luckDrawFragment == null) {
                luckDrawFragment = LuckyDrawFragment.newInstance();
                luckDrawFragment.setIndex(getIndex() + 1);
                luckDrawFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(luckDrawFragment);
        }
    }

    private void requestCouponsCount() {
        // A non-null cached list is counted as it stands, so an empty list shows 0 without a
        // request. Only a null list triggers a ServerApi.getCoupons call with
        // SdkState.validStatus.
        List<CouponBaseBean> couponList = UserDataCache.getCouponsList();
        if (couponList != null) {
            updateCouponsCount(couponList.size());
        } else {
            ServerApi.getCoupons(0, SdkState.validStatus, new ResultCallback<CouponOwnedInfo>() {
                @Override
                public void onSuccess(final CouponOwnedInfo result) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is the size of the returned tickets, and a null or empty
                            // list counts as 0. This method does not write the result into
                            // UserDataCache.
                            List<CouponBaseBean> couponList = result.getTickets();
                            if (couponList == null || couponList.isEmpty()) {
                                updateCouponsCount(0);
                            } else {
                                updateCouponsCount(couponList.size());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    // On failure the label keeps whatever it showed before.
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    private void updateAuthStatus() {
        // One flag picks both the text and the colour: authorised shows in gray, unauthorised in
        // blue.
        boolean isAuthed = SdkState.gameUserInfo.isRealNameAuth();
        authStatus.setText(TextFormatter.getString(getContext(),
                isAuthed ? "xy_authorized" : "xy_unauthorized"));
        authStatus.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),
                isAuthed ? "xy_gray" : "xy_common_blue")));
    }

    @SuppressLint("SetTextI18n")
    private void updateCouponsCount(int count) {
        // Appends the 张 unit, so a count of 3 shows as 3张.
        couponsCount.setText(String.valueOf(count) + "张");
    }

    private void updatePhoneNumber() {
        if (!TextUtils.isEmpty(SdkState.phoneNumber)) {
            // A bound number is shown masked through TextFormatter in gray, while an unbound
            // account shows the no-bind text in red.
            phoneNumber.setText(TextFormatter.getMaskPhoneNumber(SdkState.phoneNumber));
            phoneNumber.setTextColor(getResources().getColor(
                    ResourceUtils.getColorID(getContext(), "xy_gray")));
        } else {
            phoneNumber.setText(TextFormatter.getString(getContext(), "xy_no_bind"));
            phoneNumber.setTextColor(getResources().getColor(
                    ResourceUtils.getColorID(getContext(), "xy_red")));
        }
    }
}
