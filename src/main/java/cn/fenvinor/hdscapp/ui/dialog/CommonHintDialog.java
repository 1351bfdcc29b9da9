/*
 * Shows a titled hint card with up to two buttons whose labels come from the arguments bundle that
 * newInstance builds. onViewCreated reads the title, content and both labels back. It hides any
 * button whose label is empty, and hides the divider unless both buttons are shown. A click on
 * either button goes through notifyCancel or notifyConfirm, which report 0 or 1 to the listener
 * from setListener and then close the dialog. onCreateView makes the window borderless,
 * transparent and full width before it inflates the card layout.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;

public class CommonHintDialog extends BaseDialog {

    /**
     * Kept only in this field, not in the arguments, so it has to be set on the instance that is
     * shown; when it is null a click just closes the dialog.
     */
    private OnResultListener listener;

    private void onCancelClick(View v) {
        notifyCancel();
    }

    private void onConfirmClick(View v) {
        notifyConfirm();
    }

    /**
     * button1 labels the cancel button and button2 the confirm button; passing null or "" for
     * either one hides that button.
     */
    public static CommonHintDialog newInstance(
            String title,
            String content,
            String button1,
            String button2) {
        CommonHintDialog dialog = new CommonHintDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The listener is told before the dismiss, so it runs while the dialog is still attached;
     * dismissAllowingStateLoss lets the close go through even after the host's state has been
     * saved.
     */
    private void notifyConfirm() {
        if (listener != null) {
            listener.onResult(1);
        }
        dismissAllowingStateLoss();
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onResult(0);
        }
        dismissAllowingStateLoss();
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The status bar setup needs a live activity, so it is skipped while the fragment is not
        // attached.
        if (getActivity() != null && isAdded()) {
            StatusBarHelper.setup(getActivity());
        }
        // The no-title feature has to be requested before the content view is installed, which is
        // why it comes ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getDialog().getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.dialog_card_hint, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button confirmButton = view.findViewById(R.id.confirmButton);
        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        View verticalDivider = view.findViewById(R.id.vertical_divider);
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            String content = arguments.getString("content");
            String button1 = arguments.getString("button1");
            String button2 = arguments.getString("button2");
            titleView.setText(title);
            contentView.setText(content);
            if (TextUtils.isEmpty(button1)) {
                cancelButton.setVisibility(View.GONE);
                cancelButton.setText("");
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(button1);
            }
            if (TextUtils.isEmpty(button2)) {
                confirmButton.setVisibility(View.GONE);
                confirmButton.setText("");
            } else {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(button2);
            }
            // The divider only separates two buttons: for example newInstance("t", "c", null,
            // "OK") shows just the confirm button and hides the divider.
            if (TextUtils.isEmpty(button1) || TextUtils.isEmpty(button2)) {
                verticalDivider.setVisibility(View.GONE);
            } else {
                verticalDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnResultListener {
        /**
         * @param button 0 取消， 1 确定
         */
        void onResult(int button);
    }
}
