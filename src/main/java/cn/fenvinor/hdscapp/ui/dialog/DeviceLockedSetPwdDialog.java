/*
 * Runs a dialog in which the user sets a device-lock password for one card, sends it to the card
 * on a worker thread, and keeps it locally once the card accepts it. initCardInfo reads the card
 * id from the "CARD_ID" argument, then shows the card name and creates the handler and local
 * store. A valid confirm switches to the waiting state and starts a thread that calls
 * setDeviceLock. The result comes back as a message to a main-looper handler, which calls
 * onSetPasswordResult. Success stores a DeviceLock record and dismisses; failure returns to the
 * input panel with a toast.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.ResultMsg;

import app.card.CardManager;
import app.cardconfig.CardSettingsRequests;
import app.options.ToastUtils;
import app.util.PasswordValidator;
import devicelock.DeviceLock;
import devicelock.DeviceLockDbManager;

import java.lang.ref.WeakReference;

/**
 * Implements TextWatcher so one listener, attached to both password fields, can enable the confirm
 * button and trim over-long input.
 */
public class DeviceLockedSetPwdDialog extends DialogFragment implements TextWatcher {
    //弹窗弹窗状态：输入页面
    private static final int STATE_INPUT = 0;
    //弹窗状态：等待发送完成
    private static final int STATE_WAITING = 1;

    //接收到发送完成的消息
    private static final int MSG_SET_PWD_RESULT = 1;
    //发送操作成功的标记
    private static final int ARG_SUCCESS = 0;
    /**
     * Read from the arguments in initCardInfo; finishSetting and submitPassword use it to look the
     * card up again from CardManager.
     */
    public String cardId;
    private TextView nameText;
    private EditText pwdEdit;
    private EditText confirmEdit;
    private Button confirmButton;
    private View inputPanel;
    private View progressPanel;

    /**
     * Holds STATE_INPUT or STATE_WAITING and is changed only through updateState; it gates both
     * the close button and submit.
     */
    private int state;
    /**
     * Receives the worker thread's result; it is created in initCardInfo only after the arguments
     * have been read.
     */
    private Handler handler;
    private DeviceLockDbManager lockStore;

    /**清除对话框。如果密码尚未保存，则不保存*/
    private void cancelIfIdle() {
        // While a request is in flight, close clicks are ignored, so the dialog stays open until
        // the result message arrives.
        if(state != STATE_WAITING) {
            finishSetting(false);
        }
    }

    /**清除对话框。如果密码已成功设置，则保存到本地*/
    private void finishSetting(boolean success) {
        // Sets the card's prompted flag on every exit path, success or cancel, before any saving
        // or dismissing.
        CardManager.getInstance().getCard(cardId).setDeviceLockPrompted(true);
        if (success) {
            DeviceLock deviceLock = new DeviceLock();
            deviceLock.setCardId(cardId);
            deviceLock.setRememberLockPwd(1);
            // The stored password is read from the field at this point; the input panel was only
            // hidden while waiting, so it still holds the submitted text.
            deviceLock.setDeviceLockPassword(pwdEdit.getText().toString());
            lockStore.saveDeviceLock(deviceLock);
        }
        // dismissAllowingStateLoss still dismisses when the result arrives after the host has
        // saved its state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A title-less window with a transparent background shows only the inflated layout, and
        // touches outside it do not close the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(2131492960, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initCardInfo writes to nameText and confirmButton,
        // which it looks up.
        initViews(view);
        initCardInfo();
    }

