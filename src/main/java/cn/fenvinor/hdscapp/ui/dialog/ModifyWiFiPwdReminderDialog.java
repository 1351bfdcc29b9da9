/*
 * Reminder dialog about the Wi-Fi password, with a tick box that starts ticked and two buttons.
 * The ok button closes the dialog, stores the CheckWiFiPrefs flag when the box is ticked, and
 * calls onConfirmed. The other button closes and calls onCancelled. Touching outside does not
 * close it.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fenvinor.hdscapp.R;

import app.card.CheckWiFiPrefs;

public class ModifyWiFiPwdReminderDialog extends DialogFragment {

    private CheckBox checkBox;
    private ReminderListener listener;

    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

    public interface ReminderListener {
        void onCancelled();
        void onConfirmed();
    }

    private void bindViews(View view) {
        checkBox = view.findViewById(R.id.check_box);
        view.findViewById(R.id.reminder_ok_btn).setOnClickListener(this::onOkClicked);
        // The wifi_confirm_btn id is wired to the cancel path, not the confirm one.
        view.findViewById(R.id.wifi_confirm_btn).setOnClickListener(this::onCancelClicked);
        checkBox.setChecked(true);
    }

    private void onOkClicked(View v) {
        dismissWithConfirm();
    }

    private void onCancelClicked(View v) {
        dismissWithCancel();
    }

    private void dismissWithCancel() {
        // The dialog is dismissed before the listener is told, in both paths.
        dismissAllowingStateLoss();
        if (null != listener) {
            listener.onCancelled();
        }
    }

    private void dismissWithConfirm() {
        dismissAllowingStateLoss();
        // An unticked box writes nothing, so any flag stored earlier stays as it was.
        if (checkBox.isChecked()) {
            CheckWiFiPrefs.setCheckPwd(getContext(), true);
        }
        if (null != listener) {
            listener.onConfirmed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_wifi_pwd_reminder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
