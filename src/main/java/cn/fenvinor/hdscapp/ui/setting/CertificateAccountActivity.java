/*
 * Shows the bound account and offers to sign out or to wipe local data; both reset the stored
 * account in CertificateConfig and route to WxLoginActivity. onCreate runs initViews before
 * initAccount because initAccount writes into the text views that initViews finds. accountManager
 * is created in initAccount, so the dialog buttons rely on onCreate having finished. Both dialogs
 * apply the same reset: empty phone and nickname, the agreement flag set to true, then save.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.common.WxLoginActivity;

import app.animtext.FileUtils;
import app.options.CertificateConfig;
import app.util.StatusBarHelper;

public class CertificateAccountActivity extends BaseActivity {
    private TextView accountText;
    /**
     * Created and loaded once in initAccount and reused by both confirm handlers, which change and
     * save this same instance.
     */
    private CertificateConfig accountManager;
    private TextView bindStatusText;

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(getString(R.string.Certificate_Account_deregister));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do; the button closes the dialog.
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                CertificateAccountActivity.this.accountManager.setPhone("");
                CertificateAccountActivity.this.accountManager.setWxNickname("");
                CertificateAccountActivity.this.accountManager.setAgreeAgreement(true);
                CertificateAccountActivity.this.accountManager.save();
                Intent intent = new Intent(CertificateAccountActivity.this, WxLoginActivity.class);
                intent.addFlags(268435456);
                intent.addFlags(32768);
                CertificateAccountActivity.this.startActivity(intent);
            }
        });
        // With cancel disabled, the back key and outside touches don't close the dialog, so the
        // user has to choose a button.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The phone number takes precedence: when it is non-empty only the phone is shown, and when it
     * is empty the note text and the nickname are shown instead. isEmpty is called directly on
     * getPhone(), so load must leave the phone non-null.
     */
    private void initAccount() {
        this.accountManager = new CertificateConfig(this);
        this.accountManager.load();
        if (this.accountManager.getPhone().isEmpty()) {
            this.bindStatusText.setText(getString(R.string.Certificate_Account_note));
            this.accountText.setText(this.accountManager.getWxNickname());
            return;
        }
        this.accountText.setText(this.accountManager.getPhone());
    }

    private void initViews() {
        this.accountText = findViewById(2131296910);
        this.bindStatusText = findViewById(2131297207);
        findViewById(2131296620).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CertificateAccountActivity.this.onBackClick(view);
            }
        });
        findViewById(2131296513).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CertificateAccountActivity.this.onLogoutClick(view);
            }
        });
        findViewById(2131296832).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CertificateAccountActivity.this.onClearCacheClick(view);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    private void onClearCacheClick(View view) {
        showClearCacheDialog();
    }

    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(getString(R.string.Clear_data_note));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do; the button closes the dialog.
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                CertificateAccountActivity.this.accountManager.setPhone("");
                CertificateAccountActivity.this.accountManager.setWxNickname("");
                CertificateAccountActivity.this.accountManager.setAgreeAgreement(true);
                CertificateAccountActivity.this.accountManager.save();
                // Deletes everything under the app's external files directory; the boolean result
                // decides which branch runs.
                if (FileUtils.deleteRecursively(CertificateAccountActivity.this.getExternalFilesDir((String) null))) {
                    CertificateAccountActivity.this.showToast(CertificateAccountActivity.this.getString(R.string.Clear_data_success));
                    Intent intent = new Intent(CertificateAccountActivity.this, WxLoginActivity.class);
                    intent.addFlags(268435456);
                    intent.addFlags(32768);
                    CertificateAccountActivity.this.startActivity(intent);
                    return;
                }
                CertificateAccountActivity.this.showToast(CertificateAccountActivity.this.getString(R.string.Clear_data_failure));
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);
        StatusBarHelper.setup(this);
        initViews();
        initAccount();
    }
}
