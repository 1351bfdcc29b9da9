/*
 * Shows a wrap-content dialog with a name field prefilled from the "SmartName" argument. Pressing
 * the save button rejects an empty name with a toast; otherwise it hands the text to
 * OnHardwareSmartSaveClickListener and hides the soft keyboard. Nothing in this class dismisses
 * the dialog, so closing it is left to the listener or the user.
 */
package cn.fenvinor.hdscapp.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.util.ToastUtils;

import com.fenvinor.applibs.common.util.KeyboardUtils;

/**
 * 方案保存fragment
 */

public class HardwareSmartSaveFragment extends DialogFragment {

    private EditText mEditName;
    /**
     * This is the initial name. It stays empty when no arguments or no "SmartName" key are given.
     */
    private String mTxtName = "";
    private OnHardwareSmartSaveClickListener mOnHardwareSmartSaveClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTxtName = bundle.getString("SmartName", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.fragment_hardware_smart_save, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditName = view.findViewById(R.id.edit_hardware_smart_name);
        Button saveSmartBtn = view.findViewById(R.id.save_hardware_smart);
        mEditName.setText(mTxtName);
        // The cursor goes to the end of the prefilled name, and the field takes focus so typing
        // can start at once.
        mEditName.setSelection(mEditName.getText().length());
        mEditName.requestFocus();
        saveSmartBtn.setOnClickListener(v -> {
            // Only an empty string is rejected. A name made only of spaces passes
            // TextUtils.isEmpty and reaches the listener.
            if (TextUtils.isEmpty(mEditName.getText().toString())) {
                ToastUtils.show(getString(R.string.file_name_can_not_be_empty), Toast.LENGTH_SHORT);
                return;
            }
            if (mOnHardwareSmartSaveClickListener != null) {
                mOnHardwareSmartSaveClickListener.onHardwareSmartSaveSureClick(mEditName.getText().toString());
            }
            // The keyboard is hidden through the application context, even when no listener is
            // set.
            KeyboardUtils.hideSoftInput(HDApplication.getApp(), mEditName);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be set before the save button is pressed; otherwise a valid name is dropped without
     * notice.
     */
    public void setOnHardwareSmartSaveClickListener(OnHardwareSmartSaveClickListener onHardwareSmartSaveClickListener) {
        this.mOnHardwareSmartSaveClickListener = onHardwareSmartSaveClickListener;
    }

    public interface OnHardwareSmartSaveClickListener {
        void onHardwareSmartSaveSureClick(String fileName);
    }
}
