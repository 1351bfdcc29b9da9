/*
 * Shows a bundled help page in a WebView, choosing the Chinese or English copy by the app
 * language. onCreate configures the WebView before loading the page. Its client keeps link
 * navigation inside the WebView and asks the user what to do on certificate errors. Both back
 * paths call onBackPressed.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;

import app.util.LanguageUtil;
import app.util.StatusBarHelper;

public class UsingExplainActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_explain);
        StatusBarHelper.setup(this);

        // initWebView sets another listener on the same view, which replaces this one; both call
        // onBackPressed.
        findViewById(R.id.BtnBack).setOnClickListener(v ->
                onToolbarBackClick(v));

        initWebView();
        loadHelpPage();
    }

    private void loadHelpPage() {
        String language = LanguageUtil.getLanguage(this);
        // "zh" selects the ch folder; any other value, including null, selects en.
        if ("zh".equals(language)) {
            webView.loadUrl("file:///android_asset/help/ch/index2.html");
        } else {
            webView.loadUrl("file:///android_asset/help/en/index2.html");
        }
    }

    private void initWebView() {
        // Must run before loadHelpPage, which uses webView.
        webView = findViewById(R.id.UsingExplainWebView);

        findViewById(R.id.BtnBack).setOnClickListener(v -> onBackClick(v));

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        // 开启 Database storage API 功能
        webSettings.setDatabaseEnabled(true);

        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        //重点：设置缓存路径
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        // setMixedContentMode is only available from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("");

        // Clients are attached after the initial load call and before loadHelpPage runs.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SslWebViewClient()); // 使网页不自动调用浏览器
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onToolbarBackClick(View v) {
        onBackPressed();
    }

    private class SslWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        //重写WebViewClient 方法，当覆盖WebView时不调用系统浏览器或第三方浏览器，而在WebView中显示
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            String message = getString(R.string.webSSlErrorMessage);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ButtonOK), (dialog, which) -> {
                handler.proceed();
            });
            builder.setNegativeButton(getString(R.string.ButtonCancel), (dialog, which) -> {
                handler.cancel();
            });
            builder.create().show();
        }
    }
}
