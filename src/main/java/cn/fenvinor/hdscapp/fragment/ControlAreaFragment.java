/*
 * Shows an edit panel for an area's x, y, width and height, using one text field and four buttons
 * that choose which value the field edits. Typed text is debounced through UpdateHandler: each
 * change schedules a message 500 ms ahead and cancels the previous one, and only the last message
 * calls sendEvent, which parses the field and passes the value to the IControlAreaDialogCallback.
 * Switching buttons first flushes the current field to the old value. onSureClick cancels pending
 * messages, flushes, and reports all four values. onAreaDragging feeds live positions back into
 * the field.
 */
package cn.fenvinor.hdscapp.fragment;

import android.content.Context;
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

import cn.fenvinor.hdscapp.IHomeDelegate;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ControlAeaEditType;

import com.fenvinor.applibs.common.util.KeyboardUtils;

import java.lang.ref.WeakReference;

public class ControlAreaFragment extends HandleKeyboardFragment implements TextWatcher {

    private EditText mEditText;
    private Button xBtn, yBtn, wBtn, hBtn;
    private ControlAeaEditType editType;
    private IHomeDelegate mIHomeDelegate;
    /**
     * The last known area values. They are updated by sendEvent from the text, by the button
     * handlers from the delegate's current area, and by onAreaDragging.
     */
    private int xValue, yValue, wValue, hValue;
    /**
     * Read from the arguments but not used by any code in this class.
     */
    private int wMaxValue, hMaxValue;

    private UpdateHandler mHandler;
    private final int UPDATE_AREA_INTERVAL = 500;
    /**
     * Used as the Message.what of each debounce message, so the next text change can remove the
     * one before it by its id.
     */
    private int msgCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must provide IHomeDelegate, which the button handlers use to read the
        // current area. Attaching to any other context throws.
        if (context instanceof IHomeDelegate) {
            mIHomeDelegate = (IHomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement mIHomeDelegate");
        }
    }

    @Override
    public void initVariables() {
        mHandler = new UpdateHandler(this);
    }

