/*
 * Offers two choices and a close button in a dialog as wide as the screen. Each choice button
 * calls its listener method, if a listener is set, and then dismisses the dialog; close only
 * dismisses.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;

public class SelectImageTypeDialog extends BaseDialog {
    private ImageTypeListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Replaces the default window background with a transparent one.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_select_image_type, container, false);
    }

    /**
     * Sizing runs after super.onStart, where the dialog window is shown. Width is the default
     * display's pixel width, and height keeps the window's current value. Example: on a
     * 1080-pixel-wide display the window becomes 1080 pixels wide.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Window window = getDialog().getWindow();
        if (activity != null && window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setLayout(dm.widthPixels, params.height);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.btn_second_choice).setOnClickListener(this::onSecondChoiceClick);
        view.findViewById(R.id.btn_first_choice).setOnClickListener(this::onFirstChoiceClick);
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    private void onSecondChoiceClick(View v) {
        confirmSecondChoice();
    }

    private void onFirstChoiceClick(View v) {
        confirmFirstChoice();
    }

    /**
     * The listener is optional; the dialog is dismissed either way.
     */
    private void confirmFirstChoice() {
        if (listener != null) {
            listener.onFirstChoice();
        }
        dismissAllowingStateLoss();
    }

    private void confirmSecondChoice() {
        if (listener != null) {
            listener.onSecondChoice();
        }
        dismissAllowingStateLoss();
    }

    public void setListener(ImageTypeListener listener) {
        this.listener = listener;
    }

    /**
     * onFirstChoice is tied to the first-choice button and onSecondChoice to the second; close
     * calls neither.
     */
    public interface ImageTypeListener {
        void onFirstChoice();

        void onSecondChoice();
    }
}
