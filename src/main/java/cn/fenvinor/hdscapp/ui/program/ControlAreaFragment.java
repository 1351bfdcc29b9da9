/*
 * Edits the x, y, width and height of an area through one numeric input inside a keyboard dialog.
 * Four buttons choose which value the input shows; switching commits the text to the previously
 * selected field through commitValue, then loads the new field's value. Each keystroke also
 * schedules a commit 500 ms later on DelayedApplyHandler, and every new edit cancels the one
 * queued before it, so only the last value in a burst of typing is applied. Confirm drops pending
 * commits, commits the current text once more, reports all four values, hides the keyboard and
 * closes. setValues lets the host push new values in while the dialog is open.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ControlAeaEditType;
import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import cn.fenvinor.singlecolor.model.Program;

import java.lang.ref.WeakReference;

import app.util.KeyboardUtil;

/**
 * The four int fields are the committed state; the input box only displays the field named by
 * editType, and typed text reaches a field only through commitValue.
 */
public class ControlAreaFragment extends HandleKeyboardFragment implements TextWatcher {

    private EditText valueInput;
    /**
     * Set by restoreSelection; it stays null if program is null or splitMode is neither 0 nor 1.
     */
    private ControlAeaEditType editType;
    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;

    private Button xButton;
    private Button yButton;
    private Button widthButton;
    private Button heightButton;

