/*
 * Shows the bundled privacy policy HTML in a WebView and closes on a tap of the close view;
 * onCreate sets the layout before initViews looks views up, then loads the page.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.R;

import app.util.StatusBarHelper;

public class PrivacyAgreementActivity extends AppCompatActivity {

    private WebView webView;

    private void onCloseClick(View v) {
        finish();
    }

    private void loadPolicy() {
        webView.loadUrl("file:///android_asset/led_privacy_policy.html");
    }

    private void initViews() {
        findViewById(2131296620).setOnClickListener(this::onCloseClick);
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        StatusBarHelper.setup(this);
        initViews();
        loadPolicy();
    }
}
