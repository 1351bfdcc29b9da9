/*
 * Reads the current program back from the connected single-color card and passes the parsed screen
 * to a listener. After the view is bound, the card is fetched from the shared link manager. A
 * missing card or an XR809 series card ends in the failure layout with a message; any other card
 * has its stored password state loaded and a read-back started. Each read-back runs on a new
 * thread, which posts one message to a Handler created on the main thread, and handleResult acts
 * on it there. Some failures open a password dialog whose callback stores the password and starts
 * the read-back again, so the cycle repeats until success or dismissal.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.ToastUtils;

import animation.text.ReadBackDataParser;

import app.cardconfig.ReadBackTransmitter;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.RotateImageView;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.lang.ref.WeakReference;

public class ReadBackProgramDialog extends BaseDialog {

    /**
     * Loaded per card ID in loadCard and updated by applyPassword before a retry; the worker
     * thread reads the password from it on every attempt.
     */
    private final ImageState passwordHelper = new ImageState();//用于记录回读选中的加密状态
    private TextView statusText;
    private View loadingLayout;
    private View failureLayout;
    private View successLayout;
    private RotateImageView loadingImage;
    /**
     * Set only in handleResult, after a read-back parses to a Screen.
     */
    private Screen screen;
    private SimpleColorCard card;
    /**
     * Assigned only in newInstance and may be null, which handleResult checks before calling it.
     */
    private ScreenReadListener screenListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window settings are applied before the inflated view becomes the dialog content, since a
        // window feature such as FEATURE_NO_TITLE can only be requested before content is set.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_readback_program, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadCard();
    }

    /**
     * Runs after bindViews because updateState touches the bound views. A null card and an XR809
     * card both stop here in state 2 with a message, and no read-back is started.
     */
    private void loadCard() {
        card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (card == null) {
            updateState(2);
            statusText.setText(getString(R.string.t_please_check_if_phone_connected_wifi));
            return;
        }
        if (card.isXR809Series()) {
            updateState(2);
            statusText.setText(getString(R.string.t_series_cards_not_supported));
            return;
        }
        // Loads the saved password state for this card ID, so the first attempt can already use a
        // remembered password.
        passwordHelper.load(card.getCardId());
        startReadBack();
    }

    private void bindViews(@NonNull View contentView) {
        loadingImage = contentView.findViewById(R.id.img_loading_animation);
        statusText = contentView.findViewById(R.id.txt_status);
        loadingLayout = contentView.findViewById(R.id.layout_loading);
        failureLayout = contentView.findViewById(R.id.layout_failure);
        successLayout = contentView.findViewById(R.id.layout_success);

        contentView.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        contentView.findViewById(R.id.btn_retry).setOnClickListener(this::onRetryClick);
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View s) {
        dismissAllowingStateLoss();

    }

    private void onRetryClick(View s) {
        startReadBack();
    }

    /**
     * Runs on the worker thread, with the context captured beforehand on the main thread. The
     * reply always has what = 1. arg1 = 1 means obj holds the parser's output for the returned
     * bytes. arg1 = 0 means obj holds the failed ResultMsg. Parsing happens here, off the main
     * thread.
     */
    private void readBackInBackground(ReadBackHandler handler, Context context) {
        ReadBackTransmitter transmitter = new ReadBackTransmitter(card);
        String password = passwordHelper.getPassword();
        transmitter.setPassword(password);
        ResultMsg result = transmitter.readBackScreen();
        Message message = Message.obtain();
        message.what = 1;
        if (result.isSuccess()) {
            message.arg1 = 1;
            ReadBackDataParser parser = new ReadBackDataParser(context);
            parser.setNewIds(true);
            // The parser's output is not type-checked here; handleResult tests it with instanceof
            // Screen and shows a data error for anything else.
            message.obj = parser.parse((byte[]) result.getObj());
        } else {
            message.arg1 = 0;
            message.obj = result;
        }
        handler.sendMessage(message);
    }


    /**
     * Callback from DeviceLockedPwdDialog. The remember flag and the password are stored first, so
     * the new attempt reads them on its worker thread.
     */
    private void applyPassword(String password, Boolean rememberPassword) {
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(password);
        startReadBack();
    }

    public static ReadBackProgramDialog newInstance(ScreenReadListener listener) {
        ReadBackProgramDialog dialog = new ReadBackProgramDialog();
        dialog.screenListener = listener;
        return dialog;
    }

    /**
     * State 2 is applied first in every case; on success the dialog is dismissed right after.
     * Failure trace: PasswordNotSet puts the message in the status text and opens the password
     * dialog with no toast. REPLY_ERROR with DEVICE_KEY_ERROR shows a toast asking for the
     * password and opens the dialog. UNSUPPORTED_COMMAND replaces the status text with the
     * unsupported-device message. Any other state only shows a toast.
     */
    private void handleResult(Message msg) {
        updateState(2);
        Object obj = msg.obj;

        if (msg.arg1 == 1) {

            //判断回读数据
            if (obj instanceof Screen) {
                screen = (Screen) obj;
                statusText.setText(getString(R.string.t_read_success));
                ToastUtils.showText(getString(R.string.t_read_success), Toast.LENGTH_SHORT);
                if (screenListener != null && screen != null) {
                    screenListener.onScreenRead(screen);
                }
                dismissAllowingStateLoss();
            } else {
                statusText.setText(getString(R.string.t_read_back_data_error));
            }
        } else {
            String errorMessage;
            // In this branch obj is the ResultMsg placed there by readBackInBackground.
            ResultMsg resultMsg = (ResultMsg) obj;
            errorMessage = resultMsg.getErrorMessage(getContext());

            statusText.setText(errorMessage);

            //加密异常
            if (resultMsg.getState() != TransmitState.REPLY_ERROR) {
                //未设置密码
                if (resultMsg.getState() != TransmitState.PasswordNotSet) {
                    ToastUtils.showText(errorMessage, Toast.LENGTH_SHORT);
                } else {
                    //显示密码输入框
                    showPasswordDialog(card.getCardId());
                }

            } else {
                if (resultMsg.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
                    ToastUtils.showText(getString(R.string.t_try_import_password), Toast.LENGTH_SHORT);
                    //显示密码输入框
                    showPasswordDialog(card.getCardId());
                } else if (resultMsg.getReplyState() == ReplyState.UNSUPPORTED_COMMAND) {
                    errorMessage = getString(R.string.t_current_device_unsupported);
                    //显示设备不支持
                    statusText.setText(errorMessage);
                    ToastUtils.showText(errorMessage, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showText(errorMessage, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    //开始回读
    private void startReadBack() {
        // State 1 makes the dialog non-cancelable while reading. Each attempt creates its own
        // handler on the calling (main) thread, and the new thread posts to it.
        updateState(1);
        ReadBackHandler handler = new ReadBackHandler(this);
        Context context = getContext();
        new Thread(() -> readBackInBackground(handler, context)).start();
    }

    //更新回读状态
    private void updateState(int state) {
        setCancelable(state != 1);
        loadingImage.setAnimating(state == 1);
        loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        failureLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        successLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    private void showPasswordDialog(String cardId) {
        // With no fragment manager, no password dialog is shown and the failure layout stays
        // visible.
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(cardId);
        //密码输入Callback,重新发送回读
        dialog.setListener(this::applyPassword);
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    /**
     * 回读事件
     */
    @SuppressLint("HandlerLeak")
    private static class ReadBackHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the dialog alive; the isAdded check drops
         * results that arrive after dismissal.
         */
        private WeakReference<ReadBackProgramDialog> dialogRef;

        ReadBackHandler(ReadBackProgramDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadBackProgramDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isAdded()) {
                return;
            }

            if (msg.what == 1) {
                dialog.handleResult(msg);
            }
        }
    }

    /**
     * 回读成功回调
     */
    public interface ScreenReadListener {
        /**
         * Called at most once per successful read, before the dialog dismisses itself.
         */
        void onScreenRead(Screen screen);
    }

}
