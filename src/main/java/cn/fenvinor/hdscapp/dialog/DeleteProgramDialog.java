/*
 * Shows a full-width confirmation dialog for deleting a program and displays its name. The program
 * must be passed with setProgram before the view is created. The ButtonGroup's first item cancels,
 * and any other item gives the same program back to the listener and closes the dialog.
 */
package cn.fenvinor.hdscapp.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class DeleteProgramDialog extends DialogFragment {
    private OnDeleteAreaDialogClickListener mListener;
    /**
     * Kept only in this field and not in the arguments bundle, so it is null after the fragment is
     * recreated and the name then shows as empty.
     */
    private Program mProgram;
    private TextView mTvProgramName;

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
        return inflater.inflate(R.layout.fragment_delete_program, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvProgramName = view.findViewById(R.id.tv_name);
        ButtonGroup group = view.findViewById(R.id.btn_group);
        group.setOnItemChangedListener(index -> {
            // Index 0 is cancel, and every other index counts as confirm.
            if (index == 0) {
                cancel();
            } else {
                sure();
            }
        });
        // A missing program or a program without a name shows an empty name rather than failing.
        if (mProgram == null || mProgram.name == null) {
            mTvProgramName.setText("");
        } else {
            mTvProgramName.setText(mProgram.name);
        }
    }

    private void cancel() {
        dismiss();
    }

    private void sure() {
        if (mListener != null) {
            // Gives back the same Program object that was set, which may be null; the listener is
            // called before dismiss.
            mListener.onDeleteProgramClick(mProgram);
        }
        dismiss();
    }

    /**
     * Despite the interface name, its one callback is for deleting a program.
     */
    public interface OnDeleteAreaDialogClickListener {
        void onDeleteProgramClick(Program program);
    }

    public void setListener(OnDeleteAreaDialogClickListener listener) {
        mListener = listener;
    }

    public void setProgram(Program program) {
        this.mProgram = program;
    }
}
