/*
 * Loading dialog built from the shared template that shows a hint text and cannot be dismissed by
 * the user. A non-empty Text argument replaces the layout's default hint.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.TemplateDialog;

public class LoadingDialog extends TemplateDialog {

    @Override
    protected Object getLayout() {
        return R.layout.dialog_loading;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView hintView = view.findViewById(R.id.text_hint);
        // Not cancelable by back press or outside touch
        setCancelable(false);
        // Keep the default text unless a text argument is given
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or empty value is treated the same as no argument.
            String text = bundle.getString("Text");
            if (!TextUtils.isEmpty(text)) {
                hintView.setText(text);
            }
        }
    }
}
