/*
 * Confirms deleting a program, showing a message set through setMessage and a ButtonGroup in which
 * the first item cancels and any other item confirms. Both choices close the dialog, and only a
 * confirm reaches the OnConfirmListener.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.ButtonGroup;

public class DeleteProgramDialog extends BaseDialog {
    private OnConfirmListener listener;
    /**
     * Kept so that a message set before the view exists can be applied in onViewCreated.
     */
    private String message;
    private TextView messageView;
    public DeleteProgramDialog() {
    }

    private void dismissSelf() {
        dismissAllowingStateLoss();
    }

    /**
     * Index 0 closes the dialog without telling the listener.
     */
    private void onItemSelected(int index) {
        if (index == 0) {
            dismissSelf();
        } else {
            notifyConfirm();
        }
    }

    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirmed();
        }
        dismissAllowingStateLoss();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Works before or after the view is made: the text is always stored, and shown at once only
     * when messageView is already bound.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (getActivity() != null && isAdded()) {
            StatusBarHelper.setup(getActivity());
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getDialog().getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.dialog_delete_program, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.text);
        ButtonGroup buttonGroup = view.findViewById(R.id.button_group);
        buttonGroup.setOnItemChangedListener(this::onItemSelected);
        // A null message clears the text view.
        if (message == null) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
    }

    public interface OnConfirmListener {
        void onConfirmed();
    }
}
