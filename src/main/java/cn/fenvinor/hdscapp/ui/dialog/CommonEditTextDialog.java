/*
 * A text prompt dialog whose title, hint, initial text and maximum length travel in its arguments
 * bundle, and which hands the entered text to a ConfirmListener. newInstance stores only the
 * strings that are not null, and onViewCreated reads them back, selects any initial text and
 * focuses the field. Confirming rejects empty input with a toast; otherwise it reports the text,
 * hides the keyboard and dismisses. The listener is kept only in a field, so setConfirmListener
 * must be called on the instance before it is shown.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fenvinor.hdscapp.R;

import app.options.ToastUtils;

import app.util.KeyboardUtil;

public class CommonEditTextDialog extends DialogFragment {
    private TextView titleText;
    private TextView hintText;
    private EditText inputField;

    private ConfirmListener confirmListener;

    /**
     * maxLength is always stored; a value of 0 or below means no length filter is installed.
     */
    public static CommonEditTextDialog newInstance(String title, String hint, String defaultText, int maxLength) {
        CommonEditTextDialog dialog = new CommonEditTextDialog();
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("title", title);
        }
        if (hint != null) {
            bundle.putString("hint", hint);
        }
        if (defaultText != null) {
            bundle.putString("defaultText", defaultText);
        }
        bundle.putInt("maxLength", maxLength);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void applyArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Keys absent from the bundle return null, so the layout's own title, hint and text
            // remain.
            String title = arguments.getString("title", null);
            if (title != null) {
                this.titleText.setText(title);
            }
            String hint = arguments.getString("hint", null);
            if (hint != null) {
                this.hintText.setText(hint);
            }
            String text = arguments.getString("defaultText", null);
            if (text != null) {
                inputField.setText(text);
            }
            int len = arguments.getInt("maxLength", 0);
            if (len > 0) {
                // setFilters replaces any input filters the layout declared with the single length
                // filter.
                inputField.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(len)
                });
            }
        }
        int length = inputField.getText().length();
        if (length > 0) {
            // Selecting the whole initial text lets the first keystroke replace it.
            inputField.setSelection(0, length);
        }
        inputField.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // ADJUST_RESIZE resizes the window for the soft keyboard so the field and button stay
            // visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_common_edittext, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = view.findViewById(R.id.edit_txt_file);
        titleText = view.findViewById(R.id.title_txt);
        hintText = view.findViewById(R.id.title_hint);
        view.findViewById(R.id.save_btn).setOnClickListener(this::onConfirmClick);

        applyArguments();
        // Recreated (after a rotation) without the caller's listener, the text would go nowhere.
        if (confirmListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss avoids the exception a normal commit throws after state has been
        // saved, at the cost that the dialog may be missing after a restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void confirm() {
        // Only a truly empty string is rejected; whitespace-only input is passed to the listener.
        if (inputField.getText().toString().isEmpty()) {
            ToastUtils.showTextShort(getString(R.string.plz_input));
            return;
        }

        if (confirmListener != null) {
            // The listener receives the text before the keyboard is hidden and the dialog is
            // dismissed.
            confirmListener.onConfirm(inputField.getText().toString());
        }

        KeyboardUtil.hideKeyboard(getContext(), inputField);

        dismissAllowingStateLoss();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(String output);
    }
}
