/*
 * Shows the service agreement as a bundled local HTML page inside a WebView. onCreate sets up the
 * layout and status bar, wires the back button, and then loads the page. The back button only
 * finishes the activity.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvinor.hdscapp.R;

import app.util.StatusBarHelper;

public class LoginServiceAgreementActivity extends FragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        StatusBarHelper.setup(this);
        initViews();

        // This has to run after initViews, because webView is only assigned there and would still
        // be null before it.
        loadAgreement();
    }

    private void loadAgreement() {
        webView.loadUrl("file:///android_asset/led_service_terms.html");
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        webView = findViewById(R.id.wv_agreement);
    }

    private void onBackClick(View v) {
        finish();
    }
}
