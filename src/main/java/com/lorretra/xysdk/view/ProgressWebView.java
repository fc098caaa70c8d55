/*
 * Extends WebView with a thin horizontal progress bar laid over its top edge. The constructor
 * builds and adds the bar, ProgressChromeClient feeds it page-load progress and hides it at 100,
 * and onScrollChanged moves it by the scroll offset so it stays at the visible top. Clicked links
 * load inside this same view.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lorretra.xysdk.tools.ResourceUtils;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);

        // Full width, 3 pixels tall, placed at x 0, y 0 within the WebView.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0);

        progressBar.setLayoutParams(params);

        Drawable drawable = getResources().getDrawable((ResourceUtils.getIdByName(context.getApplicationContext(), "drawable", "xysdk_webview_proress_shape")));
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);

        // 覆盖WebViewClient对象，指定要跳转的链接
        this.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url); // 使用自己的WebView组件来响应Url加载事件
                return true;
            }
        });
        setWebChromeClient(new ProgressChromeClient());
    }



    /**
     * 如果滚动进度条跟随滚动
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar's position follows the scroll offset: after scrolling down 200 pixels its y
        // becomes 200, which keeps it at the top of the visible area.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * 通过重写WebChromeClient类的onProgressChanged方法,获得加载进度
     */

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so the next page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