    @Override
    public void addEditContentView(LayoutInflater inflater, ViewGroup container) {
        View viewContent = inflater.inflate(R.layout.fragment_control_area,
                container, true);
        mEditText = (EditText) viewContent.findViewById(R.id.edit_control_menu);
        xBtn = (Button) viewContent.findViewById(R.id.X_control_menu);
        yBtn = (Button) viewContent.findViewById(R.id.Y_control_menu);
        wBtn = (Button) viewContent.findViewById(R.id.W_control_menu);
        hBtn = (Button) viewContent.findViewById(R.id.H_control_menu);
        xBtn.setOnClickListener(v -> xButtonClick());
        yBtn.setOnClickListener(v -> yButtonClick());
        wBtn.setOnClickListener(v -> wButtonClick());
        hBtn.setOnClickListener(v -> hButtonClick());
        viewContent.findViewById(R.id.fl_sure).setOnClickListener(v -> onSureClick());
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void getDatas() {
        Bundle arguments = getArguments();
        xValue = arguments.getInt("x");
        yValue = arguments.getInt("y");
        wValue = arguments.getInt("width");
        hValue = arguments.getInt("height");
        wMaxValue = arguments.getInt("maxWidth");
        hMaxValue = arguments.getInt("maxHeight");
    }

    @Override
    public void receiveEventBusEvent() {
        initViewState();
        checkButtonState();
    }

    /**
     * splitMode 0 allows all four values and starts on X. Mode 1 allows only width and mode 2 only
     * height, dimming the other buttons. Any other mode, or no program, leaves the buttons and
     * editType as they were. Calling setText here also fires afterTextChanged, which schedules a
     * send of the value just shown.
     */
    private void initViewState() {
        if (null != mProgram) {
            switch (mProgram.splitMode) {
                case 0:
                    xBtn.setEnabled(true);
                    yBtn.setEnabled(true);
                    wBtn.setEnabled(true);
                    hBtn.setEnabled(true);
                    editType = ControlAeaEditType.X;
                    mEditText.setText(String.valueOf(xValue));
                    break;
                case 1:
                    xBtn.setEnabled(false);
                    yBtn.setEnabled(false);
                    wBtn.setEnabled(true);
                    hBtn.setEnabled(false);
                    xBtn.setAlpha(0.5f);
                    yBtn.setAlpha(0.5f);
                    hBtn.setAlpha(0.5f);
                    editType = ControlAeaEditType.W;
                    mEditText.setText(String.valueOf(wValue));
                    break;
                case 2:
                    xBtn.setEnabled(false);
                    yBtn.setEnabled(false);
                    wBtn.setEnabled(false);
                    hBtn.setEnabled(true);
                    xBtn.setAlpha(0.5f);
                    yBtn.setAlpha(0.5f);
                    wBtn.setAlpha(0.5f);
                    editType = ControlAeaEditType.H;
                    mEditText.setText(String.valueOf(hValue));
                    break;
            }
        }
        // Places the cursor after the text, so typing appends to the shown number.
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
    }

    private void xButtonClick() {
        // Flushes the field into the value being edited before the type changes. Without this,
        // text typed within the last 500 ms would later be sent as the new type's value.
        sendEvent(editType);
        editType = ControlAeaEditType.X;
        // Prefers the delegate's live area over the stored value, so the field shows where the
        // area actually is now.
        if (null != mIHomeDelegate && null != mIHomeDelegate.getCurrentArea()) {
            xValue = mIHomeDelegate.getCurrentArea().x;
        }
        mEditText.setText(String.valueOf(xValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    private void yButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.Y;
        if (null != mIHomeDelegate && null != mIHomeDelegate.getCurrentArea()) {
            yValue = mIHomeDelegate.getCurrentArea().y;
        }
        mEditText.setText(String.valueOf(yValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    private void wButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.W;
        if (null != mIHomeDelegate && null != mIHomeDelegate.getCurrentArea()) {
            // Width and height are read from getContentWidth and getContentHeight, while x and y
            // are read directly from the area's fields.
            wValue = mIHomeDelegate.getCurrentArea().getContentWidth();
        }
        mEditText.setText(String.valueOf(wValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    private void hButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.H;
        if (null != mIHomeDelegate && null != mIHomeDelegate.getCurrentArea()) {
            hValue = mIHomeDelegate.getCurrentArea().getContentHeight();
        }
        mEditText.setText(String.valueOf(hValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    /**
     * Does nothing if the callback is missing or of another interface, or if the field is empty,
     * so clearing the field keeps the last stored value. Otherwise it stores the parsed number in
     * the field that matches the given type and reports it. For example, type W with text "64"
     * sets wValue to 64 and calls onControlAreaValue(W, 64).
     */
    public void sendEvent(ControlAeaEditType type) {
        if (null == mCallback) {
            return;
        }
        if (!(mCallback instanceof IControlAreaDialogCallback)) {
            return;
        }
        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            return;
        }
        switch (type) {
            case X:
                xValue = Integer.parseInt(valueString);
                ((IControlAreaDialogCallback) mCallback)
                        .onControlAreaValue(ControlAeaEditType.X, xValue);
                break;
            case Y:
                yValue = Integer.parseInt(valueString);
                ((IControlAreaDialogCallback) mCallback)
                        .onControlAreaValue(ControlAeaEditType.Y, yValue);
                break;
            case W:
                wValue = Integer.parseInt(valueString);
                ((IControlAreaDialogCallback) mCallback)
                        .onControlAreaValue(ControlAeaEditType.W, wValue);
                break;
            case H:
                hValue = Integer.parseInt(valueString);
                ((IControlAreaDialogCallback) mCallback)
                        .onControlAreaValue(ControlAeaEditType.H, hValue);
                break;
        }
    }

    /**
     * Resets all four buttons to the plain style, then highlights only the button for editType, so
     * exactly one button stands out.
     */
    private void checkButtonState() {
        xBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        yBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        wBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        hBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        xBtn.setTextColor(Color.parseColor("#333333"));
        yBtn.setTextColor(Color.parseColor("#333333"));
        wBtn.setTextColor(Color.parseColor("#333333"));
        hBtn.setTextColor(Color.parseColor("#333333"));
        switch (editType) {
            case X:
                xBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                xBtn.setTextColor(Color.parseColor("#ffffff"));

                break;
            case Y:
                yBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                yBtn.setTextColor(Color.parseColor("#ffffff"));

                break;
            case W:
                wBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                wBtn.setTextColor(Color.parseColor("#ffffff"));

                break;
            case H:
                hBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                hBtn.setTextColor(Color.parseColor("#ffffff"));

                break;
        }
    }

    @Override
    public void onSureClick() {
        // Sends the stored values. Text is copied into them only by sendEvent, which runs on a
        // button switch, when the delayed message fires, or here before confirming.
        mHandler.removeCallbacksAndMessages(null);
        sendEvent(editType);
        if (null != mCallback && mCallback instanceof IControlAreaDialogCallback) {
            ((IControlAreaDialogCallback) mCallback).onControlAreaValueSure(xValue, yValue, wValue, hValue);
        }
        KeyboardUtils.hideSoftInput(getActivity(), mEditText);
        dismiss();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            return;
        }
        switch (editType) {
            case X:
            case Y:
            case W:
            case H:
            default:
                // Removes only the previous message's id. Each change cancels its predecessor, so
                // at most one message is pending. For example, typing "1" then "12" within 500 ms
                // queues what=0, removes it and queues what=1, which alone calls sendEvent once
                // the delay passes.
                if (msgCount != 0) {
                    mHandler.removeMessages(msgCount - 1);
                }
                mHandler.sendEmptyMessageDelayed(msgCount, UPDATE_AREA_INTERVAL);
                msgCount++;
                break;
        }
    }

    /**
     * Holds the fragment weakly, so a message still queued after the fragment is gone does
     * nothing.
     */
    static class UpdateHandler extends Handler {
        WeakReference<ControlAreaFragment> weakReference;

        public UpdateHandler(ControlAreaFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlAreaFragment fragment = weakReference.get();
            if (null == fragment) {
                return;
            }
            // Sends using the edit type at the moment the message fires, not the type when the
            // text changed.
            fragment.sendEvent(fragment.getEditType());
        }
    }

    /**
     * Stores all four dragged values but shows only the one being edited. The setText call then
     * triggers the debounce, which sends that value back through sendEvent. Any exception raised
     * while updating the field is printed and otherwise ignored.
     */
    public void onAreaDragging(int x, int y, int w, int h) {
        xValue = x;
        yValue = y;
        wValue = w;
        hValue = h;
        try {
            switch (editType) {
                case X:
                    mEditText.setText(String.valueOf(xValue));
                    break;
                case Y:
                    mEditText.setText(String.valueOf(yValue));
                    break;
                case W:
                    mEditText.setText(String.valueOf(wValue));
                    break;
                case H:
                    mEditText.setText(String.valueOf(hValue));
                    break;
            }
            mEditText.setSelection(mEditText.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns mCallback, which sendEvent and onSureClick require to be an
     * IControlAreaDialogCallback.
     */
    public void setCallback(IControlAreaDialogCallback callback) {
        this.mCallback = callback;
    }

    public ControlAeaEditType getEditType() {
        return editType;
    }

    public interface IControlAreaDialogCallback extends IHandleKeyboardCallback {
        void onControlAreaValue(ControlAeaEditType type, int value);

        void onControlAreaValueSure(int x, int y, int w, int h);
    }
}
