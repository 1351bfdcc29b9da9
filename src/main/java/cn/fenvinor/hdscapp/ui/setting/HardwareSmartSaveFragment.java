/*
 * Dialog that asks for a file name and hands the confirmed name to a SaveListener. The caller may
 * put an initial name under "SmartName" in the arguments and registers the listener with
 * setListener. onCreate reads the initial name. onCreateView makes the dialog window untitled,
 * transparent and sized to its content. onViewCreated pre-fills the field, puts the cursor at its
 * end and wires the confirm button. Confirming does not dismiss the dialog itself.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import app.options.ToastUtils;

import app.util.KeyboardUtil;

public class HardwareSmartSaveFragment extends DialogFragment {

    private EditText nameInput;
    private SaveListener listener;
    /**
     * Empty by default, so the field starts blank when there are no arguments or no "SmartName"
     * key.
     */
    private String smartName = "";

    private void onConfirmClick(View view) {
        // An empty name only shows a prompt toast; the listener is not called and the keyboard
        // stays open.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtils.showText(getString(R.string.text_prompt_input_file_name),
                    Toast.LENGTH_SHORT);
        } else {
            // Without a listener the entered name is dropped, but the keyboard is still hidden.
            if (listener != null) {
                listener.onSaved(nameInput.getText().toString());
            }
            KeyboardUtil.hideKeyboard(HDApplication.getAppContext(), nameInput);
        }
    }

    public void setListener(SaveListener handler) {
        listener = handler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            smartName = bundle.getString("SmartName", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is requested before the dialog's content view is returned, which the
        // window requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Enable background transparency
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Wrap the content
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.layout_hardware_smart_save, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = view.findViewById(R.id.smartFileNameET);

        Button confirmBtn = view.findViewById(R.id.dialogConfirmBtn);

        nameInput.setText(smartName);
        // Puts the cursor after the pre-filled text; for "Smart1" the selection is at index 6.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.requestFocus();

        confirmBtn.setOnClickListener(this::onConfirmClick);
    }


    /**
     * The onSaved parameter is named groupName, but it receives the name entered in the dialog.
     */
    public interface SaveListener {

        /**
         * Called with the entered name when confirm is clicked and the name is not empty.
         */
        void onSaved(String groupName);
    }
}
