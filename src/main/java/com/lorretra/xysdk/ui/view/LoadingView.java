/*
 * Placeholder layout that shows one of three states (loading, network error or no data) over the
 * content it covers. onFinishInflate inflates the inner layout and caches its parts. Each show
 * method makes the whole view visible, shows one state layout and hides the other two, while
 * dismiss hides everything. The spinning animation is loaded on the first showLoading call and
 * cleared whenever another state is shown or the view is dismissed.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.TextFormatter;

/********************************************************************
** 描述 ：loading界面
 *********************************************************************/
public class LoadingView extends RelativeLayout {

    /**
     * Kept from the constructor for inflation and resource lookups.
     */
    private final Context context;
    private LinearLayout loadDataLayout;
    private LinearLayout networkErrorLayout;
    private LinearLayout noDataLayout;
    private ImageView loadingImage;
    private ImageView noDataImage;
    private TextView noDataText;
    private Animation loadingAnimation;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void dismiss() {
        setVisibility(GONE);
        loadingImage.clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner layout is inflated without a parent, so its root's XML layout params are not
        // applied, and addView gives it default params.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayId(context, "xy_view_loading"), null);

        loadDataLayout = view.findViewById(ResourceUtils.getWidgetId(context, "view_load_data"));

        networkErrorLayout = view.findViewById(ResourceUtils.getWidgetId(context, "view_network_error"));

        noDataLayout = view.findViewById(ResourceUtils.getWidgetId(context, "view_no_data"));

        loadingImage = view.findViewById(ResourceUtils.getWidgetId(context, "iv_loading"));

        noDataImage = view.findViewById(ResourceUtils.getWidgetId(context, "iv_no_data"));

        noDataText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_no_data"));

        addView(view);
    }

    public void removeNoDataViewBg(){
        noDataLayout.setBackground(null);
    }

    public void showError() {
        setVisibility(VISIBLE);
        loadingImage.clearAnimation();
        loadDataLayout.setVisibility(GONE);
        noDataLayout.setVisibility(GONE);
        networkErrorLayout.setVisibility(VISIBLE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        networkErrorLayout.setVisibility(GONE);
        noDataLayout.setVisibility(GONE);
        loadDataLayout.setVisibility(VISIBLE);

        // Loaded once, then reused on later calls.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "xy_loading_animation"));
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    public void showNoData() {
        // Defaults to the text key xy_tips_no_data and the drawable xy_no_coupons.
        showNoData("xy_tips_no_data", "xy_no_coupons");
    }

    public void showNoData(String string, String drawable) {
        setVisibility(VISIBLE);
        loadingImage.clearAnimation();
        loadDataLayout.setVisibility(GONE);
        networkErrorLayout.setVisibility(GONE);
        // A null or empty drawable name hides the image. Otherwise the name is resolved to a
        // drawable id and set as the image's background.
        if (TextUtils.isEmpty(drawable)) {
            noDataImage.setVisibility(GONE);
        } else {
            noDataImage.setVisibility(VISIBLE);
            noDataImage.setBackgroundResource(ResourceUtils.getDrawableId(context, drawable));
        }
        noDataText.setText(TextFormatter.getString(context, string));
        noDataLayout.setVisibility(VISIBLE);
    }
}
