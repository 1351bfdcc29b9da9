/*
 * Shows a two-button confirmation dialog and reports the choice to an optional ResultListener: the
 * "no" button passes false and the "yes" button passes true, each followed by a dismiss.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;

public class FontDownloadDialog extends BaseDialog {

    /**
     * May be null, in which case either button only dismisses.
     */
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getActivity() != null && isAdded()){
            StatusBarHelper.setup(getActivity());
        }
        // A title-less window with a transparent background, stretched to full width, shows only
        // the inflated layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉默认背景
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置足够大，防止背景弹窗长度与弹窗高度不一致
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(2131492986, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btn1 = view.findViewById(R.id.id_btn_no);
        btn1.setOnClickListener(this::onCancelClick);
        View btn2 = view.findViewById(R.id.id_btn_yes);
        btn2.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View v) {
        cancelDownload();
    }

    private void onConfirmClick(View v) {
        confirmDownload();
    }

    /**取消下载*/
    private void cancelDownload() {
        // The result is delivered before the dialog dismisses, in both cancelDownload and
        // confirmDownload.
        if (listener != null) {
            listener.onResult(false);
        }
        dismissAllowingStateLoss();
    }

    /**确认下载*/
    private void confirmDownload() {
        if (listener != null) {
            listener.onResult(true);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Called once per click, with false for cancel and true for confirm.
     */
    public interface ResultListener {
        void onResult(boolean choice);
    }
}