    /**
     * Resets all four buttons to the normal background and dark text, then highlights only the
     * button matching editType.
     */
    private void refreshButtons() {
        xButton.setBackgroundResource(R.drawable.bg_text_box_2);
        yButton.setBackgroundResource(R.drawable.bg_text_box_2);
        widthButton.setBackgroundResource(R.drawable.bg_text_box_2);
        heightButton.setBackgroundResource(R.drawable.bg_text_box_2);

        xButton.setTextColor(Color.parseColor("#333333"));
        yButton.setTextColor(Color.parseColor("#333333"));
        widthButton.setTextColor(Color.parseColor("#333333"));
        heightButton.setTextColor(Color.parseColor("#333333"));

        switch (editType) {
            case X:
                xButton.setBackgroundResource(R.drawable.bg_text_box_2_pressed);
                xButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case Y:
                yButton.setBackgroundResource(R.drawable.bg_text_box_2_pressed);
                yButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case W:
                widthButton.setBackgroundResource(R.drawable.bg_text_box_2_pressed);
                widthButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case H:
                heightButton.setBackgroundResource(R.drawable.bg_text_box_2_pressed);
                heightButton.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Order matters: the input text still belongs to the old field, so it is committed under the
     * old editType before editType changes and the text is replaced.
     */
    private void selectHeight() {
        commitValue(editType);
        editType = ControlAeaEditType.H;
        // setText fires afterTextChanged, which queues a delayed commit of this same value under
        // the newly selected field.
        valueInput.setText(String.valueOf(areaHeight));
        // Puts the cursor after the last digit so typing appends to the shown value.
        valueInput.setSelection(valueInput.getText().length());
        refreshButtons();
    }

    /**
     * Picks the initial field from the program's split mode: mode 0 enables every button and
     * starts on X, while mode 1 fixes the position and allows only one dimension.
     */
    private void restoreSelection() {
        if (program != null) {
            switch (program.splitMode) {
                case 0: {
                    xButton.setEnabled(true);
                    yButton.setEnabled(true);
                    widthButton.setEnabled(true);
                    heightButton.setEnabled(true);
                    editType = ControlAeaEditType.X;
                    valueInput.setText(String.valueOf(posX));
                    break;
                }
                case 1: {
                    // diySplitType 0 leaves only width editable and dims the other buttons; any
                    // other diySplitType leaves only height editable.
                    if (program.diySplitType == 0) {
                        xButton.setEnabled(false);
                        yButton.setEnabled(false);
                        widthButton.setEnabled(true);
                        heightButton.setEnabled(false);

                        xButton.setAlpha(0.5f);
                        yButton.setAlpha(0.5f);
                        heightButton.setAlpha(0.5f);

                        editType = ControlAeaEditType.W;
                        valueInput.setText(String.valueOf(areaWidth));
                    } else {
                        xButton.setEnabled(false);
                        yButton.setEnabled(false);
                        widthButton.setEnabled(false);
                        heightButton.setEnabled(true);

                        xButton.setAlpha(0.5f);
                        yButton.setAlpha(0.5f);
                        widthButton.setAlpha(0.5f);
                        editType = ControlAeaEditType.H;
                        valueInput.setText(String.valueOf(areaHeight));
                    }
                    break;
                }
            }
        }

        // Runs in every case, including when program is null, so focus and cursor are set even if
        // no field was chosen.
        valueInput.setSelection(valueInput.getText().length());
        valueInput.requestFocus();
    }

    private void onXClicked(View view) {
        selectX();
    }

    private void onYClicked(View view) {
        selectY();
    }

    private void onWidthClicked(View view) {
        selectWidth();
    }

    private void onHeightClicked(View view) {
        selectHeight();
    }

    private void onConfirmClicked(View view) {
        onConfirm();
    }

    /**
     * onValueCommitted fires for each single parsed field; onValuesChanged fires once, on confirm,
     * with all four values.
     */
    public interface ControlAreaListener extends KeyboardListener {
        void onValuesChanged(int x, int y, int w, int h);

        void onValueCommitted(ControlAeaEditType t, int value);
    }

    @Override
    public void inflateBody(LayoutInflater inflater, ViewGroup parent) {
        // The layout is attached straight to parent, so the returned view is used only to find
        // children.
        View content = inflater.inflate(R.layout.fragment_control_area, parent, true);
        valueInput = content.findViewById(R.id.valueInput);
        xButton = content.findViewById(R.id.xButton);
        yButton = content.findViewById(R.id.yButton);
        widthButton = content.findViewById(R.id.widthButton);
        heightButton = content.findViewById(R.id.heightButton);
        xButton.setOnClickListener(this::onXClicked);
        yButton.setOnClickListener(this::onYClicked);
        widthButton.setOnClickListener(this::onWidthClicked);
        heightButton.setOnClickListener(this::onHeightClicked);
        content.findViewById(R.id.confirmButton).setOnClickListener(this::onConfirmClicked);

        // Registering the fragment as its own TextWatcher is what connects typing to the delayed
        // commit in afterTextChanged.
        valueInput.addTextChangedListener(this);
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so absent arguments start every value at 0.
        posX = arguments.getInt("x");
        posY = arguments.getInt("y");
        areaWidth = arguments.getInt("width");
        areaHeight = arguments.getInt("height");
        arguments.getInt("maxWidth");
        arguments.getInt("maxHeight");
    }

    @Override
    public void initHelpers() {
        // The handler keeps only a weak reference, so a queued commit does not hold a closed
        // dialog in memory.
        handler = new DelayedApplyHandler(this);
    }

    /**
     * Reports the stored fields. Text still in the input is committed first, and any pending
     * delayed commit is dropped. dismissAllowingStateLoss lets the dialog close even after state
     * has been saved.
     */
    @Override
    public void onConfirm() {
        // Clears every queued delayed commit so none can fire after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
        if (editType != null) {
            commitValue(editType);
        }
        if (keyboardListener instanceof ControlAreaListener) {
            ((ControlAreaListener) keyboardListener).onValuesChanged(posX, posY, areaWidth, areaHeight);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtil.hideKeyboard(activity, valueInput);
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void fillContent() {
        restoreSelection();
        // restoreSelection must run first, because refreshButtons switches on the editType it
        // sets.
        refreshButtons();
    }

    private void selectWidth() {
        commitValue(editType);
        editType = ControlAeaEditType.W;
        valueInput.setText(String.valueOf(areaWidth));
        valueInput.setSelection(valueInput.getText().length());
        refreshButtons();
    }

    private void selectX() {
        commitValue(editType);
        editType = ControlAeaEditType.X;
        valueInput.setText(String.valueOf(posX));
        valueInput.setSelection(valueInput.getText().length());
        refreshButtons();
    }

    private void selectY() {
        commitValue(editType);
        editType = ControlAeaEditType.Y;
        valueInput.setText(String.valueOf(posY));
        valueInput.setSelection(valueInput.getText().length());
        refreshButtons();
    }

    /**
     * DelayedApplyHandler reads this when a message fires, so a delayed commit goes to the field
     * selected at that moment.
     */
    public ControlAeaEditType getEditType() {
        return editType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private Handler handler;
    /**
     * Used as Message.what for each delayed commit and grows by one per non-empty edit.
     */
    private int messageSeq = 0;

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the box schedules nothing, so an empty input never overwrites a field.
        if (TextUtils.isEmpty(editable.toString())) {
            return;
        }

        switch (editType) {
            case X:
            case Y:
            case W:
            case H:
                break;
        }

        // only the latest edit is applied after the delay
        if (messageSeq != 0) {
            // Example: the first edit sends message 0 and messageSeq becomes 1; the next edit
            // removes message 0 if it has not fired, sends 1, and messageSeq becomes 2.
            handler.removeMessages(messageSeq - 1);
        }

        handler.sendEmptyMessageDelayed(messageSeq, 500);

        messageSeq++;
    }

    static class DelayedApplyHandler extends Handler {
        WeakReference<ControlAreaFragment> fragmentRef;

        public DelayedApplyHandler(ControlAreaFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped without committing.
            ControlAreaFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // 发送更改消息
            fragment.commitValue(fragment.getEditType());
        }
    }

    /**
     * Overwrites all four stored values, then refreshes the input for the selected field; the
     * setText call also queues a delayed commit.
     */
    public void setValues(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.areaWidth = width;
        this.areaHeight = height;

        // Failures such as a null editType or unbound input are caught and printed, so the stored
        // values are still updated.
        try {
            switch (editType) {
                case X:
                    valueInput.setText(String.valueOf(posX));
                    break;
                case Y:
                    valueInput.setText(String.valueOf(posY));
                    break;
                case W:
                    valueInput.setText(String.valueOf(areaWidth));
                    break;
                case H:
                    valueInput.setText(String.valueOf(areaHeight));
                    break;
            }
            valueInput.setSelection(valueInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the input text into the field named by type and reports it. The text is read whatever
     * type is passed, so callers must pass the field that text belongs to.
     */
    public void commitValue(ControlAeaEditType type) {
        if (keyboardListener == null) return;
        if (keyboardListener instanceof ControlAreaListener) {
            String text = valueInput.getText().toString();
            // An empty input leaves every field and the listener untouched.
            if (TextUtils.isEmpty(text)) return;
            try {
            // Example: text "40" with type W sets areaWidth to 40 and reports (W, 40).
            switch (type) {
                case X:
                    posX = Integer.parseInt(text);
                    ((ControlAreaListener) keyboardListener).onValueCommitted(ControlAeaEditType.X, posX);
                    break;
                case Y:
                    posY = Integer.parseInt(text);
                    ((ControlAreaListener) keyboardListener).onValueCommitted(ControlAeaEditType.Y, posY);
                    break;
                case W:
                    areaWidth = Integer.parseInt(text);
                    ((ControlAreaListener) keyboardListener).onValueCommitted(ControlAeaEditType.W, areaWidth);
                    break;
                case H:
                    areaHeight = Integer.parseInt(text);
                    ((ControlAreaListener) keyboardListener).onValueCommitted(ControlAeaEditType.H, areaHeight);
                    break;
            }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