    /**初始化控件和回调接口*/
    private void initViews(View view) {
        inputPanel = view.findViewById(R.id.id_input_panel);
        progressPanel = view.findViewById(R.id.id_progress_container);
        nameText = view.findViewById(R.id.id_card_name);
        pwdEdit = view.findViewById(R.id.id_pwd_edit);
        // The same watcher is added to both fields, so onTextChanged runs for edits in either one.
        pwdEdit.addTextChangedListener(this);
        confirmEdit = view.findViewById(R.id.id_confirm_pwd_edit);
        confirmEdit.addTextChangedListener(this);

        view.findViewById(R.id.id_btn_no).setOnClickListener(this::onCloseClicked);
        confirmButton = view.findViewById(R.id.id_btn_confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        // The dialog opens on the input panel, with the progress panel hidden.
        updateState(STATE_INPUT);
    }

    /**显示控件数据、设置弹窗属性，初始化数据*/
    private void initCardInfo() {
        Bundle args = getArguments();
        // Without arguments the method returns early, leaving cardId, handler and lockStore unset.
        if (args == null) {
            return;
        }
        this.cardId = args.getString("CARD_ID");
        Card card = CardManager.getInstance().getCard(cardId);
        nameText.setText(card.getName());

        // With cancel disabled, the back key does nothing. The dialog closes only through the
        // close button or a successful result.
        setCancelable(false);
        // The button starts dimmed and unclickable; onTextChanged enables it once both fields hold
        // at least 8 characters.
        confirmButton.setAlpha(0.5F);
        confirmButton.setClickable(false);

        // The handler and lockStore are only created when arguments exist, after cardId is known.
        handler = new WeakMessageHandler(this);
        lockStore = new DeviceLockDbManager();
    }

    /**更新状态：显示对应的view*/
    private void updateState(int newState) {
        state = newState;
        // Exactly one of the two panels is visible for each of the two states.
        inputPanel.setVisibility(state == STATE_INPUT ? View.VISIBLE : View.GONE);
        progressPanel.setVisibility(state == STATE_WAITING ? View.VISIBLE : View.GONE);
    }

    private void onCloseClicked(View v) {
        cancelIfIdle();
    }

    private void onConfirmClicked(View v) {
        onSubmit();
    }

    /**点击确定后的处理*/
    private void onSubmit() {
        // The state check stops a second submit while a request is pending; validation runs only
        // from the input state.
        if (state == STATE_INPUT && validatePasswords()) {
            submitPassword();
        }
    }

    /**检查密码输入的有效性*/
    private boolean validatePasswords() {
        String pwd1 = pwdEdit.getText().toString();
        String pwd2 = confirmEdit.getText().toString();
        // Mismatch is checked first. For example, "abcdefgh" against "abcdefgi" shows the mismatch
        // toast and never reaches PasswordValidator.
        if (!pwd2.equals(pwd1)) {
            ToastUtils.showText(getString(2131690102), Toast.LENGTH_SHORT);
            return false;
        }
        if (!PasswordValidator.isValid(pwd1)) {
            ToastUtils.showText(getString(2131689683), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**提交密码*/
    private void submitPassword() {
        // The waiting state is entered before the request starts, so close and submit are already
        // blocked when the thread runs.
        updateState(STATE_WAITING);

        Card card = CardManager.getInstance().getCard(cardId);
        String password = pwdEdit.getText().toString();
        // A request is only sent for SIMPLE_COLOR cards. Any other card has none, so it fails at
        // once instead of leaving the dialog waiting.
        if (card.getType() == CardType.SIMPLE_COLOR) {
            startSetPasswordThread(card, password);
        } else {
            // Called directly on the UI thread with no message, so the generic failure toast is
            // shown and the input panel returns.
            onSetPasswordResult(false, null);
        }
    }

    private void startSetPasswordThread(Card card, String password) {
        CardSettingsRequests fcRequests = new CardSettingsRequests();
        // The blocking setDeviceLock call runs off the main thread; its outcome is handed back
        // only through the handler.
        new Thread(() -> requestSetPassword(fcRequests, card, password)).start();
    }

    /**请求信息板设置密码
     * @param fcRequests 信息板设置
     * @param card 当前卡信息板
     */
    private void requestSetPassword(CardSettingsRequests fcRequests, Card card, String password) {
        ResultMsg resultMsg = fcRequests.setDeviceLock(card, null, password);
        Message msg = Message.obtain();
        msg.what = MSG_SET_PWD_RESULT;
        // arg1 is 0 on success and -1 otherwise. obj carries the whole ResultMsg, so the handler
        // can resolve the error text with a context.
        msg.arg1 = resultMsg.isSuccess() ? ARG_SUCCESS : -1;
        msg.obj = resultMsg;
        handler.sendMessage(msg);
    }

    /**接受 密码设置结果*/
    private void onSetPasswordResult(boolean success, String errorMsg) {
        // On success a toast is shown first, then the password is saved and the dialog dismissed.
        if (success) {
            Toast.makeText(getContext(), getString(2131690458), Toast.LENGTH_SHORT).show();
            finishSetting(true);
        } else {
            // Going back to the input state re-enables close and submit, and the typed passwords
            // stay in their fields.
            updateState(STATE_INPUT);

            // A null or empty error message falls back to the generic failure string.
            if (errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(2131690457), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabling depends only on both lengths being at least 8; matching and PasswordValidator
        // are checked only at submit.
        if (isInputValid()) {
            confirmButton.setAlpha(1F);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5F);
            confirmButton.setClickable(false);
        }

        // 密码最长16位，超出部分截掉并提示
        int maxLength = 16;
        String msg = getString(2131689998);
        // The "#count#" placeholder in the message is replaced with the limit, 16.
        msg = msg.replace("#count#", String.valueOf(maxLength));
        if (pwdEdit.getText().toString().length() > maxLength) {
            pwdEdit.setText(pwdEdit.getText().toString().substring(0, maxLength));
            pwdEdit.setSelection(maxLength);
            ToastUtils.showText(msg, Toast.LENGTH_SHORT);
        } else if (confirmEdit.getText().toString().length() > maxLength) {
            confirmEdit.setText(confirmEdit.getText().toString().substring(0, maxLength));
            confirmEdit.setSelection(maxLength);
            ToastUtils.showText(msg, Toast.LENGTH_SHORT);
        }
    }

    private boolean isInputValid() {
        // Both fields need at least 8 characters. For example, lengths 8 and 7 keep the confirm
        // button disabled.
        return !TextUtils.isEmpty(pwdEdit.getText())
                && pwdEdit.getText().length() >= 8
                && !TextUtils.isEmpty(confirmEdit.getText())
                && confirmEdit.getText().length() >= 8;
    }

    @Override
    public void afterTextChanged(Editable s) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Holds the dialog only weakly, so a message still pending does not keep a closed dialog in
     * memory.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<DeviceLockedSetPwdDialog> dialogRef;

        public WeakMessageHandler(DeviceLockedSetPwdDialog dialog) {
            // Bound to the main looper, so handleMessage runs on the UI thread although
            // sendMessage is called from the worker thread.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceLockedSetPwdDialog dialog = dialogRef.get();
            // A dialog gone from its screen (rotated or closed meanwhile) has no context to show it.
            if (dialog == null || !dialog.isAdded()) {
                return;
            }

            if (msg.what == MSG_SET_PWD_RESULT) {
                // Matches the arg1 encoding set in requestSetPassword, where 0 marks success.
                boolean success = msg.arg1 == ARG_SUCCESS;
                if (success) {
                    dialog.onSetPasswordResult(true, "");
                } else {
                    // The error text is resolved here because it needs a context, which exists
                    // only while the dialog is still added.
                    String errorMsg = ((ResultMsg) msg.obj).getErrorMessage(dialog.getContext());
                    dialog.onSetPasswordResult(false, errorMsg);
                }
            }
        }
    }
}
