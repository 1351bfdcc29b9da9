/*
 * Provides a text-editing page on top of HandleKeyboardFragment. It inflates an EditText with a
 * confirm view and fills it from the "textContent" argument once the sticky event arrives. Edits
 * are reported to IInputEditDialogCallback only after 500 ms without further typing, through a
 * Handler that holds the fragment weakly. Confirming sends the final text to both callbacks, hides
 * the keyboard and dismisses the dialog.
 */
package cn.fenvinor.hdscapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.common.util.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * 文字编辑页
 */
public class InputEditFragment extends HandleKeyboardFragment implements TextWatcher {

    private String mTxtTextContent = "";
    private EditText mEditText;
    private UpdateHandler mHandler;
    /**
     * Used as the what code of the next delayed message. It only grows, so each pending message
     * has its own code.
     */
    private int msgCount = 0;
    private IInputEditDialogCallback mInputEditDialogCallback;

    @Override
    public void initVariables() {
        mHandler = new UpdateHandler(this);
    }

    @Override
    public void getDatas() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTxtTextContent = bundle.getString("textContent", "");
        }
    }

    @Override
    public void addEditContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, the returned view is the container itself, so the lookups below
        // search inside the container.
        View v = inflater.inflate(R.layout.fragment_input_edit, container, true);
        mEditText = v.findViewById(R.id.edit_control_menu);
        mShowDragAreaView = true;
        View sureView = v.findViewById(R.id.fl_sure);
        sureView.setOnClickListener(view -> onSureClick());
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void receiveEventBusEvent() {
        // setText fires afterTextChanged, so loading the initial text also schedules a change
        // notification 500 ms later.
        if (mTxtTextContent != null) {
            mEditText.setText(mTxtTextContent);
        }
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
    }

    /**
     * The edit callback gets the text first, then the keyboard callback is told, and only then
     * does the dialog close.
     */
    @Override
    public void onSureClick() {
        if (mInputEditDialogCallback != null) {
            mInputEditDialogCallback.onInputEditDialogSure(mEditText.getText().toString());
        }
        if (mCallback != null) {
            mCallback.onDialogFragmentSureClick();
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
        // 移除上一条未处理的消息，500ms后再通知内容变化
        if (msgCount != 0) {
            // Example: typing "a" posts message 0; typing "b" within 500 ms removes 0 and posts 1,
            // so only message 1 fires and "ab" is reported once. Removing just the previous code
            // is enough, because every earlier message was already removed by an earlier change or
            // already delivered.
            mHandler.removeMessages(msgCount - 1);
        }
        mHandler.sendEmptyMessageDelayed(msgCount, 500);
        msgCount++;
    }

    /**
     * The text is read at delivery time, so the callback gets the latest content rather than the
     * text at the moment of the change.
     */
    public void onInputEditChange() {
        if (mInputEditDialogCallback != null) {
            mInputEditDialogCallback.onInputEditChange(mEditText.getText().toString());
        }
    }

    // 延迟通知内容变化的 handler，弱引用持有fragment
    static class UpdateHandler extends Handler {
        WeakReference<InputEditFragment> weakReference;

        public UpdateHandler(InputEditFragment inputEditFragment) {
            this.weakReference = new WeakReference<InputEditFragment>(inputEditFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been garbage-collected, the message is dropped instead of
            // keeping the fragment alive.
            InputEditFragment temp = weakReference.get();
            if (null == temp) {
                return;
            }
            temp.onInputEditChange();
        }
    }

    // 当前对象回调
    public interface IInputEditDialogCallback {

        /**
         * sure按钮被点击回调
         */
        void onInputEditDialogSure(String mTxtContent);

        /**
         * input变化
         * @param txtContent 内容
         */
        void onInputEditChange(String txtContent);
    }

    /**
     * 设置回调
     *
     * @param inputEditDialogCallback 当前对象回调对象
     */
    public void setInputEditDialogCallback(IInputEditDialogCallback inputEditDialogCallback) {
        this.mInputEditDialogCallback = inputEditDialogCallback;
    }

    /**
     * Exposes the inherited keyboard callback so the host can receive keyboard, container-touch
     * and confirm notifications.
     */
    public void setCallback(IHandleKeyboardCallback callback) {
        this.mCallback = callback;
    }
}
