/*
 * Shows a loading dialog that cannot be cancelled, with an optional message. newInstance stores
 * the text in the arguments, so it survives recreation, and onViewCreated shows it only when it is
 * not empty.
 */
package cn.fenvinor.hdscapp.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    public static LoadingDialog newInstance(String text) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Text", text);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected Object setLayout() {
        // Returns a layout resource id; the base class takes it as Object.
        return R.layout.dialog_loading;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView textView = view.findViewById(R.id.txt_progress);
        setCancelable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String text = arguments.getString("Text");
            // A null or empty text keeps the layout's default message.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }
    }
}
