/*
 * Edits one text value inside the keyboard dialog frame of HandleKeyboardFragment. It reports the
 * text to an OnTextConfirmListener on confirm and again about half a second after typing stops.
 * readArguments loads the starting text and colour, inflateBody hooks up the edit field, and
 * fillContent shows the text with the cursor at its end. initHelpers creates the handler that
 * carries the delayed reports. onConfirm reports once more, tells the keyboard listener, hides the
 * keyboard and closes.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.util.KeyboardUtil;

import cn.fenvinor.hdscapp.R;

public class DecimalEditDialogFragment extends HandleKeyboardFragment implements TextWatcher {
    private CharSequence initialText = "";
    private int fontColor = Color.parseColor("#333333");
    private EditText inputEdit;
    private DecimalEditDialogFragment.OnTextConfirmListener listener;
    /**
     * Also serves as the message code of the newest pending delayed report, so the previous report
     * can be cancelled by its code.
     */
    private int changeCount = 0;
    private TextChangeHandler delayHandler;

    /**
     * The btn_cancel view closes through onConfirm, so the listener still receives the current
     * text.
     */
    private void onCancelClick(View v) {
        onConfirm();
    }

    @Override
    public void inflateBody(LayoutInflater inflater, ViewGroup contentLayout) {
        View view = inflater.inflate(R.layout.dialog_input_decimal, contentLayout, true);
        inputEdit = view.findViewById(R.id.text_input);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        inputEdit.addTextChangedListener(this);
    }

    public DecimalEditDialogFragment() {
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        initialText = arguments.getCharSequence("textContent", "");
        // Missing keys fall back to empty text and to the same dark grey the field starts with.
        fontColor = arguments.getInt("fontColor", Color.parseColor("#333333"));
    }

    @Override
    public void initHelpers() {
        delayHandler = new TextChangeHandler(this);
    }

    @Override
    public void onConfirm() {
        notifyListener();
        if (this.keyboardListener != null) {
            this.keyboardListener.onConfirmed();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtil.hideKeyboard(activity, inputEdit);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void fillContent() {
        inputEdit.setTextColor(fontColor);
        if (initialText != null) {
            inputEdit.setText(initialText);
        }
        // The cursor goes after the last character so typing appends.
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.requestFocus();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onTextConfirmed(inputEdit.getText());
        }
    }

    public void setListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Debounces the reports: each change cancels the pending message of the change before it and
     * schedules its own 500 ms later. Typing "1" then "2" within 500 ms posts code 0, then removes
     * 0 and posts 1, so one report is sent, 500 ms after "2".
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (changeCount != 0) {
            delayHandler.removeMessages(changeCount - 1);
        }
        delayHandler.sendEmptyMessageDelayed(changeCount, 500);
        changeCount = changeCount + 1;
    }

    /**
     * 文本确认监听
     */
    public interface OnTextConfirmListener {
        /**
         * 确定之后，或者修改之后回调该方法，通知最新文本
         *
         * @param text 最新文本
         */
        void onTextConfirmed(CharSequence text);
    }

    /**
     * Holds the fragment weakly so a delayed message does not keep it alive; each message calls
     * notifyListener whatever its code.
     */
    static class TextChangeHandler extends Handler {
        WeakReference<DecimalEditDialogFragment> fragmentRef;

        public TextChangeHandler(DecimalEditDialogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DecimalEditDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.notifyListener();
        }
    }
}
