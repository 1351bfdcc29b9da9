/*
 * Asks for the password of a locked card and returns it through OnUnlockListener together with the
 * state of the remember checkbox. newInstance stores the card id. onViewCreated binds the views,
 * then showCardName looks the card up in CardManager to title the dialog, tick remember and
 * disable confirm. Typing four or more characters enables confirm, which reports the password and
 * closes; cancel calls onCancel and closes. show is replaced so the fragment can be added even
 * after the host has saved its state.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.card.CardManager;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.entity.Card;

public class DeviceLockedPwdDialog extends DialogFragment implements
        TextWatcher, CompoundButton.OnCheckedChangeListener {
    private OnUnlockListener listener;
    private TextView titleView;
    private EditText pwdEdit;
    private CheckBox rememberCheck;
    /**
     * Enabled only while the password has four or more characters.
     */
    private Button confirmButton;

    private void onCancelClick(View v) {
        notifyCancel();
    }

    private void onConfirmClick(View v) {
        notifyConfirm();
    }

    public static DeviceLockedPwdDialog newInstance(String appCardId) {
        DeviceLockedPwdDialog dialog = new DeviceLockedPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putString("CARD_ID", appCardId);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * 通知确定
     */
    private void notifyConfirm() {
        // The password is read as typed, and the remember flag is taken from the checkbox at this
        // moment.
        if (listener != null) {
            listener.onConfirmed(pwdEdit.getText().toString(), rememberCheck.isChecked());
        }
        dismissAllowingStateLoss();
    }

    /**
     * 通知取消
     */
    private void notifyCancel() {
        // onCancel has an empty default, so listeners that ignore cancel do not need to override
        // it.
        if (listener != null) {
            listener.onCancel();
        }
        dismissAllowingStateLoss();
    }

    /**
     * 监听密码确认
     *
     * @param listener 监听器
     */
    public void setListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, so the user leaves through one of the
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);
        Window w = getDialog().getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_unlock_device, container, false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Four characters is the minimum: "123" keeps confirm dimmed and unclickable, "1234"
        // enables it, and a null sequence counts as too short.
        if (s != null && s.length() > 3) {
            confirmButton.setAlpha(1.0f);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first, because showCardName writes to the views it binds.
        initViews(view);
        showCardName();
    }

    private void showCardName() {
        Bundle arguments = getArguments();
        // Without arguments the title stays unset and confirm keeps its layout state until the
        // first text change.
        if (arguments == null) {
            return;
        }
        String cardId = arguments.getString("CARD_ID");
        Card card = CardManager.getInstance().getCard(cardId);
        titleView.setText(card.getName());
        // Remember starts ticked, and confirm starts disabled because the field is still empty.
        rememberCheck.setChecked(true);
        confirmButton.setAlpha(0.5f);
        confirmButton.setClickable(false);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.title);
        pwdEdit = view.findViewById(R.id.et_pwd_input);
        pwdEdit.addTextChangedListener(this);
        rememberCheck = view.findViewById(R.id.cb_pwd_store);
        rememberCheck.setOnCheckedChangeListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClick);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Left empty because the checkbox state is only read when confirming.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the dialog under the given tag without a back stack entry.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // 状态保存后也允许提交
        ft.commitAllowingStateLoss();
    }

    public interface OnUnlockListener {
        /**
         * <p>确定解锁</p>
         * @param pwd 密码
         */
        void onConfirmed(String pwd, Boolean remember);

        default void onCancel() {
        }
    }
}
