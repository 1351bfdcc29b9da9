/*
 * Shows a full-width, untitled confirmation dialog with a transparent background for deleting an
 * area. The ButtonGroup's first item closes it, and any other item calls the optional listener and
 * then closes it.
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
import cn.fenvinor.hdscapp.view.ButtonGroup;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class DeleteAreaDialog extends DialogFragment {

    /**
     * Optional; when it is unset, confirming only dismisses the dialog.
     */
    private OnDeleteAreaDialogClickListener mListener;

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
            // Full width and content height, so the layout's own margins and background decide how
            // the dialog looks.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.fragment_delete_area, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButtonGroup group = view.findViewById(R.id.btn_group);
        group.setOnItemChangedListener(index -> {
            // Index 0 is cancel, and every other index counts as confirm.
            if (index == 0) {
                cancel();
            } else {
                sure();
            }
        });
    }

    private void cancel() {
        dismiss();
    }

    private void sure() {
        if (mListener != null) {
            // The listener is called before dismiss, while the dialog is still attached.
            mListener.onDeleteAreaClick();
        }
        dismiss();
    }

    public interface OnDeleteAreaDialogClickListener {
        void onDeleteAreaClick();
    }

    public void setListener(OnDeleteAreaDialogClickListener listener) {
        mListener = listener;
    }


}
