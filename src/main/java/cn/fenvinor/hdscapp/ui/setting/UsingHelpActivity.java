/*
 * Help menu that links to the bundled usage explanation, an external web help page and, except for
 * FC devices, a return to the home guide. Each creation turns off the help flag held by
 * NoticePrefs. The intent is read before the views are set up, because initViews hides the home
 * row based on the flag.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.HomeActivity;

import app.card.NoticePrefs;
import app.util.StatusBarHelper;

public class UsingHelpActivity extends BaseActivity {

    private boolean isFcDevice;

    private RelativeLayout homeRow;
    private RelativeLayout webHelpRow;
    private RelativeLayout explainRow;
    private FrameLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_help);
        StatusBarHelper.setup(this);

        // Runs on every creation, before any row is tapped.
        NoticePrefs.setHelpEnabled(this, false);

        // Must come before initViews, which reads isFcDevice.
        readIntent();

        initViews();

        bindClicks();
    }

    private void readIntent() {
        if (getIntent() != null) {
            // A missing extra leaves the flag false, so the home row stays visible.
            isFcDevice = getIntent().getBooleanExtra("isFCDevice", false);
        }
    }

    private void bindClicks() {
        backButton.setOnClickListener(v -> onBackClick(v));
        explainRow.setOnClickListener(v -> onExplainClick(v));
        homeRow.setOnClickListener(v -> onHomeClick(v));
        webHelpRow.setOnClickListener(v -> onWebHelpClick(v));
    }

    private void initViews() {
        homeRow = findViewById(R.id.DescriptionGoHomeRow);
        webHelpRow = findViewById(R.id.DescriptionWebHelpRow);
        explainRow = findViewById(R.id.DescriptionExplainRow);
        backButton = findViewById(R.id.BtnBack);

        if (isFcDevice) {
            homeRow.setVisibility(View.GONE);
        } else {
            homeRow.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onExplainClick(View v) {
        Intent intent = new Intent(this, UsingExplainActivity.class);
        startActivity(intent);
    }

    private void onHomeClick(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes activities above an existing HomeActivity; the extra asks it to show
        // the guide, and this page closes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mGuideStatus", true);
        startActivity(intent);
        finish();
    }

    private void onWebHelpClick(View view) {
        String webUrl = "https://www.vendor.example/wechat/vxhelp/SingleColor_Contents.html";
        Uri uri = Uri.parse(webUrl);
        // ACTION_VIEW hands the address to whichever installed app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the same closing animation used by the other setting pages here.
        overridePendingTransition(0, R.anim.activity_close_right_2_left);
    }
}
