/*
 * Text-entry dialog built on HandleKeyboardFragment. It inflates an edit field into the shared
 * body, takes its initial text from the textContent argument, and fills the field when the sticky
 * event arrives. Edits are debounced through a handler, so TextCallback.onTextEdited fires 500 ms
 * after typing pauses. Confirming, which the close button also does, reports the final text, hides
 * the keyboard and dismisses.
 */
package cn.fenvinor.hdscapp.ui.dialog;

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

import cn.fenvinor.hdscapp.R;

import app.util.KeyboardUtil;

public class InputEditFragment extends HandleKeyboardFragment implements TextWatcher {

    private EditText textField;
    private TextChangeHandler handler;
    private String initialText = "";
    private TextCallback callback;
    /**
     * Id of the next delayed message; each edit uses the current value and then increments it.
     */
    private int changeCount = 0;

    public interface TextCallback {
        void onTextEdited(String newText);
        void onTextConfirmed(String newText);
    }

    public void setTextCallback(TextCallback callback) {
        this.callback = callback;
    }

    private void onCancelClicked(View v) {
        // Closing confirms, so the current text is reported rather than discarded.
        onConfirm();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Nothing needs to be handled.
    }

    @Override
    public void inflateBody(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_input_text, container,true);
        textField = view.findViewById(R.id.text_edit);
        view.findViewById(R.id.title_close).setOnClickListener(this::onCancelClicked);
        textField.addTextChangedListener(this);
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            initialText = bundle.getString("textContent", "");
        }
    }

    @Override
    public void initHelpers() {
        // Created in onCreate on the main thread, so the handler uses the main looper.
        handler = new TextChangeHandler(this);
    }

    @Override
    public void onConfirm() {
        // Clears pending debounce messages so no onTextEdited arrives after confirmation.
        handler.removeCallbacksAndMessages(null);
        if (null != callback) {
            callback.onTextConfirmed(textField.getText().toString());
        }
        if (null != keyboardListener) {
            keyboardListener.onConfirmed();
        }
        FragmentActivity activity = getActivity();
        if (null != activity) {
            KeyboardUtil.hideKeyboard(activity, textField);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void fillContent() {
        if (null != initialText) {
            // Setting the text also fires afterTextChanged, so the initial text is reported once
            // the debounce runs out.
            textField.setText(initialText);
        }
        textField.setSelection(textField.getText().length());
        textField.requestFocus();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancels the previous edit's message and schedules this one. Example: edits at 0, 200 and
        // 400 ms post ids 0, 1 and 2; ids 0 and 1 are removed, so only id 2 is handled, at 900 ms.
        if(changeCount != 0){
            handler.removeMessages(changeCount-1);
        }
        handler.sendEmptyMessageDelayed(changeCount, 500);
        changeCount++;
    }

    public void notifyTextChanged() {
        if (null != callback) {
            callback.onTextEdited(textField.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    static class TextChangeHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a closed fragment alive; a cleared reference
         * drops the message.
         */
        WeakReference<InputEditFragment> fragmentRef;

        public TextChangeHandler(InputEditFragment fragment) {
            fragmentRef = new WeakReference<InputEditFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InputEditFragment fragment = fragmentRef.get();
            if (null == fragment) return;
            fragment.notifyTextChanged();
        }
    }
}
