/*
 * Asks the user to confirm deleting an area through a ButtonGroup. OnConfirmListener is called
 * only when an item other than the first is picked, and either choice closes the dialog. The
 * window is borderless, transparent and full width.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.ButtonGroup;

public class DeleteAreaDialog extends BaseDialog {
    private OnConfirmListener listener;

    private void dismissSelf() {
        dismissAllowingStateLoss();
    }

    /**
     * Index 0 is the dismiss choice and skips the listener; any other index counts as confirm.
     */
    private void onItemSelected(int index) {
        if (index == 0) {
            dismissSelf();
        } else {
            notifyConfirm();
        }
    }

    /**
     * The listener runs before dismissAllowingStateLoss, and a null listener still lets the dialog
     * close.
     */
    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirmed();
        }
        dismissAllowingStateLoss();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Status bar setup is skipped unless the fragment is attached to an activity.
        if (getActivity() != null && isAdded()) {
            StatusBarHelper.setup(getActivity());
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getDialog().getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.dialog_delete_area, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButtonGroup buttonGroup = view.findViewById(R.id.button_group);
        buttonGroup.setOnItemChangedListener(this::onItemSelected);
    }

    public interface OnConfirmListener {
        void onConfirmed();
    }
}
