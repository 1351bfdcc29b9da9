/*
 * Shows a final tip screen that fills in a WifiSSID extra, offers a link to the system Wi-Fi
 * settings, and closes only through its done button, which sets result code 1, since the back key
 * is disabled. onCreate must call initViews before applySsidText, because the text replacement
 * reads tipText.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

public class FinishUpgradeActivity extends AppCompatActivity {
    private TextView tipText;
    private String wifiSsid;

    private void onWifiSettingsClick(View view) {
        openWifiSettings();
    }

    private void onDoneClick(View view) {
        finishWithResult();
    }

    private void initViews() {
        this.tipText = findViewById(2131297276);
        TextView btnWifiSettings = findViewById(2131297182);
        btnWifiSettings.getPaint().setFlags(9);
        btnWifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                FinishUpgradeActivity.this.onWifiSettingsClick(view);
            }
        });
        findViewById(2131296387).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                FinishUpgradeActivity.this.onDoneClick(view);
            }
        });
    }

    /**
     * If no activity handles the settings intent, the exception is caught and a toast is shown
     * instead of a crash.
     */
    private void openWifiSettings() {
        try {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, 2131690073, 0).show();
        }
    }

    private void finishWithResult() {
        setResult(1);
        finish();
    }

    /**
     * Left empty without calling super, so the back key does nothing and finishWithResult is the
     * only way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Replaces each ##SSID token in the layout's tip text with the extra; a missing intent or a
     * missing extra leaves the text unchanged.
     */
    private void applySsidText() {
        Intent intent = getIntent();
        if (intent != null) {
            this.wifiSsid = intent.getStringExtra("WifiSSID");
        }
        if (this.wifiSsid != null) {
            String origin = this.tipText.getText().toString();
            this.tipText.setText(origin.replace("##SSID", this.wifiSsid));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(2131492914);
        initViews();
        applySsidText();
    }
}
