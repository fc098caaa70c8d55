/*
 * Builds the expanded floating menu panel shown over a game activity. It inflates a left- or
 * right-facing layout and wires each icon to an action. Account, coupons and recharge taps record
 * a click statistic, remove the panel and start an SDK activity. Download opens a dialog or a QR
 * screen depending on the device type. Back, or a tap on the panel itself, swaps the panel for the
 * small floating window, and logout hands teardown to XYSDK. The panel's declared size is
 * published through static fields that FloatWindowManager reads when it sizes the window.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.view.common.ToastHelper;

public class FloatBigWindow extends LinearLayout {
    /**
     * Width of the panel root as declared in the inflated layout's params. Every constructor call
     * rewrites it, and FloatWindowManager.createBigWindow copies it into the window params. It
     * stays 0 until the first panel is built.
     */
    public static int bigWidth = 0;
    /**
     * Height counterpart of bigWidth, set at the same moment and read by createBigWindow in the
     * same way.
     */
    public static int bigHeight = 0;
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * A direction equal to "left" selects the left-facing layout; any other value, including null,
     * selects the right-facing one. Both inflate calls attach the layout to this view, so every
     * findViewById below searches that layout.
     */
    public FloatBigWindow(final Activity activity, String direction) {
        super(activity);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if ("left".equals(direction)){
            LayoutInflater.from(activity).inflate(ResourceUtils.getIdByName(getContext(), "layout", "xysdk_float_window_big_left"), this);
        }else {
            LayoutInflater.from(activity).inflate(ResourceUtils.getIdByName(getContext(), "layout", "xysdk_float_window_big_right"), this);
        }
        // The root's declared layout params are copied before the view is attached to any window,
        // so the static sizes are the layout's own values, not a measured size.
        View view = findViewById(ResourceUtils.getIdByName(getContext(), "id",  "xysdk_big_window_layout"));
        bigWidth = view.getLayoutParams().width;
        bigHeight = view.getLayoutParams().height;
        ImageView backView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_back"));
        final ImageView download = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_download"));
        final ImageView recharge = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_floating_recharge"));
        ImageView logoutView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_logout"));
        final ImageView accountView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_account"));
        final ImageView couponsView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_coupons"));
        final ImageView rechargePointView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_floating_point"));
        final ImageView accountPointView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_account_point"));
        final ImageView couponsPointView = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_coupons_point"));
        // The three point markers start hidden, and nothing in this constructor shows them again.
        rechargePointView.setVisibility(View.INVISIBLE);
        accountPointView.setVisibility(View.INVISIBLE);
        couponsPointView.setVisibility(View.INVISIBLE);
        RelativeLayout rechargeRelativeLayout = (RelativeLayout) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_recharge_rl"));
        RelativeLayout couponsRelativeLayout = (RelativeLayout) findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_coupons_rl"));
        // Recharge and coupon rows use GONE rather than INVISIBLE when SdkState disables the
        // feature, so they take no space and the remaining icons close up.
        rechargeRelativeLayout.setVisibility(SdkState.rechargeFeatureEnabled ? VISIBLE : GONE);
        couponsRelativeLayout.setVisibility(SdkState.couponFeatureEnabled ? VISIBLE : GONE);
        download.setVisibility(View.VISIBLE);
        // The download drawable depends on whether SdkState.deviceType is exactly the string
        // "123". The click handler below makes the same test to pick its behaviour.
        if("123".equals(SdkState.deviceType)) {
            download.setBackground(getResources().getDrawable(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_scan_more_download_select")));
        }else {
            download.setBackground(getResources().getDrawable(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_scan_download_select")));
        }
        // Records the tap, closes the panel, then opens SdkCenterActivity with extra type 0. No
        // small window is recreated on this path.
        accountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(activity, "floating-account", "", "");
                FloatWindowManager.removeBigWindow(activity);
                Intent intent = new Intent(getContext(), SdkCenterActivity.class);
                intent.putExtra("type", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);
            }
        });
        // Same sequence as the account action, but for CouponsActivity. The intent is tagged with
        // parent "floating", the marker the download and recharge paths also use.
        couponsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(activity, "floating-coupon", "", "");
                FloatWindowManager.removeBigWindow(activity);
                Intent intent = new Intent(getContext(), CouponsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("parent", "floating");
                getContext().startActivity(intent);
            }
        });
        // With deviceType "123", an installed com.lorretra.xymarket package shows a toast, swaps
        // the panel for the small window and returns early; otherwise a DownloadEnsureDialog is
        // shown. Any other device type records a statistic and opens QRDownActivity instead.
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if("123".equals(SdkState.deviceType)) {
                    if(SdkState.isApkInstalled(activity, "com.lorretra.xymarket")) {
                        ToastHelper.XYToast(activity, "逍遥市场已安装");
                        FloatWindowManager.removeBigWindow(activity);
                        FloatWindowManager.createSmallWindow(activity);
                        return;
                    }
                    new DownloadEnsureDialog(activity).show();
                }else {
                    StatisticsReporter.clickStatistics(activity, "floating-download", "", "");
                    Intent intent = new Intent(getContext(), QRDownActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("parent", "floating");
                    getContext().startActivity(intent);
                }
                // Reached by both the dialog path and the QR path, which leaves neither floating
                // window on screen. The early return above has already removed the panel, so this
                // line is skipped there.
                FloatWindowManager.removeBigWindow(activity);
            }
        });

        // Unlike the other actions it never calls removeBigWindow itself. It records the tap, lets
        // XYSDK.cancelFloatWindow take down the windows, then logs out with the given reason
        // string.
        logoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(activity, "floating-logout", "", "");
                XYSDK.cancelFloatWindow(activity);
                XYSDK.logoutAccount(activity, "SDK_LOGOUT_ACCOUNT");
            }
        });

        recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static AccountData.isInitialized flag before the recharge flow opens,
                // so any code reading it sees the change.
                AccountData.isInitialized = false;
                Intent intent;
                // When SdkState.needVerifyId() is true the user is sent to IDActivity with type 2
                // instead of RechargeActivity. Either intent then gets the same flags and extras,
                // including Category "recharge".
                if (SdkState.needVerifyId()) {
                    intent = new Intent(getContext(), IDActivity.class);
                    intent.putExtra("type", 2);
                } else {
                    intent = new Intent(getContext(), RechargeActivity.class);
                }

                StatisticsReporter.clickStatistics(activity, "floating-charge", "", "");
                FloatWindowManager.removeBigWindow(activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("parent", "floating");
                intent.putExtra("Category", "recharge");
                getContext().startActivity(intent);
            }
        });

        // Back removes the panel, then adds the small window again at the position its kept params
        // hold.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.removeBigWindow(activity);
                FloatWindowManager.createSmallWindow(activity);
            }
        });

        // A tap on the panel root, outside the icons, acts exactly like back.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.removeBigWindow(activity);
                FloatWindowManager.createSmallWindow(activity);
            }
        });

    }




}
