/*
 * Shows a titled page that loads the address held in the static luckyDrawUrl field into an
 * embedded WebView. initView looks up the back button, title and WebView by resource name.
 * initData uses those views: it wires the back button to the change listener, configures the
 * WebView and starts the load. onDestroy tears the WebView down before the superclass runs.
 */
package com.lorretra.xysdk.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.tools.ResourceUtils;

public class LuckyDrawFragment extends PagedFragment {
    /**
     * Static and mutable, so every instance shares it; whatever value it holds when initData runs
     * is the one loaded.
     */
    public static String luckyDrawUrl = "http://www.baidu.com";
    //views
    private WebView webView;
    private TextView titleText;
    private TextView backBtn;


    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_lucky_draw");
    }

    public static LuckyDrawFragment newInstance() {
        Bundle arguments = new Bundle();
        LuckyDrawFragment fragment = new LuckyDrawFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected void loadData() {
        if (viewInitialized && firstLoad) {

        }

    }

    @Override
    protected void initView(View view) {
        backBtn = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        webView = (WebView) view.findViewById(ResourceUtils.getWidgetId(context, "web_view"));
    }

    @Override
    protected void initData() {
        // Hiding is left to the listener; with no listener set the click does nothing.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != fragmentChangeListener) {
                    fragmentChangeListener.onFragmentHide(LuckyDrawFragment.this);
                }
            }
        });
        titleText.setText(TextFormatter.getString(getContext(), "xy_title_lucky_draw"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // let the WebView load every URL itself
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode lays the page out at its own width and scales it to fit
        // the screen. Zoom is allowed by gesture while the on-screen zoom buttons stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        // The mixed-content setting exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(luckyDrawUrl);
    }

    @Override
    public void updateData() {


    }


    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected String logTag() {
        return LuckyDrawFragment.class.getName();
    }

    @Override
    public void onDestroy() {
        // The field is set to null after destroy, so a second onDestroy call skips this block.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
