/*
 * Shows a dialog that offers to finish an interrupted XR809 upgrade on a card and displays its
 * progress. parseArguments reads the card id, loads the stored device password and builds a
 * handler wrapping this dialog as its callback. The upgrade button starts XR809UpgradeService on a
 * new thread. Its messages arrive in handleMessage, which shows them as stage text or routes them
 * to handleSendError. Password errors open DeviceLockedPwdDialog, whose answer comes back through
 * dispatchPasswordEntered and restarts the upgrade. Skipping clears the device's
 * unfinished-upgrade flag and closes the dialog.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;

import com.fenvinor.applibs.common.model.DeviceExtInfo;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import app.cardconfig.XR809UpgradeService;

import listener.XR809PwdListener;

import app.options.ImageState;
import helper.CallbackHandler;

import app.card.CardManager;
import app.card.DeviceInfoManager;

public class XR809FinishUpgradeDialog extends BaseDialog implements Handler.Callback {
    /**
     * A CallbackHandler wrapping this dialog, created in parseArguments and given to each upgrade
     * service.
     */
    private Handler handler;

    private String cardId;
    private String password;  // device password
    private ImageState deviceAuth;

    private TextView titleText;
    private TextView subtitleText;
    private TextView progressText;
    private View resultPanel;
    private View progressPanel;
    private Button skipButton;
    private View extraPanel;
    private Button upgradeButton;

    private void startUpgradeThread(SimpleColorCard card) {
        new Thread(() -> runUpgrade(card)).start();
    }

    /**
     * Runs on the worker thread. checkUnfinishedUpgrade gets the password that is current when the
     * thread starts.
     */
    private void runUpgrade(SimpleColorCard card) {
        XR809UpgradeService upgradeService = new XR809UpgradeService(card, handler);
        upgradeService.setPassword(password);
        upgradeService.checkUnfinishedUpgrade();
    }

    private void onSkipClick(View view) {
        markUpgradeSkipped();
    }

    private void onUpgradeClick(View view) {
        startUpgrade();
    }

    /**
     * Saves the entered password and the remember choice to the card's stored state, then retries
     * through startUpgrade.
     */
    private void onPasswordEntered(String devicePassword, Boolean rememberPassword) {
        deviceAuth.setRememberPassword(rememberPassword);
        deviceAuth.setPassword(devicePassword);
        deviceAuth.commit();
        // The field is updated as well, because runUpgrade reads password, not deviceAuth.
        password = devicePassword;

        startUpgrade();
    }

    /**
     * The card id is stored in the arguments bundle under CardId, which parseArguments reads back.
     */
    public static XR809FinishUpgradeDialog newInstance(String cardId) {
        Bundle args = new Bundle();
        args.putString("CardId", cardId);
        XR809FinishUpgradeDialog fragment = new XR809FinishUpgradeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the card has no stored record, nothing is saved and the dialog only closes.
     */
    private void markUpgradeSkipped() {
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        DeviceExtInfo deviceInfo = deviceInfoManager.findDevice(cardId);
        if (deviceInfo != null) {
            deviceInfo.setXR809UpgradeNotFinish(false);
            deviceInfoManager.saveDevices();
        }

        dismissAllowingStateLoss();
    }

    /**
     * A card missing from CardManager ends the dialog with a link-error toast. Otherwise the
     * progress panel replaces the result panel and the title shows the card name.
     */
    private void startUpgrade() {
        CardManager cardManager = CardManager.getInstance();
        Card currentCard = cardManager.getCard(cardId);
        if (currentCard == null) {
            Toast.makeText(getContext(), getString(R.string.device_link_error), Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
            return;
        }

        setViewState(2);
        titleText.setText(currentCard.getName());
        startUpgradeThread((SimpleColorCard) currentCard);
    }

    /**
     * progress is the stage code from arg2 and totalProgress is the percentage from arg1. For
     * example, stage 103 with 40 shows the unzipping text followed by 40%. Stages 101 and 102
     * ignore the percentage, and any unlisted code clears the text.
     */
    private void updateProgress(int progress, int totalProgress) {
        if (progress == 200) {  // Finish
            Toast.makeText(getContext(), getString(R.string.upgrade_finish), Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
            return;
        }

        String progressText = "";
        switch (progress) {
            case 101:
                progressText = getString(R.string.downloading);
                break;
            case 102:
                progressText = getString(R.string.downloaded);
                break;
            case 103:
                progressText = getString(R.string.unzipping) + totalProgress + "%";
                break;
            case 104:
                progressText = getString(R.string.verifying) + totalProgress + "%";
                break;
            case 105:
                progressText = getString(R.string.writing) + totalProgress + "%";
                break;
        }
        this.progressText.setText(progressText);
    }

    private void handleSendError(ResultMsg resultMsg) {
        String errorMessage = resultMsg.getErrorMessage(getContext());
        // A missing or wrong device password opens the password dialog and keeps this dialog's
        // current panel; only the wrong-key case also shows a toast.
        boolean isPasswordNotSet = resultMsg.getState() == TransmitState.PasswordNotSet;
        boolean isDevicePasswordError = resultMsg.getReplyState() == ReplyState.DEVICE_KEY_ERROR;
        if (isPasswordNotSet || isDevicePasswordError) {
            showDevicePwdDialog();
            if (isDevicePasswordError) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Any other failure shows the message as a toast. The dialog then offers retry and skip if
        // the device record still flags the upgrade as unfinished, and closes otherwise.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        DeviceExtInfo deviceInfo = DeviceInfoManager.getInstance().findDevice(cardId);
        if (deviceInfo != null && deviceInfo.isXR809UpgradeNotFinish()) {
            setViewState(3);
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void showDevicePwdDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(cardId);
            dialog.setListener(new XR809PwdListener(this));
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**
     * 1 is the first prompt with only the upgrade button, 2 the running progress view, and 3 the
     * failure view with skip and retry. State 3 keeps the title set by startUpgrade.
     */
    private void setViewState(int level) {
        if (level == 1) {
            progressPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            extraPanel.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.upgrade_device);
            subtitleText.setText(R.string.device_require_upgrade);
        } else if (level == 2) {
            progressPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
        } else if (level == 3) {
            progressPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            extraPanel.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
            subtitleText.setText(R.string.upgrade_check_failed);
        }
    }

    @Override
    protected void parseArguments(Bundle data) {
        // The stored password is cached in password here and replaced only by onPasswordEntered.
        cardId = data.getString("CardId");
        deviceAuth = new ImageState();
        deviceAuth.load(cardId);
        password = deviceAuth.getPassword();
        handler = new CallbackHandler(this);
    }

    @Override
    protected void onViewInflated(View view) {
        titleText = view.findViewById(R.id.tvTitle);
        subtitleText = view.findViewById(R.id.tvMessage);
        progressText = view.findViewById(R.id.tvProgress);
        resultPanel = view.findViewById(R.id.buttonPanel);
        progressPanel = view.findViewById(R.id.progressPanel);
        skipButton = view.findViewById(R.id.btCancel);
        extraPanel = view.findViewById(R.id.extraPanel);
        upgradeButton = view.findViewById(R.id.btOk);
        skipButton.setOnClickListener(view1 -> onSkipClick(view1));
        upgradeButton.setOnClickListener(view1 -> onUpgradeClick(view1));
        // Not cancelable, so the dialog closes only through skip, finish or an error path.
        setCancelable(false);
        setViewState(1);
    }

    @Override
    protected Object getLayout() {
        return R.layout.dialog_xr809_finish_upgrade;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages that arrive after the dialog is detached are consumed and ignored.
        if (!isAdded()) {
            return true;
        }

        // -1 in either argument marks a failure; otherwise arg2 is the stage and arg1 the
        // percentage.
        if (message.arg1 == -1 || message.arg2 == -1) {
            Object obj = message.obj;
            if (obj instanceof ResultMsg) {
                handleSendError((ResultMsg) obj);
            } else {
                Log.w("XR809FinishUpgradeDlg", "handleMessage: unknown message obj: " + message.obj);
            }
        } else {
            updateProgress(message.arg2, message.arg1);
        }
        return true;
    }

    // Entry point for the password dialog listener
    public static void dispatchPasswordEntered(XR809FinishUpgradeDialog dialog, String devicePassword, Boolean rememberPassword) {
        dialog.onPasswordEntered(devicePassword, rememberPassword);
    }
}
