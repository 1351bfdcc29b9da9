/*
 * Lists script files from the app's assets and sends the selected one to the full-color card as a
 * hex string. onCreate binds the views and fills the list; in the bottom button group, position 0
 * closes and any other position calls applyModule. applyModule checks the card and the selection,
 * reads the asset as uppercase hex, shows a loading message and sends it, and the reply arrives as
 * message 1 in onMessageReceived. handleSetResult finishes on success, and on a password error it
 * opens a password dialog whose entry goes through dispatchPasswordEntered and onPasswordEntered
 * back into applyModule. The card, password helper, handler and toast helpers come from
 * FcBaseSettingActivity.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import app.device.session.CommandResults;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import entity.FileEntry;
import app.fullcolor.service.FcDeviceService;
import app.options.AssetContentsLoader;
import app.options.DeviceStatusText;
import password.ModulePasswordListener;
import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.adapter.FCCommonModuleAdapter;
import cn.fenvinor.hdscapp.view.ButtonGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class FCCommonModuleActivity extends FcBaseSettingActivity {
    private FCCommonModuleAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Requires initViews first, since it attaches the adapter to the RecyclerView that initViews
     * binds.
     */
    private void initAdapter() {
        adapter = new FCCommonModuleAdapter();
        recyclerView.setAdapter(adapter);
        List<FileEntry> items = AssetContentsLoader.loadContents(this);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.tvBack).setOnClickListener(this::onBackClick);

        ViewFlipper viewFlipper = findViewById(R.id.viewFlipper);
        ButtonGroup bottomButtons = findViewById(R.id.buttonGroup);
        bottomButtons.setOnItemChangedListener(this::onButtonGroupChanged);

        recyclerView = findViewById(R.id.rv_common_module);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void onBackClick(View view) {
        close();
    }

    /**
     * Position 0 is the close button; every other position applies the selected script.
     */
    private void onButtonGroupChanged(int position) {
        if (position == 0) {
            close();
        } else {
            applyModule();
        }
    }

    /**
     * Saves the password choice, then retries the same send with it.
     */
    private void onPasswordEntered(String password, Boolean selected) {
        this.passwordHelper.setRememberPassword(selected);
        this.passwordHelper.setPassword(password);
        this.passwordHelper.commit();

        applyModule();
    }

    private void applyModule() {
        // A missing or offline card only shows a toast; nothing is read or sent.
        if (this.card == null || !this.card.isOnline()) {
            showToast(getString(R.string.cab_on_found));
            return;
        }
        FileEntry item = adapter.getSelectedItem();
        // With no selected entry the button does nothing.
        if (item == null) {
            return;
        }
        Log.d("FCCommonModuleActivity", "onConfirm: " + item.getFile());
        // Script files are looked up under the ss_files folder of the assets.
        String assetPath = "ss_files/" + item.getFile();
        String hexContent = readAssetHex(assetPath);
        if (hexContent == null) {
            Log.d("FCCommonModuleActivity", "onConfirm: read assets failed: " + assetPath);
            return;
        }
        // The loading message appears only after every check has passed, so the early returns
        // never leave it on screen; handleSetResult dismisses it.
        showLoadingMessage(getString(R.string.logging_msg));
        FcDeviceService deviceService = new FcDeviceService(this.card, this);
        String password = passwordHelper.getPassword();
        // Code 1 is the message code that onMessageReceived maps to handleSetResult.
        deviceService.sendText(hexContent, this.handler, 1, password);
    }

    private void handleSetResult(int resultCode) {
        // Dismissed before checking the status, so it goes away on every reply.
        dismissLoading();
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(resultCode);
        if (status == CommandResults.SessionResultCode.success) {
            showToast(getString(R.string.set_script_ok));
            finish();
        } else {
            showToast(DeviceStatusText.getStatusMessage(status));
            // Both password states show the status message and then ask for a password, whose
            // entry resends the same selection.
            if (status == CommandResults.SessionResultCode.passwordNotSet || status == CommandResults.SessionResultCode.passwordWrong) {
                showPasswordDialog();
            }
        }
    }

    /**
     * Reads the whole asset in 1024-byte chunks and turns each byte into two uppercase hex digits,
     * for example bytes 0x0A and 0xFF become "0AFF". The mask with 255 makes a negative byte such
     * as -1 print as "FF". Returns null on any read error, and the stream is closed in every case.
     */
    private String readAssetHex(String fileName) {
        AssetManager assetManager = getAssets();
        StringBuilder result = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                for (int i = 0; i < length; i++) {
                    String hex = String.format(Locale.ENGLISH, "%02X", buffer[i] & 255);
                    result.append(hex);
                }
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showPasswordDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new ModulePasswordListener(this));
        dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Only code 1, the send reply, is expected; any other code is logged.
        if (msg.what == 1) {
            handleSetResult(msg.arg1);
        } else {
            Log.w("FCCommonModuleActivity", "handleMessage::unknown msg type: " + msg.what);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_common_module);
        StatusBarHelper.setup(this);

        initViews();
        initAdapter();
    }

    // Entry point for the password dialog listener.
    public static void dispatchPasswordEntered(FCCommonModuleActivity activity, String password, Boolean selected) {
        activity.onPasswordEntered(password, selected);
    }
}
