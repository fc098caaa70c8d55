/*
 * Hosts a WebView that opens an SDK web page passed in the intent and reports a result to the
 * caller through setResult. Without an "h5Charge" extra, it waits for a navigation whose URL holds
 * both "code=" and "state=xyaz", then finishes with the extracted code. With the extra, it calls
 * the page's getCharge function with that data after the first page load and exposes PayBridge to
 * JavaScript as h5Pay. On back, or when the page asks, it then queries the server on a background
 * thread and finishes with "success" or "fail" through resultHandler.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class XYWebActivity extends Activity {
    /**
     * Start page taken from the "url" extra. When it is empty, onResume and onConfigurationChanged
     * load the default portal address instead.
     */
    private String url;
    /**
     * Payment data from the "h5Charge" extra. Whether it is empty decides the result format in
     * back and whether PayBridge is installed. It is spliced as-is into a javascript: URL, so it
     * must already be a valid JavaScript expression.
     */
    private String h5ChargeData;
    /**
     * True from onCreate until getCharge has been injected once, so later page loads and redirects
     * do not inject it again.
     */
    private boolean chargePending;
    private ProgressWebView webView;
    /**
     * Passed to ServerApi.getPayResultInfo when PayBridge asks for the payment result.
     */
    private String charge;
    private PayBridge payBridge;

    /**
     * Created on the main thread, so messages posted by PayBridge's worker thread are handled
     * there before the activity finishes. A what of 0 finishes with "success", 1 with "fail", and
     * other values are ignored.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    back("success");
                    break;
                case 1:
                    back("fail");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * There are two result shapes. With no charge data, the code goes in extra "code" with result
     * code 2; with charge data, it goes in "pay_result" with RESULT_OK. For example, pressing back
     * on a non-payment page calls back("-1"), which returns 2 with code "-1".
     */
    private void back(String result) {
        Intent intent = new Intent();
        int resultCode;
        if (TextUtils.isEmpty(h5ChargeData)) {
            intent.putExtra("code", result);
            resultCode = 2;
        }else{
            intent.putExtra("pay_result", result);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, intent);
        finish();
    }

    // Returns the value of the "code" parameter in the url, or "-1" when it is absent
    private String getCode(String url) {
        String code = "-1";
        // For "...?code=ab12&state=xyaz", the index of "code=" plus 5 skips the key, and the
        // substring stops at the next "&", giving "ab12". When code is the last parameter, the
        // rest of the URL is taken.
        int index = url.indexOf("code=");
        if (index > -1) {
            int endIndex = url.indexOf("&", index);
            if (endIndex > -1) {
                code = url.substring(index + 5, endIndex);
            } else {
                code = url.substring(index + 5);
            }
        }
        return code;
    }

    /**
     * With no bridge it finishes at once with "-1". With a bridge it only starts the server query,
     * and the activity finishes later when resultHandler receives the answer.
     */
    private void onBack() {
        if (payBridge == null) {
            back("-1");
            return;
        }
        payBridge.getPayResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webView != null) {
            webView.loadUrl(TextUtils.isEmpty(url) ? "http://www.webportal.example/" : url);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            }, 500);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this.getApplicationContext(), "layout", "xysdk_common_web"));
        // Set before any page can finish loading, so the first onPageFinished call injects the
        // charge data.
        this.chargePending = true;
        this.url = getIntent().getStringExtra("url");
        this.h5ChargeData = getIntent().getStringExtra("h5Charge");
        this.charge = getIntent().getStringExtra("charge");
        String title = getIntent().getStringExtra("title");
        final Map<String, String> headers = new HashMap<>();
        // The Referer header is sent only on links loaded through shouldOverrideUrlLoading while
        // charge data is present. The first load in onResume sends none.
        headers.put("Referer", "http://www.webportal.example");
        webView = (ProgressWebView) findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xysdk_common_webview"));
        LinearLayout backButton = (LinearLayout) findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xysdk_back_btn"));
        final TextView titleText = (TextView) findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xyTitleTextView"));
        // The layout's own title text stays when no title extra is given.
        if (!TextUtils.isEmpty(title)) titleText.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        WebSettings webSettings = webView.getSettings();
            // Presents a desktop Chrome user agent, so sites that check it serve their desktop
            // pages to this WebView.
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(true);
        // The bridge is exposed as h5Pay only when charge data is present, so other pages cannot
        // call getPayResult.
        if (!TextUtils.isEmpty(h5ChargeData)) {
            webSettings.setAppCacheEnabled(true);
            payBridge = new PayBridge(this, resultHandler);
            webView.addJavascriptInterface(payBridge, "h5Pay");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects once per activity: the flag is cleared after the first finished page,
                // whichever page that is.
                if (h5ChargeData != null && chargePending) {
                    webView.loadUrl("javascript:getCharge(" + h5ChargeData + ")");
                    chargePending = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("code=") && url.contains("state=xyaz")) {
                    back(getCode(url));
                } else if (url.startsWith("weixin://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "打开微信失败，请安装或更新最新版微信", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (h5ChargeData != null)
                        view.loadUrl(url, headers);
                    else view.loadUrl(url);
                }
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onBack, so the WebView never steps back through its
        // history and the activity closes only through back().
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the start page once; coming back from the pay app keeps the page shown
        if (webView != null && webView.getUrl() == null)
            webView.loadUrl(TextUtils.isEmpty(url) ? "http://www.webportal.example/" : url);
    }

    /**
     * The constructor keeps only the handler and ignores the activity argument. getPayResult is
     * reachable from JavaScript as h5Pay.getPayResult() and from onBack. Each call starts a new
     * thread for the server query, which posts 0 for a true result and 1 otherwise.
     */
    public class PayBridge {
        public Handler resultHandler;

        public PayBridge(Activity activity, Handler handler) {
            this.resultHandler = handler;
        }

        @JavascriptInterface
        public void getPayResult() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resultHandler.sendEmptyMessage(ServerApi.getPayResultInfo(charge) ? 0 : 1);
                }
            }).start();
        }
    }

}
