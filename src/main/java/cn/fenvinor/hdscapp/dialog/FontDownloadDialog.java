/*
 * Shows a full-width yes/no hint dialog built from the shared hint layout. Each button reports the
 * choice to an optional listener as true or false and then dismisses, so the listener always hears
 * about the choice before the dialog closes.
 */
package cn.fenvinor.hdscapp.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class FontDownloadDialog extends DialogFragment {
    /**
     * Optional; when it is unset, both buttons just dismiss the dialog.
     */
    private OnHintDialogClickListener mOnHintDialogClickListener;

    private static final String TAG = "FontDownloadDialog";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Makes the status bar transparent only while the fragment is attached to an activity.
        if (getActivity() != null && isAdded()) {
            // 状态栏透明
            SystemBarHelper.integrationStatusBar(getActivity());
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Uses the shared hint layout, which must contain btn_cancel and btn_sure for
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_hint_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_cancel)
                .setOnClickListener(v -> cancel());

        view.findViewById(R.id.btn_sure)
                .setOnClickListener(v -> sure());
    }

    private void cancel() {
        if (mOnHintDialogClickListener != null) {
            // Cancel reports false, so the listener can tell it apart from confirm.
            mOnHintDialogClickListener.onHintDialogClick(false);
        }
        dismiss();
    }

    private void sure() {
        if (mOnHintDialogClickListener != null) {
            // Confirm reports true, and dismiss follows in both paths.
            mOnHintDialogClickListener.onHintDialogClick(true);
        }
        dismiss();
    }


    public interface OnHintDialogClickListener {
        void onHintDialogClick(boolean confirm);
    }

    public void setOnHintDialogClickListener(OnHintDialogClickListener onHintDialogClickListener) {
        mOnHintDialogClickListener = onHintDialogClickListener;
    }

}
