/*
 * Shows the app version and acts as a menu: back closes the screen, and separate rows open the
 * feedback form, the service agreement, the privacy agreement or the phone dialer. All wiring
 * happens in onCreate once the layout is set. The handlers only start activities or finish, so no
 * state is kept between clicks.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.ui.common.LoginServiceAgreementActivity;
import cn.fenvinor.hdscapp.ui.common.PrivacyAgreementActivity;

import app.options.SystemUtils;
import app.util.StatusBarHelper;

public class AboutUsActivity extends AppCompatActivity {
    private void onBackClick(View view) {
        finish();
    }

    private void onFeedbackClick(View view) {
        startActivity(new Intent(this, AboutFeedbackActivity.class));
    }

    private void onServiceAgreementClick(View view) {
        startActivity(new Intent(this, LoginServiceAgreementActivity.class));
    }

    private void onPrivacyClick(View view) {
        startActivity(new Intent(this, PrivacyAgreementActivity.class));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    private void onCallClick(View view) {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:5550100"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        StatusBarHelper.setup(this);
        findViewById(2131296620).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutUsActivity.this.onBackClick(view);
            }
        });
        TextView versionTextView = findViewById(2131297267);
        // Reads the version name through the base context and shows it as returned, with no prefix
        // added.
        String localVersion = SystemUtils.getAppVersionName(getBaseContext());
        versionTextView.setText(localVersion);
        findViewById(2131296653).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutUsActivity.this.onFeedbackClick(view);
            }
        });
        findViewById(2131296674).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutUsActivity.this.onServiceAgreementClick(view);
            }
        });
        findViewById(2131296672).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutUsActivity.this.onPrivacyClick(view);
            }
        });
        findViewById(2131296654).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutUsActivity.this.onCallClick(view);
            }
        });
    }
}
