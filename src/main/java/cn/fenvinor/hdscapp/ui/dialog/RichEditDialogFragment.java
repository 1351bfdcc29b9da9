/*
 * Edits text in a keyboard dialog body and reports the text to a listener, debounced while typing
 * and immediately on confirm. The base class hooks set up the arguments, the handler, the view and
 * its initial content. The handler must exist before fillContent runs, because setText there
 * triggers afterTextChanged, which posts to it. Each change schedules a delayed message and
 * cancels the previous one, so a burst of typing notifies once.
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

import androidx.annotation.ColorInt;
import androidx.fragment.app.FragmentActivity;

import cn.fenvinor.hdscapp.R;

import app.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public class RichEditDialogFragment extends HandleKeyboardFragment implements TextWatcher {
    @ColorInt
    private int fontColor = Color.RED;
    private EditText editText;
    private TextUpdateHandler handler;
    private TextResultListener resultListener;
    private CharSequence text = "";
    /**
     * The message "what" of the next notification to schedule; it grows by one per text change,
     * and the latest pending message has what = textVersion - 1.
     */
    private int textVersion = 0;

    public void notifyResult() {
        if (resultListener != null) {
            resultListener.onTextResult(editText.getText());
        }
    }

    public void setResultListener(TextResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void inflateBody(LayoutInflater inflater, ViewGroup contentHolder) {
        View viewBody = inflater.inflate(R.layout.layout_edit_area, contentHolder, true);
        editText = viewBody.findViewById(R.id.edit_text);
        viewBody.findViewById(R.id.btn_finished)
                .setOnClickListener(this::onConfirmClick);
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancels the previous pending message and schedules a new one 500 ms ahead. Example:
        // edits at 0, 200 and 400 ms post versions 0, 1 and 2; 0 and 1 are removed, and version 2
        // fires alone at 900 ms.
        if (textVersion != 0) {
            handler.removeMessages(textVersion - 1);
        }
        handler.sendEmptyMessageDelayed(textVersion, 500);
        textVersion++;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onConfirm() {
        // Pending debounce messages are cleared first, so the listener is not notified again after
        // the direct call below.
        handler.removeCallbacksAndMessages(null);
        notifyResult();
        if (keyboardListener != null) {
            keyboardListener.onConfirmed();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtil.hideKeyboard(activity, editText);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void fillContent() {
        editText.setTextColor(fontColor);
        if (text != null) {
            editText.setText(text);
        }
        // Places the cursor after the existing text so typing appends.
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    private void onConfirmClick(View view) {
        onConfirm();
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to an empty text and red.
            text = bundle.getCharSequence("textContent", "");
            fontColor = bundle.getInt("fontColor", Color.RED);
        }
    }

    @Override
    public void initHelpers() {
        handler = new TextUpdateHandler(this);
    }


    static class TextUpdateHandler extends Handler {

        WeakReference<RichEditDialogFragment> fragmentRef;

        public TextUpdateHandler(RichEditDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Notifies with whatever the editor holds when the message fires; the message number
            // itself is not checked.
            final RichEditDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.notifyResult();
        }
    }

    public interface TextResultListener {
        void onTextResult(CharSequence text);
    }
}
