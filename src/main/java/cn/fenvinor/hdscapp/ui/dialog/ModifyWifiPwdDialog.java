/*
 * Dialog that changes the Wi-Fi password of one card, moving through panels chosen by the state
 * field: input, old password, verify and result. onViewCreated binds the views, then loadCard
 * reads the card id argument and the locally stored DeviceLock record. Submitting from input
 * checks the two entries and starts verify. For single-color cards, verify sends the password on a
 * worker thread, and the outcome comes back through ResultHandler on the main looper to
 * showResult. showResult opens the result panel or returns to input, and ResultListener gets the
 * success flag when the dialog is closed from the result panel or cancelled outside verify.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import app.cardconfig.WifiSettingHelper;
import app.card.CardManager;
import app.options.ToastUtils;
import app.util.PasswordValidator;
import devicelock.DeviceLock;
import devicelock.DeviceLockDbManager;

import java.lang.ref.WeakReference;

@Deprecated
public class ModifyWifiPwdDialog extends DialogFragment implements TextWatcher {

    private static final String ARGS_CARD_ID = "CARD_ID";
    /**
     * Panel states; showPanel stores one of these in state and shows only the matching panel.
     */
    private static final int STATE_INPUT = 0;
    private static final int STATE_OLD_PASSWORD = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_VERIFY = 3;

    private TextView titleView;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private AppCompatCheckBox savePwdCheckBox;
    private View inputPanel;
    private View confirmPanel;
    private View loadingPanel;
    private View resultPanel;
    private Button okButton;

    private CardType cardType;
    private String savedPassword;
    private String cardId;
    private DeviceLockDbManager lockStore;
    private DeviceLock deviceLock;
    /**
     * Current panel, set only by showPanel; handleSubmit and finishWithResult branch on it.
     */
    private int state;
    private Handler handler;
    /**
     * Outcome of the last attempt; it is false until a successful result arrives.
     */
    private boolean success;
    private InputMethodManager inputMethodManager;
    private ResultListener listener;

    private static class ResultHandler extends Handler {

        private WeakReference<ModifyWifiPwdDialog> dialogRef;

        public ResultHandler(ModifyWifiPwdDialog dialog) {
            // Bound to the main looper because messages come from the worker thread in
            // verifyPassword, while showResult touches views.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyWifiPwdDialog dialog = dialogRef.get();
            // A dialog gone from its screen (rotated or closed meanwhile) has no context to show it.
            if (dialog == null || !dialog.isAdded()) return;
            switch (msg.what) {
                case 1:
                    // arg1 of 0 means the device accepted the password; any other value is a
                    // failure.
                    boolean result = msg.arg1 == 0 ? true : false;
                    dialog.showResult(result, "");
                    break;
            }
        }
    }
    public interface ResultListener {

        void onResult(boolean success);
    }

    private void finishWithResult() {
        // Cancel does nothing while a verify is running; showPanel also makes the dialog
        // non-cancelable then.
        if (state == STATE_VERIFY) return;
        if (null != listener) {
            listener.onResult(success);
        }
        dismissAllowingStateLoss();
    }

    /**
     * After this call deviceLock is never null. A new record defaults to remembering the password,
     * with an empty saved password. The stored password is read only when the remember flag is 1.
     */
    private void loadDeviceLock(String cardId) {
        DeviceLock config = lockStore.queryByCardId(cardId);
        if (null != config) {
            deviceLock = config;
            // Read the locally saved password
            if (config.getRememberLockPwd() == 1) {
                savedPassword = config.getDeviceLockPassword();
            } else {
                savedPassword = "";
            }
        } else {
            deviceLock = new DeviceLock();
            deviceLock.setRememberLockPwd(1);
            deviceLock.setCardId(cardId);
            savedPassword = "";
        }
    }

    private void loadCard() {
        Bundle bundle = getArguments();
        // Without arguments nothing after this point runs, which leaves handler, lockStore and the
        // card unset.
        if (null == bundle) return;
        cardId = bundle.getString(ARGS_CARD_ID);
        Card card = CardManager.getInstance().getCard(cardId);
        cardType = card.getType();
        titleView.setText(card.getName());

        // Submit starts disabled; onTextChanged enables it once both entries are long enough.
        okButton.setAlpha(0.5f);
        okButton.setClickable(false);

        handler = new ResultHandler(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Get stored Wifi passwords
        lockStore = new DeviceLockDbManager();
        loadDeviceLock(cardId);
    }

    private void bindViews(View view) {
        inputPanel = view.findViewById(R.id.input_panel);
        confirmPanel = view.findViewById(R.id.confirm_panel);
        loadingPanel = view.findViewById(R.id.loading_panel);
        resultPanel = view.findViewById(R.id.result_panel);
        oldPasswordEdit = view.findViewById(R.id.password_edit);
        savePwdCheckBox = view.findViewById(R.id.checked_box);
        titleView = view.findViewById(R.id.wifi_name);
        passwordEdit = view.findViewById(R.id.password1_edit);
        // Both password fields share this watcher, so an edit in either one rechecks both.
        passwordEdit.addTextChangedListener(this);
        confirmEdit = view.findViewById(R.id.password2_edit);
        confirmEdit.addTextChangedListener(this);

        view.findViewById(R.id.wifi_cancel_btn).setOnClickListener(this::onCancelClicked);
        okButton = view.findViewById(R.id.wifi_confirm_btn);
        okButton.setOnClickListener(this::onSubmitClicked);

        // Starts in the input state, which also makes the dialog cancelable.
        showPanel(STATE_INPUT);
    }

    private void onCancelClicked(View view) {
        finishWithResult();
    }

    private void onSubmitClicked(View view) {
        handleSubmit();
    }

    private void verifyPassword(Card card, String pwd) {
        boolean result = WifiSettingHelper.setWifiPassword(card, pwd);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = result ? 0 : -1;
        // Holds the result for 30 seconds after the call returns, so the verify panel stays up at
        // least that long; only the worker thread is blocked.
        SystemClock.sleep(30_000);
        handler.sendMessage(msg);
    }

    private void limitInputLength() {
        // The #count# placeholder in the message is replaced with the 16-character limit.
        String str = getString(R.string.text_max_input).replace("#count#", String.valueOf(16));
        // Trims one field per call, the new password first. setText fires onTextChanged again, so
        // the confirm field is reached on the next pass. Example: pasting 20 characters keeps the
        // first 16 and puts the cursor at the end.
        if (passwordEdit.getText().toString().length() > 16) {
            String pwd = passwordEdit.getText().toString();
            pwd = pwd.substring(0, 16);
            passwordEdit.setText(pwd);
            passwordEdit.setSelection(16);
            ToastUtils.showText(str, Toast.LENGTH_SHORT);
        } else if (confirmEdit.getText().toString().length() > 16) {
            String pwd = confirmEdit.getText().toString();
            pwd = pwd.substring(0, 16);
            confirmEdit.setText(pwd);
            confirmEdit.setSelection(16);
            ToastUtils.showText(str, Toast.LENGTH_SHORT);
        }
    }

    // results
    private void showResult(boolean success, String msg) {
        this.success = success;
        // Success shows the result panel, whose button hands success to the listener; failure
        // returns to input so the user can retry.
        if (success) {
            showPanel(STATE_RESULT);
            Toast.makeText(getContext(), getString(R.string.set_success), Toast.LENGTH_SHORT).show();
        } else {
            showPanel(STATE_INPUT);
            if (null != msg && msg.length() > 0) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleSubmit() {
        if (state == STATE_INPUT) {
            inputMethodManager.hideSoftInputFromWindow(confirmEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            // A mismatched or rejected password shows a toast and stays on input.
            if (passwordsMatch()) {
                startVerify();
            }
        } else if (state == STATE_OLD_PASSWORD) {
            inputMethodManager.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            // Remember the previous password
            savedPassword = oldPasswordEdit.getText().toString();
            // When unticked, the flag is cleared but the stored password is left as is.
            // loadDeviceLock then ignores it.
            if (savePwdCheckBox.isChecked()) {
                deviceLock.setRememberLockPwd(1);
                deviceLock.setDeviceLockPassword(savedPassword);
                saveDeviceLock();
            } else {
                deviceLock.setRememberLockPwd(0);
                saveDeviceLock();
            }
            startVerify();
        } else if (state == STATE_RESULT) {
            // The result panel's button reports the stored success flag and closes.
            if (null != listener) {
                listener.onResult(success);
            }
            dismissAllowingStateLoss();
        }
    }

    private boolean inputsValid() {
        // Both entries need 8 or more characters; together with the 16-character trim in
        // limitInputLength this gives 8 to 16. Example: entries of 7 and 9 characters keep the
        // button disabled.
        return !TextUtils.isEmpty(passwordEdit.getText())
                && passwordEdit.getText().length() >= 8
                && !TextUtils.isEmpty(confirmEdit.getText())
                && confirmEdit.getText().length() >= 8;
    }

    private boolean passwordsMatch() {
        String pwd1 = passwordEdit.getText().toString();
        String pwd2 = confirmEdit.getText().toString();
        if (!pwd2.equals(pwd1)) {
            ToastUtils.showText(getString(R.string.password_inputerror), Toast.LENGTH_SHORT);
            return false;
        } else if (cardType == CardType.SIMPLE_COLOR) {
            if (!PasswordValidator.isValid(pwd1)) {
                ToastUtils.showText(getString(R.string.wifi_password_send_error_number), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    // Save wifi password to local
    private void saveDeviceLock() {
        if (null == deviceLock)
            return;
            // The whole record is handed to the store, including the remember flag.
            lockStore.saveDeviceLock(deviceLock);
    }

    private void sendPasswordToDevice(Card card, String password) {
        Log.d("ModifyWifiPwdDialog", "setSCWifiPassword");
        // Runs off the main thread because verifyPassword blocks on the device call and on a
        // 30-second sleep.
        new Thread(() -> verifyPassword(card, password)).start();
    }

    private void startVerify() {
        // Showing the verify panel first also makes the dialog non-cancelable until a result
        // arrives.
        showPanel(STATE_VERIFY);
        Card card = CardManager.getInstance().getCard(cardId);
        String password = passwordEdit.getText().toString();
        // Only single-color cards are sent the new password; any other card fails at once, as no
        // result would come to end the verify panel
        if (card.getType() == CardType.SIMPLE_COLOR) {
            sendPasswordToDevice(card, password);
        } else {
            showResult(false, "");
        }
    }

    /**
     * @param state STATE_INPUT, STATE_OLD_PASSWORD, STATE_RESULT, STATE_VERIFY
     */
    private void showPanel(int state) {
        this.state = state;
        inputPanel.setVisibility(state == STATE_INPUT ? View.VISIBLE : View.GONE);
        confirmPanel.setVisibility(state == STATE_OLD_PASSWORD ? View.VISIBLE : View.GONE);
        resultPanel.setVisibility(state == STATE_RESULT ? View.VISIBLE : View.GONE);
        loadingPanel.setVisibility(state == STATE_VERIFY ? View.VISIBLE : View.GONE);
        // Only the verify state blocks back press and outside touches, so the user cannot close
        // the dialog while the worker thread runs.
        if (state == STATE_VERIFY) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return inflater.inflate(R.layout.dialog_wifi_pwd_change, container, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is dimmed and made unclickable until inputsValid holds.
        if (inputsValid()) {
            okButton.setAlpha(1.0f);
            okButton.setClickable(true);
        } else {
            okButton.setAlpha(0.5f);
            okButton.setClickable(false);
        }
        // Runs after the button check, so a trimmed field triggers another check through setText.
        limitInputLength();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because loadCard writes to titleView and okButton.
        bindViews(view);
        loadCard();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Added without a back stack and committed allowing state loss, so showing it after the
        // host has saved its state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
